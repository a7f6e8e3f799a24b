/*
 * Lists exchange records whose exchange_amount, receive_amount and created_at are all strings, so
 * any math on the two amounts needs parsing first. Every field is read-only.
 */
package com.brivania.app.pojo.withdraw;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the exchange records under "data".
 */
public class ExchangeRecordResponse extends ResponseResult {

    /**
     * getData returns this list, not a copy.
     */
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String exchange_amount;
        private String receive_amount;
        private String created_at;

        public String getExchange_amount() {
            return exchange_amount;
        }

        public String getReceive_amount() {
            return receive_amount;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
