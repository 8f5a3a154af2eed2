// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): the consent dialog is logged
// and answered at once, on the main looper, with StandInNetwork.userConsents; the answer is kept in
// AppLovinPrivacySettings before the dialog is dismissed.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinUserService {
    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public void showConsentDialog(Activity activity, OnConsentDialogDismissListener listener) {
        Log.i("AppLovinSdk", "consent dialog shown");
        new Handler(Looper.getMainLooper()).post(() -> {
            AppLovinPrivacySettings.setHasUserConsent(StandInNetwork.userConsents, activity);
            listener.onDismiss();
        });
    }
}
