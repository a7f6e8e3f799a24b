package com.brivania.app.pojo;

import java.io.Serializable;

/**
 * Base of every REST response: the server's result code, "200" on success, and its message.
 * Serializable, because some responses travel in an Intent or are kept in a table.
 */
public class ResponseResult implements Serializable {

    private String api_code;
    private String api_msg;

    public String getApi_code() {
        return api_code;
    }

    public String getApi_msg() {
        return api_msg;
    }
}
