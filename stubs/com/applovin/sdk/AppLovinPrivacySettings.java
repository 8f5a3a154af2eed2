// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): consent is logged and kept in
// the app's preferences.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovinSdk", "user consent " + hasUserConsent);
        context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("has_user_consent", hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE)
                .getBoolean("has_user_consent", false);
    }
}
