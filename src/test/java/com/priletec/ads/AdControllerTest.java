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
import com.applovin.sdk.StandInNetwork;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** One test a job, through AdController as the game calls it. */
public class AdControllerTest extends AdsFixture {

    @Test
    public void initSucceedsThenLoadsInterstitialAndRewardVideo() {
        init();
        assertEquals(Arrays.asList("init.onInitSucceed"), calls);
        assertEquals(Arrays.asList("INIT_ADS", "INIT_SUCCEED"), engine("OnAdsEvent"));

        idle();
        assertTrue(calls.contains("inter.onLoaded"));
        assertTrue(calls.contains("reward.onLoaded"));
        assertEquals("adresult", tracked().get(1));
    }

    @Test
    public void bannerSitsAtTheTopThenTheBottomOfTheContentView() {
        ready();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (boolean isTop : new boolean[]{true, false}) {
            AdController.instance().showBanner(activity, isTop);
            idle();
            assertEquals(1, content.getChildCount());
            FrameLayout container = (FrameLayout) content.getChildAt(0);
            int vertical = isTop ? Gravity.TOP : Gravity.BOTTOM;
            assertEquals(vertical | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof MaxAdView);
        }
        assertEquals(Arrays.asList("banner.onLoaded", "banner.onImpression", "banner.onLoaded", "banner.onImpression"), calls);
        assertEquals("BANNER_LOADED", engine("OnAdsEvent").get(0));
    }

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
    public void hasRewardVideoAskedFromTheFailureHandlerRetries() {
        StandInNetwork.failLoads = true;
        init();
        AdController ads = AdController.instance();
        ads.setRewardVideoStateStateListener(new Recorder("reward", call -> {
            calls.add(call);
            if (call.startsWith("reward.onFailed")) {
                assertFalse(ads.hasRewardVideo(activity));
            }
        }));
        idle();
        StandInNetwork.failLoads = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(calls.contains("reward.onLoaded"));
        assertTrue(ads.hasRewardVideo(activity));
    }

    @Test
    public void agreeGDPRIsTheStatusGiven() {
        ready();
        AdController ads = AdController.instance();
        ads.agreeGDPR(true);
        assertTrue(ads.getGDPRStatus());
        ads.agreeGDPR(false);
        assertFalse(ads.getGDPRStatus());
    }
}
