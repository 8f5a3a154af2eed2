// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): initialisation reports the
// consent state that StandInNetwork sets, on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;
    private final AppLovinUserService mUserService = new AppLovinUserService();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public void setMediationProvider(String provider) {
        // The provider is only logged here, while the SDK records it for mediation.
        Log.i("AppLovinSdk", "mediation provider " + provider);
    }

    public AppLovinUserService getUserService() {
        return mUserService;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdkConfiguration config = new AppLovinSdkConfiguration(StandInNetwork.consentDialogState);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(config));
    }
}
