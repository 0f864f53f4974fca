/*
 * Stand-in for the Alipay SDK's AuthTask (the served AAR needs the Alipay app or Alipay's servers).
 * It answers that the user cancelled (resultStatus 6001): nobody is signed in. Only a test's own
 * call to setAnswer gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> sAnswer;

    public AuthTask(Activity activity) {
    }

    /** For tests: the answer authV2 gives from now on; null brings back the cancelled answer. */
    public static void setAnswer(Map<String, String> answer) {
        sAnswer = answer;
    }

    /**
     * authInfo and showLoading are ignored here, unlike Alipay's authV2, which sends authInfo to
     * Alipay.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return sAnswer != null ? new HashMap<>(sAnswer) : PayTask.cancelled();
    }
}
