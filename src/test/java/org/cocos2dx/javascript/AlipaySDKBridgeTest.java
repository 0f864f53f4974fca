/*
 * These tests drive AlipaySDKBridge login and pay with AuthTask and PayTask answers set per test,
 * and check the scripts sent to JavaScript. setUp starts the app and agrees to the privacy dialog.
 * The bridge answers from a worker thread, so results are read with TestApp.awaitJs. tearDown
 * clears the canned answers so the default cancelled answer is back for the next test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlipaySDKBridgeTest {
    /**
     * The bridge builds its callback scripts from these prefixes; each call appends JSON-quoted
     * arguments and a closing parenthesis.
     */
    private static final String SUCCESS = "window.AlipaySDKBridge&&window.AlipaySDKBridge.onLoginSuccess(";
    private static final String FAILURE = "window.AlipaySDKBridge&&window.AlipaySDKBridge.onLoginFailure(";

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        TestApp.resetBridges();
        app = TestApp.start();
        TestApp.agree();
    }

    @After
    public void tearDown() {
        AuthTask.setAnswer(null);
        PayTask.setAnswer(null);
    }

    private static Map<String, String> answer(String status, String result, String memo) {
        return memo == null ? Map.of("resultStatus", status, "result", result)
                : Map.of("resultStatus", status, "result", result, "memo", memo);
    }

    @Test
    public void loginTakesAuthCodeFromJsonOrQueryString() throws Exception {
        // authCode comes from auth_code in a JSON result, or from a query-string result whose
        // value is URL-decoded: ab%20c becomes ab c.
        AuthTask.setAnswer(answer("9000", "{\"auth_code\":\"code-json\"}", null));
        AlipaySDKBridge.login("app_id=2021&scope=auth_user");
        // Waiting here also waits for the busy flag to clear, so the second login starts only
        // after the first has finished.
        TestApp.awaitJs(1);
        AuthTask.setAnswer(answer("9000", "success=true&auth_code=ab%20c&x=1", null));
        AlipaySDKBridge.login("app_id=2021&scope=auth_user");

        assertEquals(List.of(SUCCESS + "\"{\\\"authCode\\\":\\\"code-json\\\"}\")",
                SUCCESS + "\"{\\\"authCode\\\":\\\"ab c\\\"}\")"), TestApp.awaitJs(2));
    }

    @Test
    public void loginFailuresCarryStageAndCode() throws Exception {
        // With no answer set, AuthTask gives 6001, reported as stage cancel with code 6001.
        AlipaySDKBridge.login("app_id=2021");
        TestApp.awaitJs(1);
        // Status 9000 with no auth_code in the result gives stage parseResult, code 8.
        AuthTask.setAnswer(answer("9000", "success=true", null));
        AlipaySDKBridge.login("app_id=2021");
        TestApp.awaitJs(2);
        // Any other status, here 4000, gives stage auth, with the status in the message and as the
        // code.
        AuthTask.setAnswer(answer("4000", "", null));
        AlipaySDKBridge.login("app_id=2021");

        assertEquals(List.of(FAILURE + "\"cancel\",\"user cancelled\",6001)",
                FAILURE + "\"parseResult\",\"auth_code is empty\",8)",
                FAILURE + "\"auth\",\"alipay auth failed: 4000\",4000)"), TestApp.awaitJs(3));
    }

    @Test
    public void emptyAuthInfoFailsBeforeConsent() {
        // Clearing the prefs drops the consent given in setUp. A blank authInfo is still rejected
        // at once, with stage config and code 2, and no new dialog opens; the latest dialog is
        // still the one dismissed in setUp.
        app.getSharedPreferences("official_channel_privacy", Context.MODE_PRIVATE).edit().clear().commit();
        AlipaySDKBridge.login(" ");

        assertEquals(List.of(FAILURE + "\"config\",\"authInfo is empty\",2)"), TestApp.js());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payResultReachesJsWithMemoPreferred() throws Exception {
        // memo is reported when present; in the second call there is no memo, so the result
        // string, processing, fills it.
        PayTask.setAnswer(answer("9000", "{\"trade_no\":\"t1\"}", "paid"));
        AlipaySDKBridge.pay("order-1", "app_id=2021&biz_content=x");
        TestApp.awaitJs(1);
        PayTask.setAnswer(answer("8000", "processing", null));
        AlipaySDKBridge.pay("order-2", "app_id=2021&biz_content=x");

        assertEquals(List.of(
                "window.AlipaySDKBridge&&window.AlipaySDKBridge.onPayResult(\"{\\\"orderId\\\":\\\"order-1\\\","
                        + "\\\"resultStatus\\\":\\\"9000\\\",\\\"memo\\\":\\\"paid\\\"}\")",
                "window.AlipaySDKBridge&&window.AlipaySDKBridge.onPayResult(\"{\\\"orderId\\\":\\\"order-2\\\","
                        + "\\\"resultStatus\\\":\\\"8000\\\",\\\"memo\\\":\\\"processing\\\"}\")"), TestApp.awaitJs(2));
    }

    @Test
    public void payWithoutOrderIdIsInvalid() {
        // A null orderId is answered synchronously, so js is read without waiting, with empty
        // orderId and resultStatus and the memo invalid params.
        AlipaySDKBridge.pay(null, "app_id=2021");

        assertEquals(List.of("window.AlipaySDKBridge&&window.AlipaySDKBridge.onPayResult(\"{\\\"orderId\\\":\\\"\\\","
                + "\\\"resultStatus\\\":\\\"\\\",\\\"memo\\\":\\\"invalid params\\\"}\")"), TestApp.js());
    }
}
