/*
 * Lists HorseGroup entries, each with an id, name and type and its own horses list of HorseItem.
 * The fields filled from the answer are read-only. The grid fields on HorseItem have setters, so a
 * layout pass can tag each item and mark its position, its first column and its visibility.
 * HorseItem is Serializable and none of its fields is transient, so the grid values travel with an
 * item when it is serialized.
 */
package com.brivania.app.pojo.shop.zuojia;

import com.brivania.app.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response of the cars under "data", in groups.
 */
public class HorseListResponse extends ResponseResult {

    private ArrayList<HorseGroup> data;

    public ArrayList<HorseGroup> getData() {
        return data;
    }

    public static class HorseGroup {
        private String id;
        private String name;
        private String type;
        /**
         * Each group keeps its own list, so a flat grid needs the caller to walk every group and
         * join the lists. getHorses returns null when never assigned.
         */
        private ArrayList<HorseItem> horses;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public ArrayList<HorseItem> getHorses() {
            return horses;
        }
    }

    /**
     * One car. type, typeid, typename, inVisible, isfirstcolumn and p_position are set on the client
     * when the groups are laid out in a grid.
     */
    public static class HorseItem implements Serializable {
        private String id;
        private String name;
        private String images;
        private String price;
        private String aging;
        private String aging_unit;
        private String need_exp;
        private String type;
        private String typeid;
        private String typename;
        /**
         * inVisible and isfirstcolumn start false on every item until the layout code sets them.
         */
        private boolean inVisible;
        private boolean isfirstcolumn;
        /**
         * p_position starts at 0, the same value as a real first position, so a 0 alone cannot
         * show whether a layout pass ran.
         */
        private int p_position;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public String getNeed_exp() {
            return need_exp;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public boolean isInVisible() {
            return inVisible;
        }

        public void setInVisible(boolean inVisible) {
            this.inVisible = inVisible;
        }

        public boolean isfirstcolumn() {
            return isfirstcolumn;
        }

        public void setIsfirstcolumn(boolean isfirstcolumn) {
            this.isfirstcolumn = isfirstcolumn;
        }

        public int getP_position() {
            return p_position;
        }

        public void setP_position(int p_position) {
            this.p_position = p_position;
        }
    }
}
