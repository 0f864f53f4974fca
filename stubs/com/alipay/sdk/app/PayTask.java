/*
 * Stand-in for the Alipay SDK's PayTask (the served AAR needs the Alipay app or Alipay's servers).
 * It answers that the user cancelled (resultStatus 6001): nothing is paid. Only a test's own call
 * to setAnswer gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> sAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests: the answer payV2 gives from now on; null brings back the cancelled answer. */
    public static void setAnswer(Map<String, String> answer) {
        sAnswer = answer;
    }

    /**
     * orderInfo and showLoading are ignored here, unlike Alipay's payV2, which submits orderInfo
     * to Alipay and waits for its answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return sAnswer != null ? new HashMap<>(sAnswer) : cancelled();
    }

    static Map<String, String> cancelled() {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled");
        return result;
    }
}
