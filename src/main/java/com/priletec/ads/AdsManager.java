/*
 * Runs the banner on top of BaseAdsEvent. It builds a container, creates a fresh MaxAdView on each
 * show, and moves that view into the container only after the ad has loaded. MAX banner callbacks
 * become BaseAdsEvent banner events, and paid revenue goes to ThinkingTaskEvent and Analytics. The
 * interstitial and reward video callbacks call the base version and then send a fixed event name
 * through AdsCallbackCenter.sendMessageToEngine. The container and banner view are shared state:
 * showBanner sets them, and hideBanner empties and destroys them on the main thread. onDestroy
 * queues the container's release after that.
 */
package com.priletec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AsdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager extends BaseAdsEvent implements MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * The banner in use. Each showBanner(Activity, ViewGroup) call replaces it and hideBanner sets
     * it to null; the MAX callbacks below read it.
     */
    private MaxAdView mBannerView;
    private static AdsManager instance;
    //广告横幅展示的容器
    private ViewGroup bannerContainer;
    private String mRealCountry;

    String getRealCountry() {
        return mRealCountry;
    }

    void setRealCountry(String mRealCountry) {
        this.mRealCountry = mRealCountry;
    }

    /**
     * Created on the first call and reused afterwards; AdController reaches all banner and GDPR
     * work through this one object.
     */
    static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }


    /**
     * Does no work beyond the base initAds; AdController.init reaches it through this singleton.
     */
    @Override
    void initAds(Activity activity) {
        super.initAds(activity);
    }


    /**
     * show banner
     *
     * @param activity
     */
    protected void showBanner(Activity activity, boolean isTop) {
        // With no banner unit id, both showBanner variants stop here before any view is built.
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        // The container is built once and kept until onDestroy. Later calls reuse it, and
        // hideBanner empties it without detaching it.
        if (this.bannerContainer == null) {
            FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            this.bannerContainer = new FrameLayout(activity);
            this.bannerContainer.setLayoutParams(containerLayoutParams);
        }
        // The banner is wrap-sized inside a full-width container, and the gravity below pins it to
        // the chosen edge, centred horizontally.
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        if (isTop) {
            bannerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        // The left, right and bottom margins use AppUtils.dip2px(activity, 10.0F), while the top
        // margin is a plain 10 pixels.
        int padding = AppUtils.dip2px(activity, 10.0F);
        bannerLayoutParams.setMargins(padding, 10, padding, padding);

        // View changes run on the UI thread. The container is taken off any earlier parent first,
        // because a view may have only one parent and adding it again throws.
        activity.runOnUiThread(() -> {
            if (bannerContainer.getParent() != null) {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
            activity.addContentView(bannerContainer, bannerLayoutParams);
            // The banner is not visible yet at this point; onAdLoaded places it in this container.
            showBanner(activity, bannerContainer);
        });
    }

    /**
     * show banner
     *
     * @param activity
     */
    void showBanner(Activity activity, ViewGroup bannerContainer) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        AsdLog.LogE("banner  加载中...");
        // Replaces the stored container, so onAdLoaded fills whichever container was passed last.
        this.bannerContainer = bannerContainer;
        // A banner from an earlier call is destroyed, so it stops refreshing and reporting.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // The listener and revenue callbacks point back at this object, so the banner methods
        // below handle every event from this view.
        mBannerView = new MaxAdView(mBannerId, activity);
        mBannerView.setListener(this);
        mBannerView.setRevenueListener(this);

        // Height is 50 dp converted to pixels, and the width fills the parent.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, 50);

        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        // Loading is asynchronous: the result arrives in onAdLoaded, or in onAdLoadFailed on
        // failure.
        mBannerView.loadAd();
    }

    void hideBanner() {
        AsdLog.LogE("banner  隐藏banner...");
        // Posted to the main looper, so it can run after this method returns, behind any work
        // already queued there.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (mBannerView != null) {
                mBannerView.destroy();
                mBannerView = null;
            }
        });
    }

    //=====================interstitial callback==================//
    @Override
    public void onInterstitialLoadedFailed(String s) {
        super.onInterstitialLoadedFailed(s);
        // Each interstitial callback calls the base version first and then forwards a fixed name
        // to the engine. A trigger sends INTERSTITIAL_SHOW, while the actual display sends
        // INTERSTITIAL_OPEN.
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
        if (AppUtils.checkEventId()) {
            JSONObject options = new JSONObject();
            try {
                options.put("errorCode", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
    }

    @Override
    protected void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
    }

    @Override
    protected void onInterstitialShow() {
        super.onInterstitialShow();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
    }

    @Override
    protected void onInterstitialClick() {
        super.onInterstitialClick();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
    }

    @Override
    public void onInterstitialClose() {
        super.onInterstitialClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
    }

    //=====================rewardVideo callback==================//

    @Override
    protected void onRewardVideoLoadedFailed(String s) {
        super.onRewardVideoLoadedFailed(s);
        // Reward callbacks follow the same order as the interstitial ones: base method first, then
        // a fixed event name.
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        if (AppUtils.checkEventId()) {
            JSONObject options = new JSONObject();
            try {
                options.put("errorCode", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
    }

    @Override
    protected void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        // REWARD_SHOW marks the trigger and REWARD_OPEN the actual opening, the same split as the
        // interstitial pair.
        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
    }

    @Override
    protected void onRewardVideoOpen() {
        super.onRewardVideoOpen();
        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
    }

    @Override
    protected void onRewardVideoClick() {
        super.onRewardVideoClick();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
    }

    @Override
    protected void onRewardVideoClose() {
        super.onRewardVideoClose();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
    }

    @Override
    protected void onRewardVideoComplete() {
        super.onRewardVideoComplete();
        // Sent after the base completion handling; this is the name AdController turns into the
        // omComplete callback.
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        try {
            JSONObject options = new JSONObject();
            options.put("reward_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRewardVideoPlayFailed(String s) {
        super.onRewardVideoPlayFailed(s);
        // Play failures have their own REWARD_PLAY_ERROR name, apart from the REWARD_FAILED sent
        // when loading fails.
        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
        if (AppUtils.checkEventId()) {
            JSONObject options = new JSONObject();
            try {
                options.put("errorCode", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //=====================banner callback==================//

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The load is reported before the view is placed. If placing it throws,
        // onBannerLoadedFailed is reported as well, with the exception message.
        onBannerLoaded();
        try {
            // The view is taken off any earlier parent, then the container is emptied so it holds
            // only this banner. With no container stored, the ad loads but is not shown.
            if (mBannerView.getParent() != null) {
                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
            }
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(mBannerView);
            }

        } catch (Exception e) {
            log("banner" + e.getLocalizedMessage());
            onBannerLoadedFailed(e.getMessage());
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // A banner display counts as the impression event.
        onBannerImpression();
    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {
        log("banner 点击...");
        onBannerClick();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        log("banner  加载失败..." + error.toString());
        // Load failures and display failures both reach onBannerLoadedFailed, with the same text
        // made of the error code and message.
        onBannerLoadedFailed("error code = " + error.getCode() + " msg = " + error.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        log("banner  show 失败..." + error.toString());
        onBannerLoadedFailed("error code = " + error.getCode() + " msg = " + error.getMessage());
    }

    /**
     * 实际收益回调回来的回调
     *
     * @param ad
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        log("banner 收入上报...");
        // Ads without a network name are skipped, and nothing is reported for them.
        if (ad != null && ad.getNetworkName() != null) {
            try {
                double revenue = ad.getRevenue();
                String networkName = ad.getNetworkName();
                String adUnitId = ad.getAdUnitId();
                // eCPM is revenue per thousand impressions. For example, a revenue of 0.0025 gives
                // 2.5 before AppUtils.getDecimalFormat formats it.
                String eCpm = AppUtils.getDecimalFormat(revenue * 1000);
                // The ad type is fixed to "banner", because only the banner view registers this
                // revenue listener.
                ThinkingTaskEvent(networkName, adUnitId, "", "banner", ad.getNetworkPlacement(), String.valueOf(revenue), "", eCpm, "0.00");
                Analytics.instance().logAppFlyerRevenue(revenue);
                log("banner LTV ===aidEvent banner adType = banner revenue = " + revenue + " networkName = " + networkName + " adUnitIds =" + adUnitId + networkName + " eCpm = " + eCpm);
            } catch (Exception e) {
                AsdLog.LogE("banner LTV 上报异常..." + e.getMessage());
            }

        }
    }

    void onDestroy(Activity activity) {
        // The destroyed Activity's banner view is released, as hideBanner does. The container,
        // built with that Activity, is dropped after it, so the next showBanner builds a new one.
        hideBanner();
        // Posted after hideBanner's runnable on the same main looper, so it runs only after the
        // container has been emptied.
        new Handler(Looper.getMainLooper()).post(() -> bannerContainer = null);
    }

    boolean getGDPRStatus() {
        // The stored consent; none can be read before initAds has handed over an Activity.
        return isActivityHeld() && AdsPrefers.getUserMaXGDPR(mRefAct.get());
    }

    void agreeGDPR(boolean agreed) {
        // Stored where the consent dialog's answer ends up; a Context is held only after initAds.
        if (!isActivityHeld()) {
            log("GDPR,请先初始化广告...");
            return;
        }
        // The answer is saved locally first and then passed to AppLovin's privacy settings, so
        // both hold the same consent value.
        AdsPrefers.setUserMaXGDPR(mRefAct.get(), agreed);
        AppLovinPrivacySettings.setHasUserConsent(agreed, mRefAct.get());
    }

}
