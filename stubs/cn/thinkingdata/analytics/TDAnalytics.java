// Stand-in for the ThinkingData analytics SDK (no registry here serves it): each call is written to
// the log under the tag "ThinkingData"; nothing is sent to a server.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

public class TDAnalytics {
    private static final String TAG = "ThinkingData";

    public static void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public static void userSet(JSONObject properties) {
        Log.i(TAG, "userSet " + properties);
    }

    public static void userSetOnce(JSONObject properties) {
        Log.i(TAG, "userSetOnce " + properties);
    }

    /**
     * Real userAdd adds to a stored total; this keeps no total.
     */
    public static void userAdd(JSONObject properties) {
        Log.i(TAG, "userAdd " + properties);
    }
}
