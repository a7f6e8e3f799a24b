/*
 * Each BagItem pairs a Gift with item_num. Both item_num and selected have setters, so the client
 * can change the count and the selection in place while Gift stays read-only.
 */
package com.brivania.app.pojo.room;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the user's bag under "data". selected is set on the client only.
 */
public class BagListResponse extends ResponseResult {

    private ArrayList<BagItem> data;

    public ArrayList<BagItem> getData() {
        return data;
    }

    public static class BagItem {
        private Gift item;
        private int item_num;
        /**
         * Starts false on each item. Nothing here clears the other items, so a single selection
         * needs the caller to reset them.
         */
        private boolean selected;

        public Gift getItem() {
            return item;
        }

        public int getItem_num() {
            return item_num;
        }

        public void setItem_num(int item_num) {
            this.item_num = item_num;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class Gift {
        private String id;
        private String icon;
        private int exp;

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public int getExp() {
            return exp;
        }
    }
}
