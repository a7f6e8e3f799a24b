/*
 * Response extending ResponseResult whose data field holds a list of LianghaoItem rows. Each row
 * carries five String fields (aging, aging_unit, haoma, id, price), which are set and read through
 * plain accessors with no parsing or checks.
 */
package com.brivania.app.pojo.shop.lianghao;

import com.brivania.app.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class LianghaoListResponse extends ResponseResult {

    /**
     * Null until setData runs, so callers that read it before then must handle null.
     */
    private ArrayList<LianghaoItem> data;

    public ArrayList<LianghaoItem> getData() {
        return data;
    }

    public void setData(ArrayList<LianghaoItem> data) {
        this.data = data;
    }

    public static class LianghaoItem implements Serializable {
        private String aging;
        private String aging_unit;
        private String haoma;
        private String id;
        /**
         * Kept as a String like every other item field, so any arithmetic needs a parse by the
         * caller.
         */
        private String price;

        public String getAging() {
            return aging;
        }

        public void setAging(String aging) {
            this.aging = aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public void setAging_unit(String aging_unit) {
            this.aging_unit = aging_unit;
        }

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
