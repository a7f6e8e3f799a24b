/*
 * A flat list of Tag entries, each a gift_id with its gift_name as strings, read-only once filled.
 * getData returns the list itself.
 */
package com.brivania.app.pojo.ranklist;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the ranking tags under "data", one per gift.
 */
public class TagListResponse extends ResponseResult {

    private ArrayList<Tag> data;

    public ArrayList<Tag> getData() {
        return data;
    }

    public static class Tag {
        private String gift_id;
        private String gift_name;

        public String getGift_id() {
            return gift_id;
        }

        public String getGift_name() {
            return gift_name;
        }
    }
}
