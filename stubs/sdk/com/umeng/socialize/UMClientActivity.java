/*
 * Stand-in for the platform clients UMShareAPI opens (WeChat, QQ, Weibo's web sign-in): it takes the share
 * (logged) or signs in with this device's stand-in account of that platform (an id stable per platform and
 * device, a name, no avatar), then returns RESULT_OK at once. Needs a manifest entry.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.UUID;

public class UMClientActivity extends Activity {
    static final String PLATFORM = "platform", SHARE = "share", PROFILE = "profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SHARE_MEDIA platform = SHARE_MEDIA.valueOf(getIntent().getStringExtra(PLATFORM));
        String share = getIntent().getStringExtra(SHARE);
        Intent result = new Intent();
        if (share != null) {
            Log.d("UMClient", "shared to " + platform + ": " + share);
        } else {
            result.putExtra(PROFILE, account(platform));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private HashMap<String, String> account(SHARE_MEDIA platform) {
        SharedPreferences sp = getSharedPreferences("umeng_client", MODE_PRIVATE);
        String device = sp.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            sp.edit().putString("device", device).apply();
        }
        String id = hex(platform + device);
        HashMap<String, String> m = new HashMap<>();
        m.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", id);
        if (platform == SHARE_MEDIA.WEIXIN) {
            m.put("unionid", hex("union" + device));
        }
        String label = platform == SHARE_MEDIA.SINA ? "微博用户" : platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户";
        m.put("screen_name", label + id.substring(0, 4));
        m.put("gender", platform == SHARE_MEDIA.QQ ? "男" : platform == SHARE_MEDIA.SINA ? "m" : "1");
        m.put("profile_image_url", "");
        m.put("access_token", hex(UUID.randomUUID().toString()));
        Log.d("UMClient", "signed in to " + platform + " as " + m);
        return m;
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
