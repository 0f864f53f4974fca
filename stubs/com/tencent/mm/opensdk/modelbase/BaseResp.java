/*
 * Stand-in for the WeChat Open SDK (the served AAR needs the signature-checked WeChat app and
 * WeChat's servers). Only the members that WeChatSDKBridge and the wxapi activities call.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
