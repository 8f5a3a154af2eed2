package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.StandInNetwork;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Each call the game makes, through AdController as the game calls it. */
public class AdControllerTest extends AdsFixture {

    @Test
    public void initSucceedsThenLoadsInterstitialAndRewardVideo() {
        // init reports synchronously: the init listener call and both engine events are present
        // before the looper has run anything.
        init();
        assertEquals(Arrays.asList("init.onInitSucceed"), calls);
        assertEquals(Arrays.asList("INIT_ADS", "INIT_SUCCEED"), engine("OnAdsEvent"));

        // The interstitial and reward loads only complete once posted main-looper work runs.
        idle();
        assertTrue(calls.contains("inter.onLoaded"));
        assertTrue(calls.contains("reward.onLoaded"));
        // Only the position of adresult is fixed, second among tracked events; the others are not
        // checked here.
        assertEquals("adresult", tracked().get(1));
    }

    @Test
    public void bannerSitsAtTheTopThenTheBottomOfTheContentView() {
        ready();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Top, then bottom in one test, so the second showBanner meets a banner already on screen;
        // the single child asserted below shows it does not stack a second container.
        for (boolean isTop : new boolean[]{true, false}) {
            AdController.instance().showBanner(activity, isTop);
            idle();
            assertEquals(1, content.getChildCount());
            FrameLayout container = (FrameLayout) content.getChildAt(0);
            int vertical = isTop ? Gravity.TOP : Gravity.BOTTOM;
            // TOP or BOTTOM is combined with CENTER_HORIZONTAL, so the banner is centred across
            // the width at that edge.
            assertEquals(vertical | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof MaxAdView);
        }
        // Each showBanner costs one fresh load and one impression; the first engine event is
        // BANNER_LOADED.
        assertEquals(Arrays.asList("banner.onLoaded", "banner.onImpression", "banner.onLoaded", "banner.onImpression"), calls);
        assertEquals("BANNER_LOADED", engine("OnAdsEvent").get(0));

        // The top banner was destroyed when the bottom one replaced it, so only one refreshes.
        calls.clear();
        // idleFor moves the paused looper's clock 30 s at once, running every delayed task due in
        // that span without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("banner.onLoaded", "banner.onImpression"), calls);
    }

    /**
     * Shows the banner in a FrameLayout the test owns instead of the content view and returns it
     * for inspection.
     */
    private FrameLayout bannerInMyContainer() {
        ready();
        FrameLayout mine = new FrameLayout(activity);
        AdController.instance().showBanner(activity, mine);
        idle();
        return mine;
    }

    @Test
    public void bannerShowsInTheCallersContainer() {
        FrameLayout mine = bannerInMyContainer();
        assertEquals(1, mine.getChildCount());
        assertTrue(mine.getChildAt(0) instanceof MaxAdView);
    }

    @Test
    public void hideBannerEmptiesItsContainer() {
        FrameLayout mine = bannerInMyContainer();
        AdController.instance().hideBanner();
        idle();
        // hideBanner empties the container the caller supplied, not only the content view.
        assertEquals(0, mine.getChildCount());
    }

    @Test
    public void onDestroyReleasesTheBanner() {
        FrameLayout mine = bannerInMyContainer();
        AdController.instance().onDestroy(activity);
        idle();
        assertEquals(0, mine.getChildCount());
    }

