/*
 * Response extending ResponseResult that carries three String values (count, remain, tax_rate) and
 * three int values (JF_TIXIAN, XNB_TI_MIN, XNB_TI_MAX), each read and written through plain
 * accessors.
 */
package com.brivania.app.pojo.withdraw;

import com.brivania.app.pojo.ResponseResult;

public class WithDrawInfoResponse extends ResponseResult {

    /**
     * The String fields stay null until set, so any numeric use needs a null check and a parse.
     */
    private String count;
    private String remain;
    private String tax_rate;
    /**
     * The int fields default to 0 when never set, which cannot be told apart from an explicit
     * zero.
     */
    private int JF_TIXIAN;

    private int XNB_TI_MIN;
    private int XNB_TI_MAX;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getTax_rate() {
        return tax_rate;
    }

    public void setTax_rate(String tax_rate) {
        this.tax_rate = tax_rate;
    }

    public int getJF_TIXIAN() {
        return JF_TIXIAN;
    }

    public void setJF_TIXIAN(int JF_TIXIAN) {
        this.JF_TIXIAN = JF_TIXIAN;
    }

    public int getXNB_TI_MIN() {
        return XNB_TI_MIN;
    }

    public void setXNB_TI_MIN(int XNB_TI_MIN) {
        this.XNB_TI_MIN = XNB_TI_MIN;
    }

    public int getXNB_TI_MAX() {
        return XNB_TI_MAX;
    }

    public void setXNB_TI_MAX(int XNB_TI_MAX) {
        this.XNB_TI_MAX = XNB_TI_MAX;
    }
}
