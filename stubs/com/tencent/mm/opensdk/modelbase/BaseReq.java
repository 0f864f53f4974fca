/*
 * Stand-in for the WeChat Open SDK (the served AAR needs the signature-checked WeChat app and
 * WeChat's servers). Only the members that WeChatSDKBridge and the wxapi activities call.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public abstract int getType();

    public abstract boolean checkArgs();

    /** What the request carries to WeChat, as plain extras of this stand-in's own. */
    public abstract void toBundle(Bundle bundle);
}
