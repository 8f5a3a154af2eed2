/*
 * Turns ad events into ThinkingData calls. The three log methods share pageProperties, which
 * starts from the caller's args JSON and then writes event_kind (task, show or click), page and
 * content over it; task events also add success. User properties go through setUserProperty, which
 * chooses set-once or overwrite, and sdkAdShowCountAds adds 1 to a named counter.
 */
package com.priletec.analytics.thinking;

import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数数(ThinkingData)上报：事件和用户属性
 */
public class ThinkingManager {
    private static final String TAG = "ThinkingManager";
    private static ThinkingManager sInstance;

    public static ThinkingManager instance() {
        if (sInstance == null) {
            sInstance = new ThinkingManager();
        }
        return sInstance;
    }

    /**
     * 广告相关的用户属性
     *
     * @param once true 只在第一次设置
     */
    public void setUserPropertyAds(JSONObject properties, boolean once) {
        setUserProperty(properties, once);
    }

    public void setUserProperty(JSONObject properties, boolean once) {
        if (once) {
            TDAnalytics.userSetOnce(properties);
        } else {
            TDAnalytics.userSet(properties);
        }
    }

    /**
     * 任务事件，如广告开始、加载结果、触发、关闭
     *
     * @param args 扩展参数 JSON
     */
    public void logTaskEventWithPageAds(String page, String content, String event, boolean success, String args) {
        JSONObject properties = pageProperties("task", page, content, args);
        try {
            // With a literal key and a boolean value put cannot throw here, so the empty catch
            // loses nothing.
            properties.put("success", success);
        } catch (JSONException ignored) {
        }
        TDAnalytics.track(event, properties);
    }

    public void logShowEventWithPageAds(String page, String content, String event, String args) {
        TDAnalytics.track(event, pageProperties("show", page, content, args));
    }

    public void logClickEventWithPageAds(String page, String content, String event, String args) {
        TDAnalytics.track(event, pageProperties("click", page, content, args));
    }

    /**
     * 广告累计展示次数 +1
     */
    public void sdkAdShowCountAds(String countName) {
        try {
            // The counter name becomes the only key with value 1, e.g. {"kkad_inters_show":1}.
            TDAnalytics.userAdd(new JSONObject().put(countName, 1));
        } catch (JSONException ignored) {
        }
    }

    private JSONObject pageProperties(String kind, String page, String content, String args) {
        JSONObject properties = new JSONObject();
        try {
            if (args != null && !args.isEmpty()) {
                // args replaces the empty object instead of being merged into it, so its keys
                // survive unless they are event_kind, page or content: args {"page":"x","a":1}
                // with page "shop" is tracked with page "shop" and a 1.
                properties = new JSONObject(args);
            }
            properties.put("event_kind", kind);
            properties.put("page", page);
            properties.put("content", content);
        } catch (JSONException e) {
            // Malformed args make the constructor throw before any put, so properties stays the
            // empty object and even page and content are left out of the event.
            Log.w(TAG, "bad event args: " + args);
        }
        return properties;
    }
}
