/*
 * Connects game script to WeChat Open SDK login and payment. init stores the activity and resolves
 * the app id from manifest meta-data or a string resource. It creates the API unless the id looks
 * like a placeholder, then asks for privacy consent with no callbacks. login and pay wrap their
 * SDK calls in PrivacyConsentHelper.ensureThen, so no request is sent before consent. onResp
 * routes SDK responses by type, and every outcome reaches script as a call on
 * window.WeChatSDKBridge evaluated on the GL thread. Shared static state holds the activity, the
 * API, the app id and the order id of the single payment allowed in flight.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * 官方渠道：微信登录 + 微信支付。
 * 登录/支付开始前弹出「隐私协议」，统一由 {@link PrivacyConsentHelper} 管理。
 */
public class WeChatSDKBridge {

    private static final String TAG = "WeChatSDKBridge";
    /**
     * Consent is stored under this prefs name, so every ensureThen call here shares one consent
     * flag and one pending queue.
     */
    private static final String PREFS_NAME = "official_channel_privacy";
    private static final String META_APP_ID = "com.tencent.mm.APP_ID";
    /**
     * Sent as the auth request's state and echoed back in the response passed to onLoginSuccess.
     */
    private static final String AUTH_STATE = "game_mj_android_login";

    private static Activity sActivity;
    private static IWXAPI sApi;
    /**
     * Empty means not yet resolved; ensureApi resolves it again while it stays empty.
     */
    private static String sAppId = "";
    /**
     * Empty means no payment is in flight. It is set just before sendReq and cleared on send
     * failure, on an exception or on any payment response.
     */
    private static String sPendingPayOrderId = "";

