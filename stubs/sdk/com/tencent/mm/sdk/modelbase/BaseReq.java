/* Stand-in for the old WeChat SDK's request base (com.tencent.mm.sdk, not served by any registry). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Whether the request carries what WeChat needs to act on it. */
    public abstract boolean checkArgs();
}
