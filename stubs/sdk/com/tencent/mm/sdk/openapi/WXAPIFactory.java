/*
 * Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk, not served by any registry). The WeChat
 * client it talks to takes requests from a registered app and never pays: every pay request ends unpaid
 * (errCode -2, cancelled), which is logged, as the app has no WXPayEntryActivity to receive it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String mRegistered;

            @Override
            public boolean registerApp(String id) {
                mRegistered = id;
                return id != null && id.equals(appId);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (mRegistered == null || !req.checkArgs()) {
                    Log.w("WXAPI", "request refused: app not registered or arguments missing");
                    return false;
                }
                Log.d("WXAPI", req.getClass().getSimpleName() + " for " + mRegistered + " ended unpaid: errCode -2 (cancelled)");
                return true;
            }
        };
    }
}
