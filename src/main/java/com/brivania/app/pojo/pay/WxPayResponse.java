/*
 * Gson model of a WeChat pay order: the order fields sit at the top level of the JSON, beside the
 * fields inherited from ResponseResult, and are read only through getters once Gson has filled
 * them.
 */
package com.brivania.app.pojo.pay;

import com.google.gson.annotations.SerializedName;
import com.brivania.app.pojo.ResponseResult;

/**
 * A WeChat pay order, flat next to api_code.
 */
public class WxPayResponse extends ResponseResult {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so the JSON key package is mapped onto this field by name.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
