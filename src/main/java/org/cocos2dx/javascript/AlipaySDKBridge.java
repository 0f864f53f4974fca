/*
 * Bridges a Cocos2d-x JavaScript game to the Alipay SDK for login authorization and payment. init
 * must store the activity first. Login waits for privacy consent; then both flows run the blocking
 * SDK call on one shared background thread. Results come back through callbacks on
 * window.AlipaySDKBridge, evaluated on the GL thread. Separate flags reject a second login or a
 * second payment while one is running, and each flag is cleared in a finally block, so a failure
 * never leaves it set.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AlipaySDKBridge {
    private static final String TAG = "AlipaySDKBridge";
    private static final String PREFS_NAME = "official_channel_privacy";

    /**
     * There is a single worker thread, so a login and a payment started together run one after the
     * other, never in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final AtomicBoolean PENDING = new AtomicBoolean(false);
    private static final AtomicBoolean PAY_PENDING = new AtomicBoolean(false);
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void login(final String authInfo) {
        final Activity activity = sActivity;
        if (activity == null) {
            // The codes 1, 2, 3, 8 and 9 mark the bridge's own failure stages; SDK failures pass
            // the parsed resultStatus instead.
            notifyLoginFailure("init", "activity is null", 1);
            return;
        }
        if (authInfo == null || authInfo.trim().isEmpty()) {
            notifyLoginFailure("config", "authInfo is empty", 2);
            return;
        }

        PrivacyConsentHelper.ensureThen(activity, PREFS_NAME, "official", null, new Runnable() {
            @Override
            public void run() {
                doLogin(activity, authInfo);
            }
        });
    }

    private static void doLogin(final Activity activity, final String authInfo) {
        // compareAndSet claims the flag atomically. The check happens when consent lets the login
        // proceed, not when login is called.
        if (!PENDING.compareAndSet(false, true)) {
            notifyLoginFailure("busy", "another alipay login is pending", 3);
            return;
        }

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // authV2 blocks until the SDK returns, which is why it runs on the executor.
                    Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                    handleResult(result);
                } catch (Throwable t) {
                    Log.e(TAG, "alipay login failed", t);
                    notifyLoginFailure("auth", safeMessage(t), 9);
                } finally {
                    PENDING.set(false);
                }
            }
        });
    }

    private static void handleResult(Map<String, String> result) {
        // A null map or a missing key gives a status that fails to parse. It becomes -1 and ends
        // in the generic auth failure.
        String resultStatus = result == null ? "" : result.get("resultStatus");
        String resultJson = result == null ? "" : result.get("result");

        if ("9000".equals(resultStatus)) {
            String authCode = parseAuthCode(resultJson);
            if (authCode.isEmpty()) {
                notifyLoginFailure("parseResult", "auth_code is empty", 8);
                return;
            }
            try {
                JSONObject payload = new JSONObject();
                payload.put("authCode", authCode);
                notifyLoginSuccess(payload.toString());
            } catch (Exception e) {
                notifyLoginFailure("parseResult", safeMessage(e), 8);
            }
            return;
        }

        int statusCode = parseStatusCode(resultStatus);
        if ("6001".equals(resultStatus)) {
            notifyLoginFailure("cancel", "user cancelled", statusCode);
            return;
        }
        notifyLoginFailure("auth", "alipay auth failed: " + resultStatus, statusCode);
    }

    /**
     * Tries three readings in turn: a JSON object with auth_code, a URI query parameter, and a raw
     * search for auth_code= up to the next '&', URL-decoded. For example,
     * success=true&auth_code=abc&user_id=1 is not JSON and has no '?' query, so the third step
     * yields abc.
     */
    private static String parseAuthCode(String resultJson) {
        if (resultJson == null || resultJson.trim().isEmpty()) {
            return "";
        }
        try {
            JSONObject root = new JSONObject(resultJson);
            String authCode = root.optString("auth_code", "").trim();
            if (!authCode.isEmpty()) {
                return authCode;
            }
        } catch (Exception ignored) {
        }

        try {
            Uri uri = Uri.parse(resultJson);
            String authCode = uri.getQueryParameter("auth_code");
            if (authCode != null && !authCode.trim().isEmpty()) {
                return authCode.trim();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse auth code failed", e);
        }

        String marker = "auth_code=";
        int start = resultJson.indexOf(marker);
        if (start < 0) {
            return "";
        }
        start += marker.length();
        int end = resultJson.indexOf('&', start);
        String raw = end < 0 ? resultJson.substring(start) : resultJson.substring(start, end);
        return Uri.decode(raw).trim();
    }

    private static int parseStatusCode(String resultStatus) {
        try {
            return Integer.parseInt(resultStatus);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Scripts are posted to the Cocos GL thread because notifications arrive from the executor
     * thread and from whichever thread called login or pay.
     */
    private static void evalJs(final String script) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    private static void notifyLoginSuccess(String payloadJson) {
        // The window.AlipaySDKBridge&& guard makes the script do nothing when no handler object
        // exists. quote turns the payload into a single string literal.
        evalJs("window.AlipaySDKBridge&&window.AlipaySDKBridge.onLoginSuccess("
                + JSONObject.quote(payloadJson) + ")");
    }

    private static void notifyLoginFailure(String stage, String message, int statusCode) {
        evalJs("window.AlipaySDKBridge&&window.AlipaySDKBridge.onLoginFailure("
                + JSONObject.quote(stage) + ","
                + JSONObject.quote(message == null ? "" : message) + ","
                + statusCode + ")");
    }

    public static void pay(final String orderId, final String orderInfo) {
        final Activity activity = sActivity;
        // Bad input is reported through onPayResult with an empty status instead of throwing; a
        // null orderId is sent as an empty string.
        if (activity == null || orderId == null || orderId.trim().isEmpty()
                || orderInfo == null || orderInfo.trim().isEmpty()) {
            notifyPayResult(orderId == null ? "" : orderId, "", "invalid params");
            return;
        }
        // The flag is claimed only after validation, so an invalid call never blocks a later
        // payment.
        if (!PAY_PENDING.compareAndSet(false, true)) {
            notifyPayResult(orderId, "", "another alipay payment is pending");
            return;
        }

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    String resultStatus = result == null ? "" : result.get("resultStatus");
                    String resultMemo = result == null ? "" : result.get("memo");
                    String resultText = result == null ? "" : result.get("result");
                    // memo is preferred as the message; the result text is used only when memo is
                    // null.
                    notifyPayResult(orderId, resultStatus,
                            resultMemo == null ? resultText : resultMemo);
                } catch (Throwable t) {
                    notifyPayResult(orderId, "", safeMessage(t));
                } finally {
                    PAY_PENDING.set(false);
                }
            }
        });
    }

    /**
     * The JS side receives the payload as a JSON string it must parse itself. If building the
     * payload fails, the error is only logged and no callback runs.
     */
    private static void notifyPayResult(String orderId, String resultStatus, String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("orderId", orderId == null ? "" : orderId);
            payload.put("resultStatus", resultStatus == null ? "" : resultStatus);
            payload.put("memo", message == null ? "" : message);
            evalJs("window.AlipaySDKBridge&&window.AlipaySDKBridge.onPayResult("
                    + JSONObject.quote(payload.toString()) + ")");
        } catch (Exception e) {
            Log.e(TAG, "notify pay result failed", e);
        }
    }

    private static String safeMessage(Throwable t) {
        String msg = t.getMessage();
        return msg == null ? t.getClass().getSimpleName() : msg;
    }
}
