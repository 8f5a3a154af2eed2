/*
 * Holds one shared instance whose Context comes from the first getGAID call, and
 * logAppFlyerRevenue depends on that call having come first: until then it drops each revenue with
 * a warning. getGAID does the blocking id lookup on a new thread for every call and delivers the
 * result back on the main thread, so the listener may touch views.
 */
package com.priletec.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Google 广告 id 与 AppsFlyer 收入上报
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics sInstance;
    // The application Context from the first getGAID call; AppsFlyer reports need one.
    private Context mContext;

    public interface GAIDListener {
        void onGAID(String googleId);
    }

    public static Analytics instance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Reads the advertising id off the main thread, as Play services requires, and hands it to the
     * listener on the main thread; "" where the device has no Play services.
     */
    public void getGAID(Context context, GAIDListener listener) {
        if (mContext == null) {
            // Only the first Context is kept, and as the application Context, so this long-lived
            // singleton holds no Activity.
            mContext = context.getApplicationContext();
        }
        new Thread(() -> {
            String googleId = "";
            try {
                googleId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                Log.w(TAG, "advertising id unavailable: " + e);
            }
            // getId may return null; the listener always gets a non-null string.
            String id = googleId == null ? "" : googleId;
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "advertising id = " + id);
                listener.onGAID(id);
            });
        }).start();
    }

    /**
     * 广告收入上报 AppsFlyer（美元）
     */
    public void logAppFlyerRevenue(double revenue) {
        if (mContext == null) {
            Log.w(TAG, "no Context yet, revenue not sent to AppsFlyer: " + revenue);
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        values.put(AFInAppEventParameterName.CURRENCY, "USD");
        // Logged as an AppsFlyer ad-view event carrying the revenue in US dollars, e.g. 0.0025
        // with currency USD.
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.AD_VIEW, values);
    }
}
