/*
 * Stand-in for the WeChat Open SDK (the served AAR needs the signature-checked WeChat app and
 * WeChat's servers). Only the members that WeChatSDKBridge and the wxapi activities call.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WECHAT = 5;

    private ConstantsAPI() {
    }
}