    @Test
    public void hasInterstitialAfterAFailedLoadSchedulesAnother() {
        // Every load now fails with code 204 and message no fill, as the failure string below
        // shows.
        StandInNetwork.failLoads = true;
        init();
        idle();
        assertTrue(calls.contains("inter.onFailed code = 204 msg = no fill"));
        assertTrue(engine("OnAdsEvent").containsAll(Arrays.asList("INTERSTITIAL_FAILED", "REWARD_FAILED")));

        // Fills resume, but nothing loads until the looper runs: hasInterstitial is false now and
        // true once 5 s of looper time let a pending load finish.
        StandInNetwork.failLoads = false;
        assertFalse(AdController.instance().hasInterstitial(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AdController.instance().hasInterstitial(activity));
    }

    @Test
    public void showInterstitialOpensClosesAndReloads() {
        ready();
        AdController.instance().showInterstitial(activity, "level_end", listener("video"));
        idle();
        // On close the next interstitial is requested at once, so inter.onLoaded follows the video
        // listener's onClose.
        assertEquals(Arrays.asList("video.onOpen", "video.onClose", "inter.onLoaded"), calls);
        assertEquals(Arrays.asList("INTERSTITIAL_SHOW", "INTERSTITIAL_OPEN", "INTERSTITIAL_CLOSE", "INTERSTITIAL_LOADED"),
                engine("OnAdsEvent"));
        // ThinkingData sees one show as trigger, impression, imuserdata, adclose and result, in
        // that order.
        assertEquals(Arrays.asList("trigger", "impression", "imuserdata", "adclose", "result"), tracked());
        // Each shown interstitial adds 1 to the kkad_inters_show user counter.
        assertTrue(logs("ThinkingData").contains("userAdd {\"kkad_inters_show\":1}"));
        assertTrue(AdController.instance().hasInterstitial(activity));
    }

    @Test
    public void hasRewardVideoAskedFromTheFailureHandlerRetries() {
        StandInNetwork.failLoads = true;
        init();
        AdController ads = AdController.instance();
        // Replaces the fixture's reward listener with one that asks hasRewardVideo from inside the
        // failure callback, covering a call made while a failure is being handled.
        ads.setRewardVideoStateStateListener(new Recorder("reward", call -> {
            calls.add(call);
            if (call.startsWith("reward.onFailed")) {
                assertFalse(ads.hasRewardVideo(activity));
            }
        }));
        idle();
        StandInNetwork.failLoads = false;
        // 3 s of looper time is enough for the load that follows the failed reward load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(calls.contains("reward.onLoaded"));
        assertTrue(ads.hasRewardVideo(activity));
    }

    @Test
    public void showRewardVideoOpensAndCompletes() {
        ready();
        AdController.instance().showRewardVideo(activity, "double_coins", listener("video"));
        idle();
        // omComplete is the listener's own spelling; a completed reward records no onClose, and
        // the next reward video is loaded.
        assertEquals(Arrays.asList("video.onOpen", "video.omComplete", "reward.onLoaded"), calls);
        assertEquals(Arrays.asList("REWARD_SHOW", "REWARD_OPEN", "REWARD_COMPLETE", "REWARD_LOADED"), engine("OnAdsEvent"));
    }

    @Test
    public void eachStateEventReachesItsListener() {
        init();
        AdController ads = AdController.instance();
        ads.setSplashListener(listener("splash"));
        ads.requestNative(activity, "feed", null, listener("native"));
        // videoAdListener is set directly, because no show call is made here to set it.
        ads.videoAdListener = listener("video");
        // Event name to the one call expected: open and close of either full-screen ad go to the
        // video listener, failures pass the message e on, and an unknown or null name reaches no
        // listener.
        String[][] table = {
                {"INIT_SUCCEED", "init.onInitSucceed"}, {"INIT_FAIL", "init.onFailed e"},
                {"SPLASH_LOADED", "splash.onAdLoad"}, {"SPLASH_IMPRESSION", "splash.onSplashImpression"},
                {"SPLASH_FAILED", "splash.onFailed e"}, {"BANNER_LOADED", "banner.onLoaded"},
                {"BANNER_FAILED", "banner.onFailed"}, {"BANNER_IMPRESSION", "banner.onImpression"},
                {"INTERSTITIAL_LOADED", "inter.onLoaded"}, {"INTERSTITIAL_FAILED", "inter.onFailed e"},
                {"INTERSTITIAL_OPEN", "video.onOpen"}, {"INTERSTITIAL_CLOSE", "video.onClose"},
                {"REWARD_LOADED", "reward.onLoaded"}, {"REWARD_FAILED", "reward.onFailed e"},
                {"REWARD_OPEN", "video.onOpen"}, {"REWARD_CLOSE", "video.onClose"},
                {"REWARD_COMPLETE", "video.omComplete"}, {"NATIVE_LOADED", "native.onNativeLoaded"},
                {"NATIVE_OPEN", "native.onNativeOpen"}, {"NATIVE_FAILED", "native.onNativeFailed e"},
                {"NATIVE_CLICK", "native.onNativeClick"}, {"NATIVE_CLOSE", "native.onNativeClose"},
                {"NO_SUCH_EVENT", null}, {null, null}};
        for (String[] row : table) {
            calls.clear();
            ads.onAdsStateChange(row[0], "e");
            // The event name is the assertion message, so a failing row names its event; it is
            // null for the last row.
            assertEquals(row[0], row[1] == null ? Collections.emptyList() : Arrays.asList(row[1]), calls);
        }
    }

    @Test
    public void agreeGDPRIsTheStatusGiven() {
        ready();
        AdController ads = AdController.instance();
        ads.agreeGDPR(true);
        assertTrue(ads.getGDPRStatus());
        // agreeGDPR also hands the answer to AppLovin's privacy settings, not only to
        // getGDPRStatus.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        ads.agreeGDPR(false);
        assertFalse(ads.getGDPRStatus());
    }

    @Test
    public void paidImpressionReachesAnalyticsAndTheEngineInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // A German default locale writes decimals with a comma; finally restores the old locale so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            ready();
            AdController.instance().showInterstitial(activity, "level_end", listener("video"));
            idle();
        } finally {
            Locale.setDefault(locale);
        }
        JSONObject data = track("imuserdata");
        assertEquals("StandInNetwork", data.getString("ad_network_name"));
        assertEquals("inter_unit_id", data.getString("instance_id"));
        assertEquals("inter", data.getString("ad_type"));
        // Still 0.0025 with a dot under the German locale; ecpm 2.5 is revenue × 1000 (0.0025 ×
        // 1000).
        assertEquals("0.0025", data.getString("revenue"));
        assertEquals("2.5", data.getString("ecpm"));
        assertEquals("0.0", data.getString("lifetimevalue"));
        // The engine's copy carries ad type, network, unit id and ecpm, but no revenue.
        assertEquals("{\"adtype\":\"inter\",\"networkName\":\"StandInNetwork\",\"instanceID\":\"inter_unit_id\",\"ecpm\":\"2.5\"}",
                engine("OnAdImpressionData").get(0));
    }
}
