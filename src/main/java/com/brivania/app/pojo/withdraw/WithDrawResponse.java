package com.brivania.app.pojo.withdraw;

import com.brivania.app.pojo.ResponseResult;

/**
 * Response of a withdrawal request; only the result code and message matter.
 */
public class WithDrawResponse extends ResponseResult {
}
