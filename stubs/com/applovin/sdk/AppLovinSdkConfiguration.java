// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private final ConsentDialogState mConsentDialogState;

    AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        mConsentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return mConsentDialogState;
    }
}
