/*
 * Shared helpers for the Robolectric tests. resetBridges clears bridge and consent statics by
 * reflection, and start runs AppActivity through its lifecycle. setWeChatAppId and installWeChat
 * shape the package manager ahead of start. clickDialogButton and agree act as the user, while js
 * and awaitJs read the scripts sent to JavaScript from the evalString log.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as its launcher does and plays the parts around it: the user, WeChat, the JS side. */
final class TestApp {
    /**
     * Resource ids are looked up by name in this package, and its manifest metadata is patched
     * here.
     */
    static final String PACKAGE = "com.example.app";

    private TestApp() {
    }

    /** The bridges' static state lives across tests in one sandbox: each test starts from none. */
    static void resetBridges() throws Exception {
        // These names must match the bridges' private statics; a rename makes getDeclaredField
        // throw NoSuchFieldException and fails every test's setUp.
        setStatic(WeChatSDKBridge.class, "sApi", null);
        setStatic(WeChatSDKBridge.class, "sAppId", "");
        setStatic(WeChatSDKBridge.class, "sPendingPayOrderId", "");
        ((Set<?>) getStatic(PrivacyConsentHelper.class, "sShowing")).clear();
        ((Map<?, ?>) getStatic(PrivacyConsentHelper.class, "sPending")).clear();
    }

    static AppActivity start() {
        // setup drives create, start, resume and visible, so AppActivity.onCreate and its bridge
        // inits run.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The manifest meta-data com.tencent.mm.APP_ID, read when the app starts. */
    static void setWeChatAppId(String appId) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The package info is edited in place in the shadow package manager, so this must run
        // before start.
        ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo(PACKAGE).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.tencent.mm.APP_ID", appId);
    }

    static void installWeChat() {
        // A bare PackageInfo under the WeChat package name is enough for the bridge to count
        // WeChat as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    static void clickDialogButton(String idName) {
        // This acts on the most recently shown dialog, so the named button must be in it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", PACKAGE);
        dialog.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void agree() {
        clickDialogButton("official_privacy_agree_btn");
    }

    /** The scripts that the JS side received, in order. */
    static List<String> js() {
        List<String> scripts = new ArrayList<>();
        // Each script the JS side receives shows up as one log line tagged evalString.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * The Alipay bridge answers from its worker thread: waits, bounded, for the JS side to get count
     * scripts and for the worker to release its busy flags.
     */
    static List<String> awaitJs(int count) throws Exception {
        // Polls every 10 ms until count scripts have arrived and both Alipay busy flags are clear,
        // giving up after five seconds. On timeout it returns what came, so a missing script fails
        // an assertion instead of hanging the test.
        long deadline = System.currentTimeMillis() + 5000;
        while ((js().size() < count || ((AtomicBoolean) getStatic(AlipaySDKBridge.class, "PENDING")).get()
                || ((AtomicBoolean) getStatic(AlipaySDKBridge.class, "PAY_PENDING")).get())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return js();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        // setAccessible reaches private fields, and get(null) works only because the field is
        // static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
