/*
 * Stores one boolean, the user's GDPR answer, in the private preferences file priletec_ads. It
 * reads false until first set, and apply updates memory at once, so a read straight after the
 * write already sees it.
 */
package com.priletec.ads;

import android.content.Context;

/**
 * 本地保存的广告设置
 */
public class AdsPrefers {
    private static final String PREFS_NAME = "priletec_ads";
    private static final String KEY_USER_MAX_GDPR = "user_max_gdpr";

    public static boolean getUserMaXGDPR(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_USER_MAX_GDPR, false);
    }

    public static void setUserMaXGDPR(Context context, boolean agreed) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_USER_MAX_GDPR, agreed).apply();
    }
}
