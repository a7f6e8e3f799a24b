/*
 * Payment result codes and a status held as Strings, so comparisons must use equals rather than
 * numbers.
 */
package com.brivania.app.util.ll;

public class Constant {

    public static final String RET_CODE_PROCESS = "2008";

    /**
     * 0000 支付成功。
     */
    public static final String RET_CODE_SUCCESS = "0000";

    /**
     * 表示正在支付中
     */
    public static final String RESULT_PAY_PROCESSING = "PROCESSING";

}
