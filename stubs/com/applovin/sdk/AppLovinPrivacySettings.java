// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): consent is only logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovinSdk", "user consent " + hasUserConsent);
    }
}
