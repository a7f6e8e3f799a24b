package com.brivania.app.util.ll;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import library.mlibrary.util.log.LogDebug;

/** LianLian pay client: no LianLian pay service is on the device, so every order ends unpaid (cancelled) and the answer goes to the caller's Handler. */
public class MobileSecurePayer {
    private static final String TAG = "MobileSecurePayer";
    private static final String RET_CODE_CANCEL = "9999";

    /** Answers {"ret_code","ret_msg"} as a String in a message with the given what; returns whether the order was paid. */
    public boolean pay(String content, Handler callback, int what, Activity activity, boolean isTestServer) {
        // If content is not JSON, ret stays empty and the Handler receives "{}".
        JSONObject ret = new JSONObject();
        try {
            String noOrder = new JSONObject(content).optString("no_order");
            LogDebug.d(TAG, "order " + noOrder + (isTestServer ? " (test server)" : "") + " ended unpaid: cancelled");
            ret.put("ret_code", RET_CODE_CANCEL);
            ret.put("ret_msg", "用户取消支付");
        } catch (JSONException e) {
            LogDebug.e(e);
        }
        // Posted through the Handler, so the answer arrives after pay has returned.
        callback.sendMessage(callback.obtainMessage(what, ret.toString()));
        return Constant.RET_CODE_SUCCESS.equals(ret.optString("ret_code"));
    }
}
