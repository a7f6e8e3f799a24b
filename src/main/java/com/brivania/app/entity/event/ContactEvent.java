package com.brivania.app.entity.event;

import java.io.Serializable;

/**
 * 连麦Event: the user asked to co-host and the user number the request goes to.
 */
public class ContactEvent implements Serializable {

    private String userid;
    private String usernumber;

    /**
     * Order is userid then usernumber; both are Strings, so a swap still compiles.
     */
    public ContactEvent(String userid, String usernumber) {
        this.userid = userid;
        this.usernumber = usernumber;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsernumber() {
        return usernumber;
    }
}
