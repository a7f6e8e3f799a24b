package com.brivania.server;

/** A refused request: answered as {"api_code":code,"api_msg":msg} with HTTP 200. */
final class Api extends Exception {
    private static final long serialVersionUID = 1L;
    final String code;

    Api(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
