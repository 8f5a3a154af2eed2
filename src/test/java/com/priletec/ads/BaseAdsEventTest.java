/*
 * Reaches the less common paths by switching StandInNetwork before init: consent dialog states,
 * failing loads, early reward closes, odd revenue and network names, and empty ad ids written into
 * the manifest meta-data. Checks go through the fixture's records plus the lines logged under
 * AppLovinSdk, and one test polls in real time because the advertising id arrives from a
 * background thread.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.StandInNetwork;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The branches and error paths behind the ad calls. */
public class BaseAdsEventTest extends AdsFixture {

    @Test
    public void consentDialogOnlyWhenItAppliesAndNoneIsStored() {
        StandInNetwork.consentDialogState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
        init();
        idle();
        // The second AppLovinSdk line, right after whatever init logs first, must be the consent
        // dialog.
        assertEquals(Collections.singletonList("consent dialog shown"), logs("AppLovinSdk").subList(1, 2));
        // With userConsents left as reset, the dialog's answer is stored and reads back as agreed.
        assertTrue(AdController.instance().getGDPRStatus());
        assertTrue(calls.containsAll(Arrays.asList("inter.onLoaded", "reward.onLoaded")));

        // The next launch finds the consent stored: no dialog, and the ads load.
        calls.clear();
        // Init again on the same controller: the stored answer keeps the dialog count below at 1.
        AdController.instance().init(activity, listener("init"));
        idle();
        assertEquals(1, logs("AppLovinSdk").stream().filter("consent dialog shown"::equals).count());
        assertTrue(calls.contains("reward.onLoaded"));
    }

    @Test
    public void consentDeclinedInTheDialogIsStoredAsDeclined() {
        StandInNetwork.consentDialogState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
        StandInNetwork.userConsents = false;
        init();
        idle();
        assertFalse(AdController.instance().getGDPRStatus());
        // The last line logged under AppLovinSdk is the refusal passed on from the dialog.
        assertEquals("user consent false", logs("AppLovinSdk").get(logs("AppLovinSdk").size() - 1));
    }

    @Test
    public void showingWithNothingLoadedFails() {
        StandInNetwork.failLoads = true;
        init();
        idle();
        calls.clear();
        AdController.instance().showInterstitial(activity, "level_end", listener("video"));
        AdController.instance().showRewardVideo(activity, "double_coins", listener("video"));
        idle();
        // Only the interstitial reports its show failure to a listener, with code -23; the
        // reward's failure reaches the engine alone, as REWARD_PLAY_ERROR.
        assertEquals(Arrays.asList("inter.onFailed 插屏show失败 code = -23 msg = ad not ready"), calls);
        // Engine events 4 to 7; the first four come from init and the two failed loads.
        assertEquals(Arrays.asList("INTERSTITIAL_SHOW", "REWARD_SHOW", "INTERSTITIAL_FAILED", "REWARD_PLAY_ERROR"),
                engine("OnAdsEvent").subList(4, 8));
    }

    @Test
    public void rewardVideoClosedBeforeItsRewardIsAClose() {
        StandInNetwork.closeRewardEarly = true;
        ready();
        AdController.instance().showRewardVideo(activity, "double_coins", listener("video"));
        idle();
        assertEquals(Arrays.asList("video.onOpen", "video.onClose", "reward.onLoaded"), calls);
        // An early close counts as a close: no REWARD_COMPLETE reaches the engine and the listener
        // gets onClose instead of omComplete.
        assertFalse(engine("OnAdsEvent").contains("REWARD_COMPLETE"));
    }

    @Test
    public void emptyAdIdsLoadNothing() {
        // This is the Bundle AppUtils reads meta-data from, so emptying the three id keys here
        // makes the ad ids read as "".
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        for (String key : new String[]{"om_banner_id", "om_inter_id", "om_reward_id"}) {
            metaData.putString(key, "");
        }
        init();
        AdController.instance().showBanner(activity, false);
        idle();
        // No load is attempted and no banner view is added, yet init still succeeds.
        assertEquals(Arrays.asList("init.onInitSucceed"), calls);
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void revenueThatCannotBeReportedIsDropped() {
        ready();
        // NaN revenue, and later a null network name, each stop the impression report while the ad
        // still opens, closes and reloads.
        StandInNetwork.revenue = Double.NaN;
        AdController.instance().showInterstitial(activity, "level_end", listener("video"));
        idle();
        // Revenue is restored so the second show tests the null network name alone.
        StandInNetwork.revenue = 0.0025;
        StandInNetwork.networkName = null;
        AdController.instance().showInterstitial(activity, "level_end", listener("video"));
        idle();
        assertEquals(Arrays.asList("video.onOpen", "video.onClose", "inter.onLoaded", "video.onOpen", "video.onClose",
                "inter.onLoaded"), calls);
        assertFalse(tracked().contains("imuserdata"));
        assertTrue(engine("OnAdImpressionData").isEmpty());
    }

    @Test
    public void noAdvertisingIdWithoutPlayServices() throws InterruptedException {
        init();
        // getGAID answers from a real thread, so the test sleeps up to 250 × 20 ms = 5 s, running
        // the main looper on each pass to deliver the posted result.
        for (int i = 0; i < 250 && !logs("Analytics").contains("advertising id = "); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(logs("Analytics").contains("advertising id = "));
        // The empty id is logged but never passed on to the engine.
        assertTrue(engine("OnGoogleId").isEmpty());
    }

    @Test
    public void thinkingTaskArgsLeavesOutEmptyValues() {
        BaseAdsEvent events = new BaseAdsEvent();
        // Empty and null values are dropped: errorcode "" and tech null leave only the other keys,
        // with ad_type last.
        assertEquals("{\"tech\":\"1\",\"ad_type\":\"banner\"}", events.thinkingTaskArgs("banner", "", "1"));
        assertEquals("{\"errorcode\":\"no fill\",\"ad_type\":\"inter\"}", events.thinkingTaskArgs("inter", "no fill", null));
    }
}
