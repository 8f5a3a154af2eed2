/*
 * Drives AppLovin MAX interstitial and rewarded ads and reports ad lifecycle steps to up to three
 * sinks: an optional AdsStateChangeListener, AdsCallbackCenter messages to the engine, and
 * ThinkingManager events whose extra properties come from thinkingTaskArgs. initAds must run
 * first. It stores the Activity, reads ad unit ids and tokens from the manifest and sends
 * INIT_SUCCEED, then initializes the AppLovin SDK and starts the first loads once consent is
 * settled. Each format has an AtomicBoolean gate and a map of ad objects keyed by ad unit id; load
 * runs on the main thread, and the has and show methods read the map. Closing an ad clears its map
 * and starts the next load, and revenue callbacks feed ThinkingTaskEvent; banner methods only
 * report events handed in by their caller.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AsdLog;
import com.priletec.analytics.thinking.ThinkingManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MAX广告事件处理
 */
public class BaseAdsEvent {

    /**
     * Optional receiver of event names such as INIT_SUCCEED or REWARD_COMPLETE plus an error text;
     * every notify site checks it for null first.
     */
    AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Created in initAds; showInterstitial and showRewardVideo return early while it is null, so
     * they do nothing before initAds has run.
     */
    AdImpressionData mAdImpressionData;
    /* 当前Activity */
    public WeakReference<Activity> mRefAct;
    // 是否激励视频发放奖励
    private boolean isCompleteRewardVideo;
    // 插屏广告id 单一
    public String mInterId;
    /**
     * Read from the manifest in onInitAdsEvent; an empty rewarded id makes loadRewardedAd return
     * at once.
     */
    public String mRewardedId;
    public String mBannerId;
    // 是否获取到用户权限
    private boolean mUserConsent;
    /**
     * Read from the manifest in initAds; it picks the log level in log and turns on AsdLog debug
     * output.
     */
    private boolean mDebug;
    // 是否避免多次初始化广告
    private boolean mIsInitAds;

    /**
     * Registered through setAdsStateChangeListener; error is an empty string for events that are
     * not failures.
     */
    protected interface AdsStateChangeListener {
        void onAdsStateChange(String event, String error);
    }

    /**
     * 插屏广告加载状态
     */
    private AtomicBoolean mIsLoadIntersAd = new AtomicBoolean(true);
    /**
     * The flag above is true when a new interstitial load may start, and loadInterstitialAd sets
     * it false; this map holds the latest MaxInterstitialAd under mInterId and is cleared when an
     * ad closes.
     */
    private ConcurrentMap<String, MaxInterstitialAd> mIntersAds = new ConcurrentHashMap<>();
    /**
     * 激励视频广告加载状态
     */
    private AtomicBoolean mIsLoadRvAd = new AtomicBoolean(true);
    /**
     * Same scheme for rewarded ads with mIsLoadRvAd, except that a successful load reopens the
     * gate at once.
     */
    private ConcurrentMap<String, MaxRewardedAd> mRewardedAds = new ConcurrentHashMap<>();


    /**
     * for 上报Adjust
     */
    private String firstAdjustToken;
    /**
     * All tokens here are read from manifest keys in initAds; firstAdjustToken is checked by
     * onFirstDayAdsShowAdjust.
     */
    private String remainAdjustToken;
    private String rewardVideoAdjustToken;
    /**
     * Package-private, unlike the neighbouring tokens, so other classes in this package can read
     * the native and splash tokens.
     */
    String nativeAdjustToken;
    String splashAdjustToken;
    private String interstitialAdjustToken;
    private String bannerAdjustToken;

