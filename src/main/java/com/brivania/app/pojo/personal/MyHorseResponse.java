/*
 * Lists the user's Item entries, each with its own nested Horse details. Only Item.active has a
 * setter, so the client can move the in-use mark within this list without a new request. Every
 * other field is read-only.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the user's cars under "data"; active marks the one in use.
 */
public class MyHorseResponse extends ResponseResult {

    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private int active;
        private String expiration;
        private Horse horse;

        public String getId() {
            return id;
        }

        public int getActive() {
            return active;
        }

        /**
         * Changes only this in-memory item. To keep just one item marked, a caller must set the
         * others back itself, because no code here touches them.
         */
        public void setActive(int active) {
            this.active = active;
        }

        public String getExpiration() {
            return expiration;
        }

        public Horse getHorse() {
            return horse;
        }
    }

    public static class Horse {
        private String name;
        private String images;
        private String aging;
        private String aging_unit;
        private String price;

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public String getPrice() {
            return price;
        }
    }
}
