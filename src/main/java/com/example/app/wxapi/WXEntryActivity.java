/*
 * This activity has no screen of its own. Both onCreate, on a fresh start, and onNewIntent, when
 * the instance is reused, pass the delivered intent to WeChatSDKBridge.handleIntent with this as
 * the IWXAPIEventHandler. Its onReq and onResp forward to the bridge's static handlers.
 */
package com.example.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.WeChatSDKBridge;

/**
 * WeChat starts this activity with its login answer; it hands the answer to WeChatSDKBridge and
 * finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatSDKBridge.handleIntent(this, getIntent(), this);
        // The activity finishes right after the answer is handled, so it never stays on top of the
        // game; the tests check isFinishing.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest answer once a reused instance is handed
        // a new intent.
        setIntent(intent);
        WeChatSDKBridge.handleIntent(this, intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        WeChatSDKBridge.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatSDKBridge.onResp(resp);
    }
}
