/*
 * Stand-in for the WeChat Open SDK (the served AAR needs the signature-checked WeChat app and
 * WeChat's servers). Only the members that WeChatSDKBridge and the wxapi activities call.
 *
 * A request goes to the WeChat package (com.tencent.mm) as an intent with plain extras: "type",
 * "appId" and the request's own fields. WeChat's answer comes back to <package>.wxapi.WXEntryActivity
 * (or WXPayEntryActivity) with the extras "type", "errCode", "errStr", "code", "state" and
 * "extData"; handleIntent turns them into the response. Nothing here makes a login or payment
 * succeed: only such an answer intent carries a result.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ACTION_REQUEST = "com.tencent.mm.opensdk.REQUEST";

    private WXAPIFactory() {
    }

    /**
     * The checkSignature flag is ignored; with true the SDK verifies WeChat's signing certificate
     * before using it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true and only stores the id, whereas the SDK registers the app with WeChat
            // and can return false.
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || !isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            extras.putInt("type", req.getType());
            extras.putString("appId", appId);
            Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Accepts any intent carrying these extras, whereas the SDK first checks that the
            // intent came from WeChat.
            BaseResp resp;
            int type = intent.getIntExtra("type", 0);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                auth.state = intent.getStringExtra("state");
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_PAY_BY_WECHAT) {
                PayResp pay = new PayResp();
                pay.extData = intent.getStringExtra("extData");
                resp = pay;
            } else {
                return false;
            }
            // An answer without an error code is not taken as success.
            resp.errCode = intent.getIntExtra("errCode", -1);
            resp.errStr = intent.getStringExtra("errStr");
            handler.onResp(resp);
            return true;
        }
    }
}
