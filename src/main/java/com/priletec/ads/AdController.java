/*
 * Gives the game one entry point to the ads layer. Show, hide and availability calls go straight
 * to the AdsManager singleton, and init registers this object as AdsManager's state listener.
 * State changes come back into onAdsStateChange as a transaction name and a message. That method
 * matches the name against a fixed set of strings and calls the matching listener set here,
 * skipping any listener that is null. init must run first for events to reach these listeners. One
 * VideoAdListener field serves both interstitials and reward videos, so the listener passed with
 * the most recent show call gets the open and close events.
 */
package com.priletec.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.Map;

public class AdController implements BaseAdsEvent.AdsStateChangeListener {
    private MediationListener mediationListener;
    private RewardVideoStateStateListener rewardVideoStateStateListener;
    private InterstitialStateListener interstitialStateListener;
    private BannerStateListener bannerStateListener;
    /**
     * Shared by interstitials and reward videos. Each showInterstitial or showRewardVideo call
     * overwrites it, and it is not cleared after a close, so late events from an earlier ad reach
     * whichever listener was set last.
     */
    public VideoAdListener videoAdListener;
    /**
     * Written by both setNativeListener and requestNative; whichever ran later wins.
     */
    public NativeListener nativeListener;
    private SplashListener splashListener;
    /**
     * Created on the first instance() call and kept from then on, so every setter below writes to
     * this one object.
     */
    private static AdController instance;

    public static AdController instance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    /**
     * banner状态监听
     *
     * @param bannerStateListener
     */
    public void setBannerStateListener(BannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;
    }

    /**
     * 插屏状态监听
     *
     * @param interstitialStateListener
     */
    public void setInterstitialStateListener(InterstitialStateListener interstitialStateListener) {
        this.interstitialStateListener = interstitialStateListener;
    }

    /**
     * 激励视频状态监听
     *
     * @param rewardVideoStateStateListener
     */
    public void setRewardVideoStateStateListener(RewardVideoStateStateListener rewardVideoStateStateListener) {
        this.rewardVideoStateStateListener = rewardVideoStateStateListener;
    }

    /**
     * 信息流监听
     *
     * @param nativeListener
     */
    public void setNativeListener(NativeListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    /**
     * init ads
     *
     * @param context
     */
    public void init(Activity context, MediationListener mediationListener) {
        // Both the registration and mediationListener are set before initAds runs. This way an
        // INIT_SUCCEED or INIT_FAIL reported during initialisation already finds its listener.
        AdsManager.instance().setAdsStateChangeListener(this);
        this.mediationListener = mediationListener;
        AdsManager.instance().initAds(context);
    }


    /**
     * 显示banner
     *
     * @param activity
     * @param isTop    true 顶部 false 底部
     */
    public void showBanner(Activity activity, boolean isTop) {
        // The banner is built in a container that AdsManager adds over the Activity's content; the
        // flag picks the top or bottom edge.
        AdsManager.instance().showBanner(activity, isTop);
    }

    /**
     * show banner
     *
     * @param activity
     * @param bannerContainer 将banner 展示在自己传入的容器中
     */
    public void showBanner(Activity activity, ViewGroup bannerContainer) {
        // The given container becomes the banner's target, and the banner is added to it only once
        // it has loaded.
        AdsManager.instance().showBanner(activity, bannerContainer);
    }

    /**
     * hide banner
     */
    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }

    /**
     * 插屏是否可用
     *
     * @param activity
     */
    public boolean hasInterstitial(Activity activity) {
        return AdsManager.instance().hasInterstitial(activity);
    }

    /**
     * 激励视频是否可用
     *
     * @param activity
     */
    public boolean hasRewardVideo(Activity activity) {
        return AdsManager.instance().hasRewardVideo(activity);
    }

    /**
     * 展示插屏
     *
     * @param activity
     * @param placeId
     * @param videoAdListener
     */
    public void showInterstitial(Activity activity, String placeId, VideoAdListener videoAdListener) {
        // Stored before the show request, so that the OPEN event for this ad reaches this listener
        // rather than an older one.
        this.videoAdListener = videoAdListener;
        AdsManager.instance().showInterstitial(activity, placeId);
    }

    /**
     * 展示激励视频
     *
     * @param activity
     * @param placeId
     * @param videoAdListener
     */
    public void showRewardVideo(Activity activity, String placeId, VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
        AdsManager.instance().showRewardVideo(activity, placeId);
    }

    /**
     * 信息流请求，仅保存监听
     *
     * @param activity      上下文
     * @param nativeAdPlace 广告位
     * @param positions     位置参数（未使用）
     */
    public void requestNative(Activity activity, String nativeAdPlace, Map<String, Integer> positions
            , NativeListener nativeListener) {
        // Replaces any listener given to setNativeListener; no other parameter is read.
        this.nativeListener = nativeListener;
    }

    public boolean getGDPRStatus() {
        // False until init has given AdsManager an Activity.
        return AdsManager.instance().getGDPRStatus();
    }

    public void agreeGDPR(boolean agreed) {
        AdsManager.instance().agreeGDPR(agreed);
    }

    public void onDestroy(Activity activity) {
        AdsManager.instance().onDestroy(activity);
    }

