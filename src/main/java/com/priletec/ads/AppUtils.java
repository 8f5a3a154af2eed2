/*
 * Static helpers for screen density, manifest meta-data and the device id, each turning a missing
 * value into a default instead of an exception. Both meta-data readers go through readMetaData,
 * which falls back to an empty Bundle, so an absent key reads as "" for text and false for a
 * boolean.
 */
package com.priletec.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 工具类
 */
public class AppUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds half up for positive values: 1.5 dp at density 2.75 is 4.125 + 0.5 =
        // 4.625, cast to 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whether the error payload of a failed ad event is built; it always is.
     */
    public static boolean checkEventId() {
        return true;
    }

    /**
     * Two decimals with a '.' separator whatever the device's locale, so Double.parseDouble reads
     * it back.
     */
    public static String getDecimalFormat(double value) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * 读取清单文件 application 下的 meta-data；没有时返回 ""
     */
    public static String readValueFromManifestToString(Context context, String key) {
        Object value = readMetaData(context).get(key);
        // String.valueOf also turns a number or boolean meta-data value into text, e.g. an integer
        // 42 into "42".
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean readValueFromManifestForBool(Context context, String key) {
        // Bundle.getBoolean gives false both for a missing key and for a value stored as another
        // type.
        return readMetaData(context).getBoolean(key);
    }

    private static Bundle readMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (Exception ignored) {
            // No Context, or no such package: read as absent.
        }
        // Bundle.EMPTY is shared and read-only; both callers only read from it.
        return Bundle.EMPTY;
    }

    /**
     * 设备IMEI；设备拒绝时返回 ""
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission; the catch
            // turns that into "".
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
