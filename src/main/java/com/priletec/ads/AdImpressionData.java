/*
 * Keeps one Data for the interstitial and one for the reward video; each getter always returns
 * that same final instance, so every caller sets the scene name on one shared object.
 */
package com.priletec.ads;

/**
 * 插屏和激励视频当前展示的场景
 */
public class AdImpressionData {
    private final Data mInterstitialData = new Data();
    private final Data mRewardData = new Data();

    public Data getInterstitialData() {
        return mInterstitialData;
    }

    public Data getRewardData() {
        return mRewardData;
    }

    public static class Data {
        private String mSceneName;

        public void setSceneName(String sceneName) {
            mSceneName = sceneName;
        }
    }
}
