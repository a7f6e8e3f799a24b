package com.brivania.app.pojo;

/**
 * Response whose payload is one number under "data".
 */
public class IntResponse extends ResponseResult {

    private int data;

    public int getData() {
        return data;
    }
}
