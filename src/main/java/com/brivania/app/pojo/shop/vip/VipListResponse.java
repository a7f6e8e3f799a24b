/*
 * Lists Vip offers whose id, name, price, aging and aging_unit are all strings. Vip is
 * Serializable, so one offer can be handed on through Java serialization, and no field has a
 * setter.
 */
package com.brivania.app.pojo.shop.vip;

import com.brivania.app.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response of the VIP offers under "data".
 */
public class VipListResponse extends ResponseResult {

    private ArrayList<Vip> data;

    public ArrayList<Vip> getData() {
        return data;
    }

    public static class Vip implements Serializable {
        private String id;
        private String name;
        private String price;
        /**
         * aging is read together with aging_unit, and neither is parsed here.
         */
        private String aging;
        private String aging_unit;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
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
    }
}
