/*
 * Decides whether the running app is the official channel build by comparing the current
 * activity's package name with a fixed one. The activity is taken from Cocos2dxHelper first, then
 * from AppActivity. When neither yields an activity, the package name is empty and the check
 * returns false.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ChannelHelper {
    /** 官方渠道包名 */
    private static final String OFFICIAL_PACKAGE = "com.example.app";

    private static Context getContext() {
        // 依次尝试 Cocos2dxHelper 和 AppActivity
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            if (activity != null) return activity;
        } catch (Exception ignored) {
        }
        try {
            Activity activity = AppActivity.getAppActivity();
            if (activity != null) return activity;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 返回当前 APK 的包名；获取失败时返回空字符串。
     */
    public static String getPackageName() {
        Context ctx = getContext();
        return ctx == null ? "" : ctx.getPackageName();
    }

    /**
     * @return true 表示当前包名等于官方渠道包名；
     *         false 表示第三方渠道或包名未知。
     * 注意：若上下文不可用则返回 false。
     */
    public static boolean isOfficialChannel() {
        return OFFICIAL_PACKAGE.equals(getPackageName());
    }
}
