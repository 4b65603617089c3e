/*
 * Static helpers for activity liveness, screen size in dp, the app version code, manifest
 * meta-data and ad logging. The size and version helpers feed ad setup: Reward sizes its ad from
 * the dp values, and SPFUtil compares the version code with a remote cap.
 */
package com.library.feature_util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.WindowManager;

public class Util {
    public static boolean isActivityInvalid(Activity activity) {
        // Null counts as invalid, so callers need no separate null check.
        if (activity == null) return true;
        return activity.isDestroyed();
    }

    public static int getDeviceWidth(Context context) {// 获取屏幕原始尺寸宽度，单位dp
        int widthDp;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            // Full display size in pixels divided by density: 1080 px at density 3.0 gives 360 dp.
            // Any exception, or NoSuchMethodError, falls back to the DisplayMetrics width.
            widthDp = (int) (point.x / context.getResources().getDisplayMetrics().density);
        } catch (NoSuchMethodError | Exception e) {
            widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels /
                    context.getResources().getDisplayMetrics().density);
        }
        return widthDp;
    }

    public static int getDeviceHeight(Context context) {
        int heightDp = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            // Same as the width, using the y size and heightPixels.
            heightDp = (int) (point.y / context.getResources().getDisplayMetrics().density);
        } catch (NoSuchMethodError | Exception e) {
            heightDp = (int) (context.getResources().getDisplayMetrics().heightPixels /
                    context.getResources().getDisplayMetrics().density);
        }
        return heightDp;
    }

    public static int getPackageVersionCode(Context context) {
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // A missing package leaves 0, which is at or below any non-negative cap in
            // initRemoteConfig.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @SuppressWarnings("deprecation")
    public static <T> String getValueFromManifest(Context context, String key, Class<T> type) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Only int and String types are handled. Any other type, missing meta-data or a failed
            // lookup returns an empty string, and a missing int key reads as "0".
            if (appInfo.metaData != null) {
                if (int.class.equals(type)) return String.valueOf(appInfo.metaData.getInt(key, 0));
                if (String.class.equals(type)) return appInfo.metaData.getString(key, "");
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static void printAdLog(Object msg) {
        // The tag is prefixed with "Ads=="; msg must not be null, since toString is called on it.
        printLog("Ads==", msg.toString());
    }

    public static void printAdLog(String tag, Object msg) {
        printLog("Ads==" + tag, msg.toString());
    }

    public static void printLog(Object msg) {
    }

    public static void printLog(String tag, Object msg) {
    }
}
