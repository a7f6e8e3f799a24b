package com.brivania.app.pojo.notice;

import com.brivania.app.pojo.ResponseResult;

/**
 * Response of the count of unread notices, as text under "data".
 */
public class NoticeUnread extends ResponseResult {

    /**
     * The count comes as text, so parse it before using it as a number.
     */
    private String data;

    public String getData() {
        return data;
    }
}
