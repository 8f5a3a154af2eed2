// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): what the network would answer.
// The example or a test sets these; reset() puts back a network that fills every request.
package com.applovin.sdk;

public final class StandInNetwork {
    public static AppLovinSdkConfiguration.ConsentDialogState consentDialogState;
    public static boolean userConsents;
    public static boolean failLoads;
    public static boolean closeRewardEarly;
    public static String networkName;
    public static double revenue;

    static {
        reset();
    }

    public static void reset() {
        consentDialogState = AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY;
        userConsents = true;
        failLoads = false;
        closeRewardEarly = false;
        networkName = "StandInNetwork";
        revenue = 0.0025;
    }
}