    public static void init(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "init activity is null");
            return;
        }
        sActivity = activity;
        sAppId = getAppId(activity);
        Log.i(TAG, "init package=" + activity.getPackageName() + " appId=" + sAppId);
        // Without a real app id no API is created; later login and pay report that the API is not
        // ready.
        if (isPlaceholder(sAppId)) {
            Log.w(TAG, "wechat appId not configured");
        } else {
            ensureApi(activity);
        }
        // Null callbacks make this a consent prompt at start-up only.
        PrivacyConsentHelper.ensureThen(activity, PREFS_NAME, "official", null, null);
    }

    public static boolean isDevEnvironment() {
        if (sActivity == null) {
            return false;
        }
        int id = sActivity.getResources().getIdentifier("dev_env", "bool", sActivity.getPackageName());
        // A missing dev_env bool resource, or no activity, means false.
        return id != 0 && sActivity.getResources().getBoolean(id);
    }

    public static void login() {
        final Activity activity = sActivity;
        if (activity == null) {
            // Numeric codes 1 to 6 tell script which local stage failed. Cancel and auth failures
            // pass the SDK's errCode instead.
            notifyLoginFailure("init", "activity is null", 1);
            return;
        }
        PrivacyConsentHelper.ensureThen(activity, PREFS_NAME, "official", null, new Runnable() {
            @Override
            public void run() {
                doLogin(activity);
            }
        });
    }

    public static void pay(String orderJson) {
        final Activity activity = sActivity;
        if (activity == null) {
            notifyPayResult("", -1, "activity is null");
            return;
        }
        final JSONObject payload;
        try {
            // A null payload becomes an empty object, which then fails the orderId check.
            payload = new JSONObject(orderJson == null ? "{}" : orderJson);
        } catch (Exception ex) {
            notifyPayResult("", -1, "invalid pay payload");
            return;
        }
        // Validation happens before the consent prompt, so a bad payload fails without showing a
        // dialog.
        final String orderId = payload.optString("orderId", "").trim();
        if (orderId.isEmpty()) {
            notifyPayResult("", -1, "orderId is empty");
            return;
        }
        PrivacyConsentHelper.ensureThen(activity, PREFS_NAME, "official", null, new Runnable() {
            @Override
            public void run() {
                doPay(activity, payload, orderId);
            }
        });
    }

    public static void handleIntent(Context context, Intent intent, IWXAPIEventHandler handler) {
        // When no API exists yet, it is created from this context, and an Activity context also
        // replaces sActivity.
        if (sApi == null && context != null) {
            if (context instanceof Activity) {
                sActivity = (Activity) context;
            }
            ensureApi(context);
        }
        if (sApi == null || intent == null || handler == null) {
            Log.e(TAG, "handleIntent skipped");
            return;
        }
        sApi.handleIntent(intent, handler);
    }

    public static void onResp(BaseResp resp) {
        if (resp == null) {
            notifyLoginFailure("auth", "resp is null", -1);
            return;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            onAuthResp((SendAuth.Resp) resp);
            return;
        }
        // Payment responses are dispatched only when the object really is a PayResp; any other
        // type is logged and ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WECHAT && resp instanceof PayResp) {
            onPayResp((PayResp) resp);
            return;
        }
        Log.i(TAG, "ignore response type=" + resp.getType());
    }

    public static void onReq(BaseReq req) {
        Log.i(TAG, "onReq type=" + (req == null ? -1 : req.getType()));
    }

    private static void doLogin(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ensureApi(activity);
                    if (sApi == null) {
                        notifyLoginFailure("init", "wechat api not ready, check appId", 2);
                        return;
                    }
                    if (!sApi.isWXAppInstalled()) {
                        notifyLoginFailure("install", "WeChat not installed", 3);
                        return;
                    }
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AUTH_STATE;
                    // sendReq returning false means the request never left the app; it reports
                    // code 4.
                    if (!sApi.sendReq(req)) {
                        notifyLoginFailure("sendReq", "sendReq failed, check package/signature", 4);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "login failed", t);
                    notifyLoginFailure("login", safeMessage(t), 6);
                }
            }
        });
    }

    private static void doPay(final Activity activity, final JSONObject payload, final String orderId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ensureApi(activity);
                    if (sApi == null) {
                        notifyPayResult(orderId, -1, "wechat api not ready, check appId");
                        return;
                    }
                    if (!sApi.isWXAppInstalled()) {
                        notifyPayResult(orderId, -1, "WeChat not installed");
                        return;
                    }
                    // Only one payment at a time. A second request is rejected rather than queued,
                    // and the pending order is left untouched.
                    if (!sPendingPayOrderId.isEmpty()) {
                        notifyPayResult(orderId, -1, "another wechat payment is pending");
                        return;
                    }
                    PayReq req = buildPayReq(payload, orderId);
                    // buildPayReq falls back to sAppId when the payload has no appId, so only a
                    // differing explicit appId fails here.
                    if (!sAppId.equals(req.appId)) {
                        notifyPayResult(orderId, -1, "wechat appId mismatch");
                        return;
                    }
                    if (!req.checkArgs()) {
                        notifyPayResult(orderId, -1, "invalid wechat pay params");
                        return;
                    }
                    // Set before sending so onPayResp can fall back to it when the response
                    // carries no extData.
                    sPendingPayOrderId = orderId;
                    if (!sApi.sendReq(req)) {
                        sPendingPayOrderId = "";
                        notifyPayResult(orderId, -1, "sendReq failed, check package/signature");
                    }
                } catch (Throwable t) {
                    sPendingPayOrderId = "";
                    Log.e(TAG, "pay failed", t);
                    notifyPayResult(orderId, -1, safeMessage(t));
                }
            }
        });
    }

    private static void ensureApi(Context context) {
        // Runs at most one successful setup. While the app id is a placeholder sApi stays null,
        // and each call retries.
        if (sApi != null || context == null) {
            return;
        }
        if (sAppId.isEmpty()) {
            sAppId = getAppId(context);
        }
        if (isPlaceholder(sAppId)) {
            return;
        }
        sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), sAppId, true);
        sApi.registerApp(sAppId);
    }

    private static PayReq buildPayReq(JSONObject payload, String orderId) {
        PayReq req = new PayReq();
        req.appId = firstNonEmpty(payload.optString("appId", ""), sAppId);
        req.partnerId = payload.optString("partnerId", "").trim();
        req.prepayId = payload.optString("prepayId", "").trim();
        req.packageValue = payload.optString("package", "").trim();
        req.nonceStr = payload.optString("nonceStr", "").trim();
        req.timeStamp = payload.optString("timeStamp", "").trim();
        req.sign = payload.optString("sign", "").trim();
        // Carries the order id through the SDK so the response can name its order.
        req.extData = orderId;
        return req;
    }

    private static void onAuthResp(SendAuth.Resp resp) {
        // On success, code and state are passed as a JSON string; empty strings replace nulls.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            try {
                JSONObject data = new JSONObject();
                data.put("code", resp.code == null ? "" : resp.code);
                data.put("state", resp.state == null ? "" : resp.state);
                notifyLoginSuccess(data.toString());
            } catch (Exception ex) {
                notifyLoginFailure("parseResult", safeMessage(ex), 5);
            }
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            notifyLoginFailure("cancel", "user cancelled", resp.errCode);
            return;
        }
        notifyLoginFailure("auth", resp.errStr == null ? "wechat auth failed" : resp.errStr, resp.errCode);
    }

    private static void onPayResp(PayResp resp) {
        String orderId = sPendingPayOrderId;
        // A non-blank extData wins over the stored id. The pending id is cleared in every case,
        // which allows the next payment.
        if (resp.extData != null && !resp.extData.trim().isEmpty()) {
            orderId = resp.extData.trim();
        }
        sPendingPayOrderId = "";
        notifyPayResult(orderId, resp.errCode, resp.errStr == null ? "" : resp.errStr);
    }

    private static void notifyLoginSuccess(String dataJson) {
        // JSONObject.quote turns the JSON into a quoted, escaped script string, so script receives
        // text it must parse. The && guard skips the call when the script object is undefined.
        evalJs("window.WeChatSDKBridge&&window.WeChatSDKBridge.onLoginSuccess("
            + JSONObject.quote(dataJson) + ")");
    }

    private static void notifyLoginFailure(String stage, String reason, int code) {
        evalJs("window.WeChatSDKBridge&&window.WeChatSDKBridge.onLoginFailure("
            + JSONObject.quote(stage) + ","
            + JSONObject.quote(reason == null ? "" : reason) + ","
            + code + ")");
    }

    private static void notifyPayResult(String orderId, int errCode, String errStr) {
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", orderId == null ? "" : orderId);
            data.put("errCode", errCode);
            data.put("errStr", errStr == null ? "" : errStr);
            evalJs("window.WeChatSDKBridge&&window.WeChatSDKBridge.onPayResult("
                + JSONObject.quote(data.toString()) + ")");
        } catch (Exception ex) {
            Log.e(TAG, "notifyPayResult failed", ex);
        }
    }

    private static void evalJs(final String script) {
        // Script evaluation is posted to the GL thread; results from UI or SDK threads never call
        // the script engine directly.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    private static String getAppId(Context context) {
        // Manifest meta-data wins and is trimmed. A non-string meta-data value is converted with
        // String.valueOf.
        String metaAppId = readMeta(context, META_APP_ID);
        if (metaAppId != null && !metaAppId.trim().isEmpty()) {
            return metaAppId.trim();
        }
        int id = context.getResources().getIdentifier("wechat_app_id", "string", context.getPackageName());
        if (id == 0) {
            // No meta-data and no string resource gives "", which isPlaceholder treats as
            // unconfigured.
            return "";
        }
        return context.getString(id).trim();
    }

    private static String readMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                Object value = info.metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception ex) {
            Log.e(TAG, "read meta failed: " + key, ex);
        }
        return null;
    }

    private static boolean isPlaceholder(String value) {
        if (value == null) {
            return true;
        }
        // Null, blank or marker-containing values count as unconfigured. For example,
        // "your_app_id" upper-cases to contain YOUR_ and returns true.
        String upper = value.trim().toUpperCase();
        return upper.isEmpty()
            || upper.contains("PLACEHOLDER")
            || upper.contains("YOUR_")
            || upper.contains("请填写");
    }

    private static String firstNonEmpty(String first, String fallback) {
        // For example, " abc " gives "abc", while null, "" or "  " gives the fallback unchanged.
        return first == null || first.trim().isEmpty() ? fallback : first.trim();
    }

    private static String safeMessage(Throwable throwable) {
        // A throwable with no message reports its simple class name, such as NullPointerException.
        return throwable.getMessage() == null ? throwable.getClass().getSimpleName() : throwable.getMessage();
    }
}
