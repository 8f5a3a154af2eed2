// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): a banner view, displayed and
// paid as soon as it loads, and reloaded every 30 seconds until it is destroyed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final StandInAd mAd;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        mAd = new StandInAd(adUnitId, true);
    }

    public void setListener(MaxAdViewAdListener listener) {
        mAd.mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mAd.setRevenueListener(listener);
    }

    public void loadAd() {
        mAd.loadAd();
    }

    public void destroy() {
        // A destroyed banner reports nothing more.
        mAd.mListener = null;
    }
}