    @Override
    public void onAdsStateChange(String transactionName, String msg) {

            // TextUtils.equals treats null safely, so a null transactionName matches no branch.
            // Names not listed here are dropped silently as well.
            if (TextUtils.equals(transactionName, "INIT_SUCCEED")) {
                if (mediationListener != null) {
                    mediationListener.onInitSucceed();
                }

            } else if (TextUtils.equals(transactionName, "INIT_FAIL")) {
                if (mediationListener != null) {
                    mediationListener.onFailed(msg);
                }

            } else if (TextUtils.equals(transactionName, "SPLASH_LOADED")) {
                // Splash events go only to splashListener, which has no other setter than
                // setSplashListener.
                if (splashListener != null) {
                    splashListener.onAdLoad();
                }

            } else if (TextUtils.equals(transactionName, "SPLASH_IMPRESSION")) {
                if (splashListener != null) {
                    splashListener.onSplashImpression();
                }

            } else if (TextUtils.equals(transactionName, "SPLASH_FAILED")) {
                if (splashListener != null) {
                    splashListener.onFailed(msg);
                }

            } else if (TextUtils.equals(transactionName, "BANNER_LOADED")) {
                if (bannerStateListener != null) {
                    bannerStateListener.onLoaded();
                }

            } else if (TextUtils.equals(transactionName, "BANNER_FAILED")) {
                // BANNER_FAILED carries no message to the listener, so msg is dropped here.
                if (bannerStateListener != null) {
                    bannerStateListener.onFailed();
                }

            } else if (TextUtils.equals(transactionName, "BANNER_IMPRESSION")) {
                if (bannerStateListener != null) {
                    bannerStateListener.onImpression();
                }

            } else if (TextUtils.equals(transactionName, "INTERSTITIAL_LOADED")) {
                if (interstitialStateListener != null) {
                    interstitialStateListener.onLoaded();
                }

            } else if (TextUtils.equals(transactionName, "INTERSTITIAL_FAILED")) {
                if (interstitialStateListener != null) {
                    interstitialStateListener.onFailed(msg);
                }

            } else if (TextUtils.equals(transactionName, "INTERSTITIAL_OPEN")) {
                // Interstitial open and close go to the shared videoAdListener, not to
                // interstitialStateListener, which hears only loaded and failed.
                if (videoAdListener != null) {
                    videoAdListener.onOpen();
                }

            } else if (TextUtils.equals(transactionName, "INTERSTITIAL_CLOSE")) {
                if (videoAdListener != null) {
                    videoAdListener.onClose();
                }

            } else if (TextUtils.equals(transactionName, "REWARD_LOADED")) {
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onLoaded();
                }

            } else if (TextUtils.equals(transactionName, "REWARD_FAILED")) {
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onFailed(msg);
                }

            } else if (TextUtils.equals(transactionName, "REWARD_OPEN")) {
                // Reward open, close and complete use the same videoAdListener as interstitials.
                if (videoAdListener != null) {
                    videoAdListener.onOpen();
                }

            } else if (TextUtils.equals(transactionName, "REWARD_CLOSE")) {
                if (videoAdListener != null) {
                    videoAdListener.onClose();
                }

            } else if (TextUtils.equals(transactionName, "REWARD_COMPLETE")) {
                if (videoAdListener != null) {
                    // Fired only by REWARD_COMPLETE; omComplete is the method name as the
                    // interface declares it.
                    videoAdListener.omComplete();
                }

            } else if (TextUtils.equals(transactionName, "NATIVE_LOADED")) {
                if (nativeListener != null) {
                    nativeListener.onNativeLoaded();
                }
            } else if (TextUtils.equals(transactionName, "NATIVE_OPEN")) {
                if (nativeListener != null) {
                    nativeListener.onNativeOpen();
                }
            } else if (TextUtils.equals(transactionName, "NATIVE_FAILED")) {
                if (nativeListener != null) {
                    nativeListener.onNativeFailed(msg);
                }
            } else if (TextUtils.equals(transactionName, "NATIVE_CLICK")) {
                if (nativeListener != null) {
                    nativeListener.onNativeClick();
                }
            } else if (TextUtils.equals(transactionName, "NATIVE_CLOSE")) {
                if (nativeListener != null) {
                    nativeListener.onNativeClose();
                }

            }

    }

    /**
     * Receives the outcome of init: onInitSucceed for INIT_SUCCEED, and onFailed with the message
     * of INIT_FAIL.
     */
    public interface MediationListener {
        void onInitSucceed();

        void onFailed(String msg);
    }


    /**
     * Its callbacks take no arguments, so failure details do not reach this listener.
     */
    public interface BannerStateListener {
        void onLoaded();

        void onImpression();

        void onFailed();
    }


    public interface InterstitialStateListener {
        void onLoaded();

        void onFailed(String msg);
    }


    public interface RewardVideoStateStateListener {
        void onLoaded();

        void onFailed(String msg);
    }


    /**
     * Shared by interstitials and reward videos; omComplete fires only for REWARD_COMPLETE.
     */
    public interface VideoAdListener {
        void onOpen();

        void onClose();

        void omComplete();
    }


    /**
     * Each method matches one NATIVE_ event name; only onNativeFailed receives the message.
     */
    public interface NativeListener {
        void onNativeLoaded();

        void onNativeFailed(String msg);

        void onNativeOpen();

        void onNativeClick();

        void onNativeClose();
    }


    /**
     * onAdLoad answers SPLASH_LOADED, onSplashImpression answers SPLASH_IMPRESSION, and onFailed
     * answers SPLASH_FAILED with its message.
     */
    public interface SplashListener {
        void onAdLoad();

        void onSplashImpression();

        void onFailed(String msg);
    }
}
