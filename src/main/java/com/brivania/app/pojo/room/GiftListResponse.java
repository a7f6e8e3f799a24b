/*
 * Lists Gift entries with id, name, icon, an int price and an int exp. Gift is Serializable, so it
 * can pass through Java serialization, and selected has a setter for marking a choice in place.
 */
package com.brivania.app.pojo.room;

import com.brivania.app.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response of the gift catalog under "data". selected is set on the client only.
 */
public class GiftListResponse extends ResponseResult {

    private ArrayList<Gift> data;

    public ArrayList<Gift> getData() {
        return data;
    }

    /**
     * selected is not transient, so serialization carries it too, and a copy keeps the mark.
     */
    public static class Gift implements Serializable {
        private String id;
        private String name;
        private String icon;
        private int price;
        private int exp;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getPrice() {
            return price;
        }

        public int getExp() {
            return exp;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
