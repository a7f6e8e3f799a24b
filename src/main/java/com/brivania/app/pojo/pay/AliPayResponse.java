package com.brivania.app.pojo.pay;

import com.brivania.app.pojo.ResponseResult;

/**
 * An Alipay order, flat next to api_code.
 */
public class AliPayResponse extends ResponseResult {

    /**
     * Read from the top level beside api_code, not from under data.
     */
    private String orderid;

    public String getOrderid() {
        return orderid;
    }
}
