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
}
