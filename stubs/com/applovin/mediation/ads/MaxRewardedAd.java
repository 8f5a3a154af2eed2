// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): the video starts, then, unless
// StandInNetwork.closeRewardEarly, completes and grants its reward before it closes.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.StandInNetwork;

public class MaxRewardedAd extends StandInAd {
    private MaxRewardedAdListener mRewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, false);
    }

    /**
     * Each call builds a new ad here, whereas the SDK returns one shared instance per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
        mRewardedListener = listener;
    }

    @Override
    void whileShown(MaxAd ad) {
        mRewardedListener.onRewardedVideoStarted(ad);
        if (!StandInNetwork.closeRewardEarly) {
            mRewardedListener.onRewardedVideoCompleted(ad);
            mRewardedListener.onUserRewarded(ad, new MaxReward());
        }
    }
}
