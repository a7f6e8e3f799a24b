/* Stand-in for Umeng social's platform enum (Umeng share 6.x, not served by any registry). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
