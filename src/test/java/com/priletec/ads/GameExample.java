package com.priletec.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Does the game's part, as its scripts would, and prints every listener call and every log line
 * (engine messages under "Unity", analytics under "ThinkingData") in order. Runs on demand:
 * mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        // ShadowLog writes each log line to stdout as it is logged, interleaving it with the
        // printed game lines in true order.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController ads = AdController.instance();
        ads.setBannerStateListener(listener("banner"));
        ads.setInterstitialStateListener(listener("interstitial"));
        ads.setRewardVideoStateStateListener(listener("reward"));
        ads.init(activity, listener("init"));
        deviceRuns();

        ads.showBanner(activity, false);
        deviceRuns();

        System.out.println("game: hasInterstitial = " + ads.hasInterstitial(activity));
        ads.showInterstitial(activity, "level_end", listener("interstitial video"));
        deviceRuns();

        System.out.println("game: hasRewardVideo = " + ads.hasRewardVideo(activity));
        ads.showRewardVideo(activity, "double_coins", listener("reward video"));
        deviceRuns();
    }

    private static AdsFixture.Recorder listener(String name) {
        return new AdsFixture.Recorder(name, call -> System.out.println("game: " + call));
    }

    private static void deviceRuns() {
        // Runs posted work and delays of up to 1 s; anything timed later stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