    /**
     * Replaces any earlier listener; passing null turns listener notifications off, since each
     * notify site checks for null.
     */
    void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }

    /**
     * Epoch milliseconds taken at the start of initAdsConfigEvent; onInitAdsEvent subtracts it to
     * report the init duration.
     */
    private double startInitAdsTime;

    /**
     * 初始化配置项
     *
     * @param activity Activity对象
     */
    void initAds(Activity activity) {

        // Held weakly so later loads can use the Activity without keeping it alive;
        // hasInterstitial and hasRewardVideo overwrite it with their own Activity. initAds has no
        // repeat guard: each call re-reads the manifest and calls AppLovinSdk.initializeSdk again,
        // and only the block inside initAdsConfigEvent runs once.
        mRefAct = new WeakReference<>(activity);

        // Created only on the first call; later calls keep the same instance.
        if (mAdImpressionData == null) {
            mAdImpressionData = new AdImpressionData();
        }
        // 读取Adjust的上报token
        interstitialAdjustToken = AppUtils.readValueFromManifestToString(activity, "in_im");
        rewardVideoAdjustToken = AppUtils.readValueFromManifestToString(activity, "re_im");
        splashAdjustToken = AppUtils.readValueFromManifestToString(activity, "sp_im");
        bannerAdjustToken = AppUtils.readValueFromManifestToString(activity, "ba_im");
        nativeAdjustToken = AppUtils.readValueFromManifestToString(activity, "na_im");
        firstAdjustToken = AppUtils.readValueFromManifestToString(activity, "first_im");
        remainAdjustToken = AppUtils.readValueFromManifestToString(activity, "remain");
        String channel = AppUtils.readValueFromManifestToString(activity, "CHANNEL_NAME");
        // mDebug is set before the first log call, so the log level matches the mode from the
        // start.
        mDebug = AppUtils.readValueFromManifestForBool(activity, "DEBUG_MODEL");
        // The stored consent flag from AdsPrefers; onInitAdsEvent shows the consent dialog only
        // when it is false.
        mUserConsent = AdsPrefers.getUserMaXGDPR(activity);
        // 初始化广告配置
        initAdsConfigEvent(activity, channel, mDebug);
        if (mDebug) {
            AsdLog.enableDebug(true);
        }
        log("当前渠道 == " + channel + "   当前模式=" + (mDebug ? "测试模式" : "发布模式"));
        // properties goes into the adstart event and adProperties becomes a user property; both
        // hold only the channel.
        JSONObject properties = new JSONObject();

        JSONObject adProperties = new JSONObject();
        try {
            properties.put("channel", channel);
            adProperties.put("channel", channel);
        } catch (Exception ignored) {
        }
        ThinkingManager.instance().setUserPropertyAds(adProperties, false);
        // 广告开始
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adstart", true, properties.toString());
        // Reads the ad ids, reports INIT_SUCCEED and starts the AppLovin SDK; ad loading begins
        // only in the SDK's completion callback.
        onInitAdsEvent(activity);
    }

    /**
     * 初始化广告配置
     *
     * @param channel  渠道
     * @param isDebug  模式
     * @param activity Activity对象
     */
    private void initAdsConfigEvent(Activity activity, String channel, boolean isDebug) {

        // Set on every call, even when the one-time block below is skipped, so the duration always
        // covers the current initAds call.
        startInitAdsTime = System.currentTimeMillis();
        // mIsInitAds lets the channel JSON and the Google advertising id lookup run once per
        // instance; later initAds calls go straight to the INIT_ADS message.
        if (!mIsInitAds) {
            mIsInitAds = true;
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(channel)) {
                    json.put("install_store", channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            /* 获取当前设备的IMEI */
            String IMEI = AppUtils.getIMEI(activity);
            log("imei = " + IMEI);
            /* 获取当前Google广告的ID,并添加到事件中 */
            Analytics.instance().getGAID(activity, googleId -> {
                if (!TextUtils.isEmpty(googleId)) {
                    log("广告id：" + googleId);
                    AdsCallbackCenter.sendGoogleId(googleId);
                } else {
                    googleId = "000";
                }
                // Google Advertising ID
                JSONObject mapCustom = new JSONObject();
                try {
                    mapCustom.put("KKID", googleId);
                    mapCustom.put("debug_user", isDebug);
                    if (!TextUtils.isEmpty(channel)) {
                        mapCustom.put("kk_channel_name", channel);
                    }
                    mapCustom.put("kk_packagename", AppUtils.getPackageName(activity));
                    mapCustom.put("IMEI", AppUtils.getIMEI(activity));
                } catch (JSONException ignored) {
                }
            });
        }
        // 广告配置初始化
        AdsCallbackCenter.sendMessageToEngine("INIT_ADS");
    }

    boolean isActivityHeld() {
        // True only while an Activity was stored and has not been garbage-collected; callers check
        // it before using mRefAct.get().
        return mRefAct != null && mRefAct.get() != null;
    }

    /**
     * 广告初始化
     */
    private void onInitAdsEvent(Activity activity) {

        // 广告初始化成功
        mBannerId = AppUtils.readValueFromManifestToString(activity, "om_banner_id");
        // The interstitial and rewarded ids read here are the keys the load, has and show methods
        // use; an empty id turns off loading for that format.
        mRewardedId = AppUtils.readValueFromManifestToString(activity, "om_reward_id");
        mInterId = AppUtils.readValueFromManifestToString(activity, "om_inter_id");

        log("广告聚合/平台初始化成功 bannerId = " + mBannerId + " mRewardedId = "
                + mRewardedId + " mInterId = " + mInterId);
        // 初始化成功时间
        double end = System.currentTimeMillis();
        // 事件统计
        JSONObject initCustom = new JSONObject();
        JSONObject initProperties = new JSONObject();
        // Milliseconds since startInitAdsTime, reported in seconds: a start of 10000 and an end of
        // 11500 give 1500 ms, stored as duration 1.5.
        double estimatedTime = end - startInitAdsTime;
        // 初始化广告时长
        try {
            initCustom.put("duration", estimatedTime / 1000.0);
            initProperties.put("duration", estimatedTime / 1000.0);
        } catch (JSONException ignored) {

        }
        // 广告初始化成功
        if (mAdsStateChangeListener != null) {
            // INIT_SUCCEED reaches the listener and the engine before AppLovinSdk.initializeSdk is
            // called, so it does not mean ads are ready; loads start later, in the SDK callback.
            mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adresult", true, initProperties.toString());
        AdsCallbackCenter.sendMessageToEngine("INIT_SUCCEED");
        // Set before initializeSdk so the SDK starts with MAX mediation selected.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, config -> {
            // AppLovin SDK is initialized, start loading ads
            log("广告配置加载完成...");
            // All three paths load both formats: consent does not apply; consent applies and was
            // stored before; or consent applies and the dialog is shown first.
            if (config.getConsentDialogState() != AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                // When consent applies and none is stored, ads load only after the dialog
                // callback, which stores the user's answer; once consent is stored, the next launch
                // skips the dialog.
                if (!mUserConsent) {
                    // 请求用户同意，用户选择后再加载广告
                    AppLovinSdk.getInstance(activity).getUserService().showConsentDialog(activity, () -> {
                        // The dialog keeps the user's answer in the SDK's privacy settings.
                        boolean agreed = AppLovinPrivacySettings.hasUserConsent(activity);
                        log("授权结果 = " + agreed);
                        AdsPrefers.setUserMaXGDPR(activity, agreed);
                        // Ads load after the dialog whatever the answer; the answer only changes
                        // the SDK privacy settings and the AdsPrefers value.
                        loadInterstitialAd();
                        loadRewardedAd();
                    });
                } else {
                    log("GDPR已授权...");
                    loadInterstitialAd();
                    loadRewardedAd();
                }
            } else {
                // 无需GDPR同意
                loadInterstitialAd();
                loadRewardedAd();
            }
        });
    }

    /**
     * Banner广告加载成功
     */
    void onBannerLoaded() {
        // Banner callbacks keep no state; each reports to the listener first, then to the engine,
        // then to analytics.
        log("banner加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
        }
        // Load success and failure use tech 1 in the analytics properties, for example
        // {"tech":"1","ad_type":"banner"}.
        AdsCallbackCenter.sendMessageToEngine("BANNER_LOADED");
        // 统计banner加载成功
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result",
                true, thinkingTaskArgs("banner", "", "1"));
    }

    /**
     * Banner广告加载失败
     *
     * @param errorMsg 原因
     */
    void onBannerLoadedFailed(String errorMsg) {
        // errorMsg goes unchanged to the listener as the error text and to analytics as the
        // errorcode property.
        log("banner加载失败" + errorMsg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", errorMsg);
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_FAILED");
        // banner加载失败
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result",
                false, thinkingTaskArgs("banner", errorMsg, "1"));
        if (AppUtils.checkEventId()) {
            JSONObject custom = new JSONObject();
            try {
                custom.put("errorCode", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Banner广告显示
     */
    void onBannerImpression() {
        log("banner 加载显示...");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
        }
        // Guarded because mRefAct is weak and the Activity may already be gone.
        if (isActivityHeld()) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
        ThinkingManager.instance().sdkAdShowCountAds("kkad_banner_show");
        AdsCallbackCenter.sendMessageToEngine("BANNER_IMPRESSION");
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression",
                thinkingTaskArgs("banner", "", ""));
        JSONObject report = new JSONObject();
        try {
            report.put("banner_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * banner广告点击
     */
    void onBannerClick() {
        log("banner点击");
        AdsCallbackCenter.sendMessageToEngine("BANNER_CLICK");
        // Impression and click events pass an empty error and tech, so thinkingTaskArgs yields
        // only ad_type, as in {"ad_type":"banner"}.
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick",
                thinkingTaskArgs("banner", "", ""));
    }

    /*****--------------------------------------插屏部分-------------------------------------------*****/

    /**
     * 插屏广告是否加载成功
     *
     * @param activity Activity对象
     * @return true 加载完成，反之
     */
    boolean hasInterstitial(Activity activity) {
        // Also records the caller's Activity, which the next load uses. Returns true only when the
        // id is non-empty and the stored ad reports isReady; in any other case it schedules a
        // delayed load and returns false.
        mRefAct = new WeakReference<>(activity);
        if (!TextUtils.isEmpty(mInterId)) {
            // 广告加载成功
            if (mIntersAds.get(mInterId) != null && mIntersAds.get(mInterId).isReady()) {
                return true;
            }
        }
        // Does nothing while the gate is closed, so repeated polling during a load does not stack
        // loads.
        delayLoadInterstitialAd();
        return false;
    }

    /**
     * 延迟加载插屏
     */
    private void delayLoadInterstitialAd() {
        // The gate is only read here; loadInterstitialAd checks it again when the delay ends, so
        // several scheduled runs start one load between them while the gate stays closed.
        if (mIsLoadIntersAd.get()) {
            log("插屏广告延迟加载...");
            // new Handler() binds to the calling thread's Looper, so this must be reached from a
            // Looper thread; after 5000 ms loadInterstitialAd runs there and posts the real work
            // to the main thread.
            new Handler().postDelayed(this::loadInterstitialAd, 5 * 1000);
        }
    }

    /**
     * 加载插屏广告
     */
    private void loadInterstitialAd() {
        // An empty id returns before the gate is touched, so the gate stays open.
        if (TextUtils.isEmpty(mInterId)) {
            log("插屏广告id不能为空...");
            return;
        }
        // Needs an open gate and a live Activity; with a collected Activity nothing loads and the
        // gate stays open for the next try.
        if (mIsLoadIntersAd.get() && mRefAct != null && mRefAct.get() != null) {
            // Closed before posting, so calls that arrive before the runnable runs are refused.
            // For interstitials it reopens only on display, on hide, or on a load or display
            // failure, never on a successful load.
            mIsLoadIntersAd.set(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    log("插屏广告加载中...");
                    // A new MaxInterstitialAd for each load; the earlier object in the map is
                    // replaced when put runs.
                    MaxInterstitialAd maxInterstitial = new MaxInterstitialAd(mInterId, mRefAct.get());
                    maxInterstitial.setListener(createInterstitialListener());
                    // Per-impression revenue becomes eCPM by multiplying by 1000: 0.0025 becomes
                    // 2.5, which AppUtils.getDecimalFormat then turns into text.
                    maxInterstitial.setRevenueListener(maxAd -> {
                        log("插屏广告 收入上报...");
                        if (maxAd != null) {
                            try {
                                // Impressions without a network name are not reported.
                                if (maxAd.getNetworkName() != null) {
                                    // 上报插屏广告Max渠道数据
                                    double ltvRevenue = maxAd.getRevenue();
                                    String networkName = maxAd.getNetworkName();
                                    String adUnitId = maxAd.getAdUnitId();
                                    String eCpm = AppUtils.getDecimalFormat(maxAd.getRevenue() * 1000);

                                    String networkPlacement = maxAd.getNetworkPlacement();
                                    // The scene is passed empty, so ThinkingTaskEvent leaves out
                                    // scenename, and ltvValue is fixed at 0.00.
                                    ThinkingTaskEvent(networkName, adUnitId, "", "inter", networkPlacement, String.valueOf(ltvRevenue), "", eCpm, "0.00");
                                    Analytics.instance().logAppFlyerRevenue(ltvRevenue);
                                    log("插屏广告 LTV ===aidEvent inter adType = inter revenue = " + ltvRevenue + " networkName = " + networkName +
                                            " adUnitIds =" + adUnitId + networkName + " eCpm = " + eCpm);
                                }
                            } catch (Exception exception) {
                                // An exception while building or sending the report is logged and
                                // swallowed, so the ad flow goes on.
                                AsdLog.LogE("插屏广告 LTV 上报异常..." + exception.getMessage());
                            }
                        }
                    });
                    // Load the first ad
                    maxInterstitial.loadAd();
                    // Stored after loadAd is called; hasInterstitial finds the object, but isReady
                    // stays false until the load finishes.
                    mIntersAds.put(mInterId, maxInterstitial);
                }
            });
        }
    }

    /**
     * 显示插屏渠道广告
     *
     * @param activity Activity对象
     * @param scenes   场景
     */
    void showInterstitial(Activity activity, String scenes) {
        // Needs initAds to have run; otherwise it logs and returns without reporting a trigger.
        if (mAdImpressionData == null) {
            log("show插屏,请先初始化广告...");
            return;
        }
        mAdImpressionData.getInterstitialData().setSceneName(scenes);
        // The trigger is logged before checking that an ad exists, so a trigger event appears even
        // when the show then fails.
        onInterstitialTrigger();
        // The lookup and showAd run on the Activity's UI thread; readiness is not checked here, so
        // hasInterstitial is how a caller learns whether an ad is ready.
        activity.runOnUiThread(() -> {
            // 展示插屏
            MaxInterstitialAd interstitialAd = mIntersAds.get(mInterId);
            if (interstitialAd == null) {
                // A missing ad object goes through the load-failure path, so the listener gets
                // INTERSTITIAL_FAILED.
                onInterstitialLoadedFailed("intersAd 对象不能为空...");
                return;
            }
            interstitialAd.showAd();
        });
    }

    /**
     * Each new MaxInterstitialAd gets its own listener object, and all of them share this
     * instance's gate, map and report methods.
     */
    private MaxAdListener createInterstitialListener() {
        return new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                log("插屏广告加载成功...");
                // Success leaves the gate closed, so no new load starts while a loaded
                // interstitial waits to be shown.
                onInterstitialLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log("插屏广告show成功...");
                onInterstitialShow();
                mIsLoadIntersAd.set(true);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log("插屏广告关闭...");
                onInterstitialClose();
                // The gate must reopen before loadInterstitialAd, or the reload is refused. The
                // map is cleared first, so hasInterstitial returns false until the new ad is
                // ready.
                mIsLoadIntersAd.set(true);
                mIntersAds.clear();
                loadInterstitialAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("插屏广告点击...");
                onInterstitialClick();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log("插屏广告加载失败 code = " + error.getCode() + " msg = " + error.getMessage());
                // Reopened so a later hasInterstitial call can schedule a retry; no retry is
                // scheduled from here.
                mIsLoadIntersAd.set(true);
                onInterstitialLoadedFailed("code = " + error.getCode() + " msg = " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log("插屏广告show失败 code = " + error.getCode() + " msg = " + error.getMessage());
                mIsLoadIntersAd.set(true);
                // Display failures also reach the listener as INTERSTITIAL_FAILED; a different
                // message prefix tells them apart from load failures.
                onInterstitialLoadedFailed("插屏show失败 code = " + error.getCode() + " msg = " + error.getMessage());
            }
        };
    }

    /**
     * 插屏广告触发
     */
    protected void onInterstitialTrigger() {
        log("插屏触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger",
                true, thinkingTaskArgs("inter", "", "1"));
    }

    /**
     * 插屏广告加载失败
     */
    protected void onInterstitialLoadedFailed(String error) {
        // Reached on load failure, on display failure and when no ad object exists at show time;
        // analytics gets the error text as errorcode.
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", error);
        }
        // 插屏加载失败
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result",
                false, thinkingTaskArgs("inter", error, "1"));
    }

    /**
     * 插屏广告加载成功
     */
    protected void onInterstitialLoaded() {
        log("插屏加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
        }
        // 插屏加载成功
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result",
                true, thinkingTaskArgs("inter", "", "1"));
    }

    /**
     * 插屏广告显示成功
     */
    protected void onInterstitialShow() {
        log("插屏有效曝光");

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
        }

        ThinkingManager.instance().sdkAdShowCountAds("kkad_inters_show"); //累计显示

        JSONObject report = new JSONObject();
        try {
            report.put("inter_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 插屏广告显示,参数自解
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression",
                thinkingTaskArgs("inter", "", ""));
    }

    /**
     * 插屏广告点击
     */
    protected void onInterstitialClick() {
        log("插屏点击");
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick",
                thinkingTaskArgs("inter", "", ""));
    }

    /**
     * 插屏广告关闭
     */
    protected void onInterstitialClose() {
        log("插屏关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose",
                true, thinkingTaskArgs("inter", "", ""));
        // Interstitial close, banner impression and reward completion are the three places that
        // call onFirstDayAdsShowAdjust.
        if (isActivityHeld()) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
    }


    /*******--------------------------------激励部分----------------------------------*****/

    /**
     * 激励广告是否加载成功
     *
     * @param activity Activity对象
     * @return true 加载成功，反之
     */
    boolean hasRewardVideo(Activity activity) {
        // Follows the interstitial rule: it records the Activity and returns true only for a
        // non-empty id whose stored ad is ready.
        mRefAct = new WeakReference<>(activity);
        if (!TextUtils.isEmpty(mRewardedId)) {
            // 广告加载成功
            if (mRewardedAds.get(mRewardedId) != null && mRewardedAds.get(mRewardedId).isReady()) {
                return true;
            }
        }
        // When the ad is not ready, it schedules a load after 3000 ms, through the same gate.
        delayLoadRewardedAd();
        return false;
    }

    /**
     * 延迟加载激励广告
     */
    private void delayLoadRewardedAd() {
        if (mIsLoadRvAd.get()) {
            log("激励广告延迟加载...");
            // As with interstitials, the Handler binds to the calling thread's Looper, and the
            // delayed call posts the actual load to the main thread.
            new Handler().postDelayed(this::loadRewardedAd, 3 * 1000);
        }
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardedAd() {
        if (TextUtils.isEmpty(mRewardedId)) {
            log("激励广告id不能为空...");
            return;
        }
        if (mIsLoadRvAd.get() && mRefAct != null && mRefAct.get() != null) {
            // For rewarded ads a successful load also reopens the gate, so hasRewardVideo can
            // schedule a load whenever isReady is false.
            mIsLoadRvAd.set(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    log("激励广告加载中...");
                    // Set the listener to be notified on ad events.
                    MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(mRewardedId, mRefAct.get());
                    rewardedAd.setListener(createRvLoadListener());
                    rewardedAd.setRevenueListener(maxAd -> {
                        log("激励广告 收入上报...");
                        if (maxAd != null) {
                            try {
                                if (maxAd.getNetworkName() != null) {
                                    // 上报激励广告Max渠道数据
                                    double ltvRevenue = maxAd.getRevenue();
                                    String networkName = maxAd.getNetworkName();
                                    String adUnitId = maxAd.getAdUnitId();
                                    String eCpm = AppUtils.getDecimalFormat(maxAd.getRevenue() * 1000);

                                    String networkPlacement = maxAd.getNetworkPlacement();
                                    // As with interstitials, the scene is empty and ltvValue is
                                    // fixed at 0.00; only the ad type differs.
                                    ThinkingTaskEvent(networkName, adUnitId, "", "reward", networkPlacement, String.valueOf(ltvRevenue), "", eCpm, "0.00");
                                    Analytics.instance().logAppFlyerRevenue(ltvRevenue);
                                    log("激励广告 LTV ===aidEvent reward adType = reward revenue = " + ltvRevenue + " networkName = " + networkName +
                                            " adUnitIds =" + adUnitId + networkName + " eCpm = " + eCpm);
                                }
                            } catch (Exception exception) {
                                AsdLog.LogE("激励广告 LTV 上报异常..." + exception.getMessage());
                            }
                        }
                    });
                    // Stored before loadAd, unlike in the interstitial path; hasRewardVideo finds
                    // the object but gets isReady false until the load ends.
                    mRewardedAds.put(mRewardedId, rewardedAd);
                    // Load the first ad
                    rewardedAd.loadAd();
                }
            });
        }
    }

    /**
     * 展示激励广告
     *
     * @param activity Activity对象
     * @param scenes   场景名
     */
    void showRewardVideo(Activity activity, String scenes) {
        // Needs initAds to have run; otherwise it logs and returns before the trigger is reported.
        if (mAdImpressionData == null) {
            log("激励,请先初始化广告...");
            return;
        }
        mAdImpressionData.getRewardData().setSceneName(scenes);
        onRewardVideoTrigger();
        activity.runOnUiThread(() -> {
            // Looked up by the current mRewardedId on the UI thread, with no readiness check.
            MaxRewardedAd rewardedAd = mRewardedAds.get(mRewardedId);
            if (rewardedAd == null) {
                // A missing ad object produces only the analytics error event; the listener is not
                // notified.
                onRewardVideoPlayFailed("RewardedAd 对象不能为空...");
                return;
            }
            rewardedAd.showAd();
        });
    }

    /**
     * 激励视频加载监听事件
     */
    private MaxRewardedAdListener createRvLoadListener() {
        // isCompleteRewardVideo links onUserRewarded to onAdHidden, which turns a close into
        // either complete or close.
        return new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                log("激励广告加载成功...");
                // With the gate open while a loaded ad waits, hasRewardVideo returns true from
                // isReady, so no reload is scheduled.
                mIsLoadRvAd.set(true);
                onRewardVideoLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log("激励广告show成功...");
                // Reset on each display, so a reward from an earlier ad cannot mark this one
                // complete.
                isCompleteRewardVideo = false;
                onRewardVideoShow();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log("激励广告关闭...");
                // Trace: display resets the flag to false, onUserRewarded sets it to true, and
                // hide then reports REWARD_COMPLETE; with no reward callback before hide it
                // reports REWARD_CLOSE.
                if (isCompleteRewardVideo) {
                    onRewardVideoComplete();
                } else {
                    onRewardVideoClose();
                }
                // Same order as for interstitials: the gate must be open before loadRewardedAd, or
                // the reload is refused, and the cleared map makes hasRewardVideo return false
                // meanwhile.
                mIsLoadRvAd.set(true);
                mRewardedAds.clear();
                loadRewardedAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("激励广告点击...");
                onRewardVideoClick();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log("激励广告加载失败 code = " + error.getCode() + " msg = " + error.getMessage());
                // The flag is set again before the failure is reported, so a listener that asks
                // for a reward video at once can schedule a retry.
                mIsLoadRvAd.set(true);
                onRewardVideoLoadedFailed("激励广告加载失败 code = " + error.getCode() + " msg = " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log("激励广告show失败 code = " + error.getCode() + " msg = " + error.getMessage());
                // Reported as a play failure, which goes only to analytics, and the gate then
                // reopens.
                onRewardVideoPlayFailed("激励广告加载失败 code = " + error.getCode() + " msg = " + error.getMessage());
                mIsLoadRvAd.set(true);
            }


            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                log("激励广告发放奖励...");
                // Only sets the flag; completion is reported when the ad is hidden.
                isCompleteRewardVideo = true;
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                log("激励广告播放完成...");
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                log("激励广告开始播放...");
                // REWARD_OPEN reaches the listener when the video starts, while impression
                // analytics come from onAdDisplayed.
                onRewardVideoOpen();
            }
        };
    }

    // 激励广告加载失败
    protected void onRewardVideoLoadedFailed(String error) {
        // Listener only; no analytics event is sent for rewarded load failures.
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", error);
        }
    }

    // 激励广告加载成功
    protected void onRewardVideoLoaded() {
        log("激励加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
        }
        // 激励加载成功
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result",
                true, thinkingTaskArgs("reward", "", "1"));
    }

    /**
     * 激励视频广告触发
     */
    protected void onRewardVideoTrigger() {
        log("激励广告触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger",
                true, thinkingTaskArgs("reward", "", "1"));
    }

    // 开始展示
    protected void onRewardVideoOpen() {
        log("激励广告打开");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
        }
    }

    // 激励广告展示成功
    protected void onRewardVideoShow() {
        log("激励广告有效曝光");

        ThinkingManager.instance().sdkAdShowCountAds("kkad_reward_show"); //累计显示

        // 激励广告显示,参数自解
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression",
                thinkingTaskArgs("reward", "", ""));
    }

    // 激励广告点击
    protected void onRewardVideoClick() {
        log("激励广告点击");

        // 激励广告点击,参数自解
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick",
                thinkingTaskArgs("reward", "", ""));
    }

    // 激励广告关闭
    protected void onRewardVideoClose() {
        log("激励广告中途关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
        }

        // 激励广告关闭,参数自解
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose",
                true, thinkingTaskArgs("reward", "", ""));
    }

    // 激励广告完成
    protected void onRewardVideoComplete() {
        log("激励广告完成");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
        }

        // 激励广告完成,参数自解
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "rewardcplete",
                true, thinkingTaskArgs("reward", "", ""));
        if (mRefAct != null) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
    }

    // 激励广告播放失败
    protected void onRewardVideoPlayFailed(String error) {
        log("激励广告播放失败" + error);

        // Analytics only, with event name error and tech 1; it covers display failures and a
        // missing ad object at show time.
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "error",
                false, thinkingTaskArgs("reward", error, "1"));
    }

    /**
     * Logs the id and forwards it through the same sendGoogleId call that the advertising id
     * lookup uses.
     */
    protected void getDeviceID(String id) {
        log("获取到的设备id" + id);
        AdsCallbackCenter.sendGoogleId(id);
    }

    /**
     * 日志
     */
    void log(Object msg) {
        // Logs at error level in debug mode and at debug level otherwise; msg must be non-null
        // because toString is called on it.
        if (mDebug) {
            Log.e("Ads", msg.toString());
        } else {
            Log.d("Ads", msg.toString());
        }
    }

    /**
     * Logs a setup hint when no first_im token was read in initAds.
     */
    private void onFirstDayAdsShowAdjust(Context ctx) {
        if (TextUtils.isEmpty(firstAdjustToken)) {
            log("请在清单文件中配置first_im广告的展示Adjsut token,key=first_im");
        }
    }

    /**
     * Builds the imuserdata event. revenue, ecp and ltvValue each go through Double.parseDouble,
     * so a value such as an empty string throws NumberFormatException; the catch logs it, and the
     * engine send and the analytics event are both skipped.
     */
    public void ThinkingTaskEvent(String adNetworkName, String adUnitId, String adUnitName, String adType, String placementId, String revenue, String scenes, String ecp, String ltvValue) {
        JSONObject json = new JSONObject();
        try {
            //广告平台名称
            json.put("ad_network_name", adNetworkName);
            //广告位ID
            json.put("instance_id", adUnitId);
            //广告名称
            json.put("instance_name", adUnitName);
            //广告类型
            json.put("ad_type", adType);
            //广告位置
            json.put("placement_id", placementId);
            //广告收入
            json.put("revenue", BigDecimal.valueOf(Double.parseDouble(revenue)).toString());

            // The scene is optional; the revenue listeners pass an empty scene, so scenename is
            // left out for them.
            if (!TextUtils.isEmpty(scenes)) {
                json.put("scenename", scenes);
            }
            //eCPM
            String eCPM = BigDecimal.valueOf(Double.parseDouble(ecp)).toString();
            // BigDecimal.valueOf uses the double's shortest decimal form, so 2.5 is sent as the
            // string 2.5 and 0.00 becomes 0.0.
            json.put("ecpm", eCPM);

            //流入方式 固定值
            json.put("tech", "1");

            //收益值
            String ltv = BigDecimal.valueOf(Double.parseDouble(ltvValue)).toString();
            // The engine send below runs before the analytics event, so the engine receives the
            // impression first.
            json.put("lifetimevalue", ltv);

            //unity广告数据
            sendUnityAdImpressionData(adType, adNetworkName, adUnitId, eCPM, scenes);

            //上报数数
            ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "imuserdata", true, json.toString());
            if (!TextUtils.isEmpty(revenue)) {
                BigDecimal.valueOf(Double.parseDouble(revenue)).doubleValue();
            }
            log(" ThinkingTaskEvent  ad  data = " + json.toString());
        } catch (Exception exception) {
            log(" ThinkingTaskEvent Exception = " + exception.getMessage());
        }
    }

    //unity广告数据
    public void sendUnityAdImpressionData(String adType, String networkName, String adUnitId, String ecpm, String scenes) {
        // Sends the engine a JSON with adtype, networkName, instanceID and ecpm, plus scenes when
        // it is non-empty.
        JSONObject json = new JSONObject();
        try {
            json.put("adtype", adType);
            json.put("networkName", networkName);
            json.put("instanceID", adUnitId);
            //eCPM
            json.put("ecpm", ecpm);
            if (!TextUtils.isEmpty(scenes)) {
                json.put("scenes", scenes);
            }

            // Runs before the engine send, so an exception from it, such as an ecpm that does not
            // parse or a null mRefAct, is caught below and the engine gets nothing.
            logAdjustRevenue(ecpm);
            //广告信息 上传到引擎
            AdsCallbackCenter.sendAdImpressionData(json.toString());
            log(" sendUnityAdImpressionData  ad  data = " + json.toString());
        } catch (Exception exception) {
            log(" sendUnityAdImpressionData Exception = " + exception.getMessage());
        }
    }

    /**
     * 组装数数扩展参数
     *
     * @param type      广告类型
     * @param errorCode 错误信息(可为空)
     * @param tech      流入方式(可为空)
     */
    public String thinkingTaskArgs(String type, String errorCode, String tech) {
        // Empty errorCode and tech are left out, and ad_type is added last: ("inter", "", "1")
        // gives tech 1 and ad_type inter, while ("banner", "", "") gives only ad_type.
        JSONObject properties = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                properties.put("errorcode", errorCode);
            }

            if (!TextUtils.isEmpty(tech)) {
                properties.put("tech", tech);
            }

            properties.put("ad_type", type);

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        return properties.toString();
    }

    // 记录广告收入
    private void logAdjustRevenue(String revenue) {
        AppUtils.readValueFromManifestToString(mRefAct.get(), "adjust_im_revenue");
        // Turns an eCPM string back into per-impression revenue for the log: 2.5 divided by 1000
        // gives 0.0025.
        log(" logAdjustRevenue  value = " + BigDecimal.valueOf(Double.parseDouble(revenue) / 1000.0).doubleValue());
    }

    // 自定义用户属性,记录正在使用的聚合平台id
    private void logThinkingMediation(String event, int id) {
        log(event + " ads id ===" + id);
        JSONObject json = new JSONObject();
        try {
            // Stores mediation_id as a ThinkingManager user property; any failure is only logged.
            json.put("mediation_id", id);
            ThinkingManager.instance().setUserProperty(json, false);
        } catch (Exception e) {
            log("logThinkingMediation 数数异常 msg = " + e.getMessage());
        }
    }
}
