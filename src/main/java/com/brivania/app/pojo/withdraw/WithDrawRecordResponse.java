/*
 * Lists withdrawals with an int status plus amount and created_at as text. status is the only
 * field callers can compare as a number, and no field has a setter.
 */
package com.brivania.app.pojo.withdraw;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the withdrawal records under "data".
 */
public class WithDrawRecordResponse extends ResponseResult {

    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private int status;
        private String created_at;
        private String amount;

        public int getStatus() {
            return status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getAmount() {
            return amount;
        }
    }
}
