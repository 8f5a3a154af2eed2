/*
 * Results are read back from Robolectric's ShadowLog: engine messages are lines under the tag
 * Unity shaped "AdsCallbackCenter.<method>: <message>", and analytics are lines under ThinkingData
 * shaped "track <event> <json>". Robolectric keeps the main looper paused, so posted work runs
 * only when a test calls idle or idleFor; init leaves the loads pending, and ready runs them and
 * forgets the records so far. newGame runs before every test and resets the state that would
 * otherwise carry from one test to the next.
 */
package com.priletec.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.StandInNetwork;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * A fresh AdController on a new Activity for each test, with a network that fills every request;
 * listener calls are recorded in {@link #calls} as "name.method".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsFixture {
    protected final List<String> calls = new ArrayList<>();
    protected Activity activity;

    @Before
    public void newGame() throws Exception {
        // Nulls every static field of AdController and AdsManager whose declared type is the class
        // itself, so the next instance() call builds a new one; a field declared with another type
        // is left alone, and a static final one would make set throw at setup.
        for (Class<?> type : new Class<?>[]{AdController.class, AdsManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        StandInNetwork.reset();
        // setup() takes the Activity through create, start and resume, so its content view exists
        // for banners.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sets the banner, interstitial and reward state listeners, then inits as the game does. */
    protected void init() {
        AdController ads = AdController.instance();
        ads.setBannerStateListener(listener("banner"));
        ads.setInterstitialStateListener(listener("inter"));
        ads.setRewardVideoStateStateListener(listener("reward"));
        // Listeners are set before init so the events init raises already reach them.
        ads.init(activity, listener("init"));
    }

    /** init, with both full-screen ads loaded; what happened so far is forgotten. */
    protected void ready() {
        init();
        idle();
        // Clearing ShadowLog as well means engine, tracked and logs see only what happens after
        // ready.
        calls.clear();
        ShadowLog.clear();
    }

    protected Recorder listener(String name) {
        // All listeners of one test write to the same calls list, so its order is the order of
        // calls across listeners.
        return new Recorder(name, calls::add);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the engine through the given method of its game object, in order. */
    protected static List<String> engine(String method) {
        String prefix = "AdsCallbackCenter." + method + ": ";
        // For example, the line "AdsCallbackCenter.OnAdsEvent: INIT_ADS" yields INIT_ADS.
        return logs("Unity").stream().filter(m -> m.startsWith(prefix))
                .map(m -> m.substring(prefix.length())).collect(Collectors.toList());
    }

    /** The names of the events tracked in ThinkingData, in order. */
    protected static List<String> tracked() {
        // The name is the second space-separated word: "track adresult {...}" gives adresult, so
        // an event name containing a space would be cut short.
        return logs("ThinkingData").stream().filter(m -> m.startsWith("track "))
                .map(m -> m.split(" ")[1]).collect(Collectors.toList());
    }

    /** The properties of the first event of that name tracked in ThinkingData. */
    protected static JSONObject track(String event) throws JSONException {
        String prefix = "track " + event + " ";
        // The text after the prefix is the JSON the stub logged; with no matching event,
        // orElseThrow fails the test with NoSuchElementException.
        return new JSONObject(logs("ThinkingData").stream().filter(m -> m.startsWith(prefix))
                .findFirst().orElseThrow().substring(prefix.length()));
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Every listener of AdController; each call is handed on as "name.method". */
    public static class Recorder implements AdController.MediationListener, AdController.BannerStateListener,
            AdController.InterstitialStateListener, AdController.RewardVideoStateStateListener,
            AdController.VideoAdListener, AdController.NativeListener, AdController.SplashListener {
        private final String mName;
        private final Consumer<String> mSink;

        public Recorder(String name, Consumer<String> sink) {
            mName = name;
            mSink = sink;
        }

        private void call(String method) {
            // Each call becomes a string such as "inter.onLoaded"; GameExample passes a sink that
            // prints instead of collecting.
            mSink.accept(mName + "." + method);
        }

        public void onInitSucceed() { call("onInitSucceed"); }
        /**
         * Failure callbacks with a message record it after a space, e.g. "inter.onFailed e"; the
         * no-argument onFailed, used for banners, records none.
         */
        public void onFailed(String msg) { call("onFailed " + msg); }
        public void onLoaded() { call("onLoaded"); }
        public void onImpression() { call("onImpression"); }
        public void onFailed() { call("onFailed"); }
        public void onOpen() { call("onOpen"); }
        public void onClose() { call("onClose"); }
        public void omComplete() { call("omComplete"); }
        public void onNativeLoaded() { call("onNativeLoaded"); }
        public void onNativeFailed(String msg) { call("onNativeFailed " + msg); }
        public void onNativeOpen() { call("onNativeOpen"); }
        public void onNativeClick() { call("onNativeClick"); }
        public void onNativeClose() { call("onNativeClose"); }
        public void onAdLoad() { call("onAdLoad"); }
        public void onSplashImpression() { call("onSplashImpression"); }
    }
}
