/*
 * Carries the fields of a LianLian pay order as strings with getters only. Every value stays text,
 * money_order included, so a caller that needs a number must parse it. sign and sign_type arrive
 * with the other fields, and nothing here checks or builds them.
 */
package com.brivania.app.pojo.pay;

import com.brivania.app.pojo.ResponseResult;

/**
 * A LianLian pay order, flat next to api_code.
 */
public class LLPayResponse extends ResponseResult {

    private String app_request;
    private String busi_partner;
    private String dt_order;
    private String no_order;
    private String info_order;
    private String name_goods;
    private String notify_url;
    private String sign_type;
    private String valid_order;
    private String user_id;
    private String money_order;
    private String risk_item;
    private String oid_partner;
    /**
     * No field in this class is ever given a value by its own code, so a key missing from the
     * answer reads as null from its getter.
     */
    private String sign;

    public String getApp_request() {
        return app_request;
    }

    public String getBusi_partner() {
        return busi_partner;
    }

    public String getDt_order() {
        return dt_order;
    }

    public String getNo_order() {
        return no_order;
    }

    public String getInfo_order() {
        return info_order;
    }

    public String getName_goods() {
        return name_goods;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getValid_order() {
        return valid_order;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMoney_order() {
        return money_order;
    }

    public String getRisk_item() {
        return risk_item;
    }

    public String getOid_partner() {
        return oid_partner;
    }

    public String getSign() {
        return sign;
    }
}
