/*
 * onCreate runs super.onCreate, then records this instance for static lookup through
 * getAppActivity, then initialises the WeChat and Alipay bridges in that order.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private static AppActivity sAppActivity;

    public static Activity getAppActivity() {
        return sAppActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAppActivity = this;
        WeChatSDKBridge.init(this);
        AlipaySDKBridge.init(this);
    }
}
