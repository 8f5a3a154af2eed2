// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): what one ad unit does, as
// StandInNetwork answers. Every callback is posted to the main looper, as the real SDK does.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.StandInNetwork;

class StandInAd {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    // A banner is displayed (and paid) as soon as it loads; a full-screen ad waits for showAd.
    private final boolean mDisplayOnLoad;
    MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mReadyAd;

    StandInAd(String adUnitId, boolean displayOnLoad) {
        mAdUnitId = adUnitId;
        mDisplayOnLoad = displayOnLoad;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void loadAd() {
        mMainHandler.post(() -> {
            // With no listener set, the request is dropped here, while the SDK still loads the ad.
            if (mListener == null) {
                return;
            }
            if (StandInNetwork.failLoads) {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError(204, "no fill"));
                return;
            }
            MaxAd ad = new MaxAd(mAdUnitId);
            mReadyAd = mDisplayOnLoad ? null : ad;
            mListener.onAdLoaded(ad);
            if (mDisplayOnLoad) {
                display(ad);
                // A banner reloads on its own until it is destroyed.
                mMainHandler.postDelayed(this::loadAd, 30_000);
            }
        });
    }

    public boolean isReady() {
        return mReadyAd != null;
    }

    public void showAd() {
        MaxAd ad = mReadyAd;
        mReadyAd = null;
        mMainHandler.post(() -> {
            if (ad == null) {
                mListener.onAdDisplayFailed(new MaxAd(mAdUnitId), new MaxError(-23, "ad not ready"));
                return;
            }
            display(ad);
            whileShown(ad);
            mListener.onAdHidden(ad);
        });
    }

    /** What a format adds between display and close. */
    void whileShown(MaxAd ad) {
    }

    private void display(MaxAd ad) {
        mListener.onAdDisplayed(ad);
        if (mRevenueListener != null) {
            mRevenueListener.onAdRevenuePaid(ad);
        }
    }
}
