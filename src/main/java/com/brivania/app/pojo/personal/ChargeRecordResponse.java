/*
 * Keeps the recharge records as a list of RecordItem. status is an int, while amount, balanceadd
 * and created_at stay strings, so callers must parse them before doing any math.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the recharge records under "data".
 */
public class ChargeRecordResponse extends ResponseResult {

    /**
     * Returned as is by getData, and null until assigned.
     */
    private ArrayList<RecordItem> data;

    public ArrayList<RecordItem> getData() {
        return data;
    }

    public static class RecordItem {
        private int status;
        private String created_at;
        private String amount;
        private String balanceadd;

        public int getStatus() {
            return status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getAmount() {
            return amount;
        }

        public String getBalanceadd() {
            return balanceadd;
        }
    }
}
