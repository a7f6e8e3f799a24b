/*
 * Holds one payment order as fourteen String fields that this class lets callers set but never
 * read back, so the values leave it only through something that reads fields directly, such as a
 * reflective JSON serialiser that uses each field name as a key. MobileSecurePayer.pay reads a
 * no_order key from its JSON content, matching the field of that name here.
 */
package com.brivania.app.util.ll;

/** LianLian pay order, serialised to JSON by gson for MobileSecurePayer.pay; fields keep the SDK's names. */
public class PayOrder {
    /**
     * The underscored names stay as they are; if the order is serialised by field name, renaming a
     * field changes the key it produces.
     */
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
    private String sign;

    public void setApp_request(String app_request) {
        this.app_request = app_request;
    }

    public void setBusi_partner(String busi_partner) {
        this.busi_partner = busi_partner;
    }

    public void setDt_order(String dt_order) {
        this.dt_order = dt_order;
    }

    public void setNo_order(String no_order) {
        this.no_order = no_order;
    }

    public void setInfo_order(String info_order) {
        this.info_order = info_order;
    }

    public void setName_goods(String name_goods) {
        this.name_goods = name_goods;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setValid_order(String valid_order) {
        this.valid_order = valid_order;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * No setter validates or formats its value, so amounts and dates must already be the exact
     * strings to send, and any field never set stays null.
     */
    public void setMoney_order(String money_order) {
        this.money_order = money_order;
    }

    public void setRisk_item(String risk_item) {
        this.risk_item = risk_item;
    }

    public void setOid_partner(String oid_partner) {
        this.oid_partner = oid_partner;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
