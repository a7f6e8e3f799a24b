/*
 * Serializable bean holding four configuration values. Each is preset to a default that stays in
 * force until its setter is called. The getters do no checks or conversion, so a null passed to a
 * setter comes back as null.
 */
package com.brivania.app.entity;

import java.io.Serializable;

public class ConfigInfo implements Serializable {

    private double RMB_XNB = 10.0;
    private String BALANCE_NAME = "金币";
    private String POINT_NAME = "星星";
    private String PHONE_NUMBER = "10010";

    public double getRMB_XNB() {
        return RMB_XNB;
    }

    public void setRMB_XNB(double RMB_XNB) {
        this.RMB_XNB = RMB_XNB;
    }

    public String getBALANCE_NAME() {
        return BALANCE_NAME;
    }

    public void setBALANCE_NAME(String BALANCE_NAME) {
        this.BALANCE_NAME = BALANCE_NAME;
    }

    public String getPOINT_NAME() {
        return POINT_NAME;
    }

    public void setPOINT_NAME(String POINT_NAME) {
        this.POINT_NAME = POINT_NAME;
    }

    public String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    public void setPHONE_NUMBER(String PHONE_NUMBER) {
        this.PHONE_NUMBER = PHONE_NUMBER;
    }
}
