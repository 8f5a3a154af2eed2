// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): an ad served by the network
// that StandInNetwork describes, as it describes it when asked.
package com.applovin.mediation;

import com.applovin.sdk.StandInNetwork;

public class MaxAd {
    private final String mAdUnitId;

    public MaxAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getNetworkName() {
        return StandInNetwork.networkName;
    }

    public String getNetworkPlacement() {
        return StandInNetwork.networkName + "_" + mAdUnitId;
    }

    /**
     * Every ad shares one static revenue here; MAX reports each ad's own.
     */
    public double getRevenue() {
        return StandInNetwork.revenue;
    }
}
