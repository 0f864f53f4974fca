/*
 * These tests exercise WeChatSDKBridge through its whole loop: set the app id and install state,
 * start the app, call login or pay, and agree to privacy. They then inspect the intent sent to
 * WeChat and answer by starting WXEntryActivity or WXPayEntryActivity with result extras. Login
 * failures carry a stage, a message and a code; pay results carry the order id, errCode and
 * errStr.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.app.wxapi.WXEntryActivity;
import com.example.app.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatSDKBridgeTest {
    /**
     * This app id is written into the manifest metadata before start, and requests to WeChat carry
     * it.
     */
    private static final String APP_ID = "wx0123456789abcdef";
    private static final String LOGIN = "window.WeChatSDKBridge&&window.WeChatSDKBridge.onLoginFailure(";
    private static final String PAY = "window.WeChatSDKBridge&&window.WeChatSDKBridge.onPayResult(";

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestApp.resetBridges();
    }

    /**
     * App id and install state are arranged before start because start runs the bridge's init.
     */
    private void startConfigured(boolean wechatInstalled) {
        TestApp.setWeChatAppId(APP_ID);
        if (wechatInstalled) {
            TestApp.installWeChat();
        }
        app = TestApp.start();
    }

    /** What the app sent to WeChat, or null. */
    private Intent sentToWeChat() {
        // Each call consumes one started intent, giving null when none remain.
        return shadowOf(app.getApplication()).getNextStartedActivity();
    }

    /** WeChat answers by starting the wxapi activity with its result. */
    private Activity answer(Class<? extends Activity> entry, Intent extras) {
        // Robolectric runs the entry activity's onCreate, which hands this intent to the bridge.
        Intent intent = new Intent(app, entry).putExtras(extras);
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private static String payResult(String orderId, int errCode, String errStr) {
        return PAY + "\"{\\\"orderId\\\":\\\"" + orderId + "\\\",\\\"errCode\\\":" + errCode
                + ",\\\"errStr\\\":\\\"" + errStr + "\\\"}\")";
    }

    /**
     * appIdField is either empty or an appId entry with a trailing comma, spliced in before
     * partnerId.
     */
    private static String order(String orderId, String appIdField) {
        return "{\"orderId\":\"" + orderId + "\"," + appIdField + "\"partnerId\":\"p1\",\"prepayId\":\"wx_prepay\","
                + "\"package\":\"Sign=WXPay\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"s1\"}";
    }

    @Test
    public void loginAnsweredThroughWXEntryActivityReachesJs() {
        startConfigured(true);
        WeChatSDKBridge.login();
        // login is called before consent, and the request to WeChat goes out only once agree is
        // clicked.
        TestApp.agree();

        Intent request = sentToWeChat();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals(APP_ID, request.getStringExtra("appId"));
        // The answer echoes the request's type and state; the success script carries the code and
        // that state.
        Activity entry = answer(WXEntryActivity.class, new Intent().putExtra("type", request.getIntExtra("type", 0))
                .putExtra("errCode", 0).putExtra("code", "auth-code-1").putExtra("state", request.getStringExtra("state")));

        assertEquals(List.of("window.WeChatSDKBridge&&window.WeChatSDKBridge.onLoginSuccess("
                + "\"{\\\"code\\\":\\\"auth-code-1\\\",\\\"state\\\":\\\"game_mj_android_login\\\"}\")"), TestApp.js());
        // The entry activity finishes itself after handing on the answer.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginFailuresCarryStageAndCode() {
        startConfigured(true);
        TestApp.agree();
        WeChatSDKBridge.login();
        // Type 1 answers a login: errCode -2 is reported as cancel, and -4 as auth with the given
        // errStr as message.
        answer(WXEntryActivity.class, new Intent().putExtra("type", 1).putExtra("errCode", -2));
        answer(WXEntryActivity.class, new Intent().putExtra("type", 1).putExtra("errCode", -4).putExtra("errStr", "denied"));

        assertEquals(List.of(LOGIN + "\"cancel\",\"user cancelled\",-2)", LOGIN + "\"auth\",\"denied\",-4)"), TestApp.js());
    }

    @Test
    public void loginWithoutWeChatInstalledFails() {
        startConfigured(false);
        WeChatSDKBridge.login();
        TestApp.agree();

        // Without WeChat, login fails at stage install with code 3, and nothing is sent.
        assertEquals(List.of(LOGIN + "\"install\",\"WeChat not installed\",3)"), TestApp.js());
        assertNull(sentToWeChat());
    }

    @Test
    public void shippedPlaceholderAppIdIsNotReady() {
        TestApp.installWeChat();
        app = TestApp.start();
        WeChatSDKBridge.login();
        TestApp.agree();

        assertEquals(List.of(LOGIN + "\"init\",\"wechat api not ready, check appId\",2)"), TestApp.js());
        assertNull(sentToWeChat());
    }

    @Test
    public void payAnsweredThroughWXPayEntryActivityReachesJs() {
        startConfigured(true);
        // The order id travels out as extData and comes back in the answer, which names the order
        // in the result.
        WeChatSDKBridge.pay(order("order-1", ""));
        TestApp.agree();

        Intent request = sentToWeChat();
        assertEquals("wx_prepay", request.getStringExtra("prepayId"));
        answer(WXPayEntryActivity.class, new Intent().putExtra("type", request.getIntExtra("type", 0))
                .putExtra("errCode", 0).putExtra("extData", request.getStringExtra("extData")));

        assertEquals(List.of(payResult("order-1", 0, "")), TestApp.js());
    }

    @Test
    public void badPayloadFailsBeforeConsent() {
        startConfigured(true);
        // Malformed JSON and a blank orderId are each rejected at once with errCode -1, ahead of
        // consent.
        WeChatSDKBridge.pay("not json");
        WeChatSDKBridge.pay("{\"orderId\":\" \"}");
        TestApp.agree();

        assertEquals(List.of(payResult("", -1, "invalid pay payload"), payResult("", -1, "orderId is empty")), TestApp.js());
        assertNull(sentToWeChat());
    }

    @Test
    public void payForAnotherAppIdIsRefused() {
        startConfigured(true);
        TestApp.agree();
        // An appId in the order that differs from the configured one is refused with errCode -1,
        // and nothing is sent.
        WeChatSDKBridge.pay(order("order-2", "\"appId\":\"wx_other\","));

        assertEquals(List.of(payResult("order-2", -1, "wechat appId mismatch")), TestApp.js());
        assertNull(sentToWeChat());
    }

    @Test
    public void secondPayWaitsForTheFirstAnswer() {
        startConfigured(true);
        TestApp.agree();
        WeChatSDKBridge.pay(order("order-3", ""));
        WeChatSDKBridge.pay(order("order-4", ""));
        // While order-3 waits for WeChat, order-4 is refused; this type 5 pay answer with -2
        // settles order-3, so order-5 may go out.
        answer(WXPayEntryActivity.class, new Intent().putExtra("type", 5).putExtra("errCode", -2));
        WeChatSDKBridge.pay(order("order-5", ""));

        assertEquals(List.of(payResult("order-4", -1, "another wechat payment is pending"), payResult("order-3", -2, "")),
                TestApp.js());
        // The newest request comes first.
        assertEquals("order-5", sentToWeChat().getStringExtra("extData"));
        assertEquals("order-3", sentToWeChat().getStringExtra("extData"));
        assertNull(sentToWeChat());
    }
}
