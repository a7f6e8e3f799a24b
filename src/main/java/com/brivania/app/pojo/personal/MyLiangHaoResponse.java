/*
 * Lists Item entries, each with haoma, an expiration and a nested HaomaInfo. HaomaInfo holds price
 * as an int and aging with aging_unit as strings. Only Item.active can change after the object is
 * filled.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the user's pretty numbers under "data"; active marks the one in use.
 */
public class MyLiangHaoResponse extends ResponseResult {

    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private int active;
        private String haoma;
        private String expiration;
        private HaomaInfo haoma_info;

        public String getId() {
            return id;
        }

        public int getActive() {
            return active;
        }

        /**
         * Alters only this item. The other items in getData keep their active value until a caller
         * resets them.
         */
        public void setActive(int active) {
            this.active = active;
        }

        public String getHaoma() {
            return haoma;
        }

        public String getExpiration() {
            return expiration;
        }

        public HaomaInfo getHaoma_info() {
            return haoma_info;
        }
    }

    public static class HaomaInfo {
        /**
         * price is an int here, while the similar offers in other responses carry it as a string.
         */
        private int price;
        private String aging;
        private String aging_unit;

        public int getPrice() {
            return price;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }
    }
}
