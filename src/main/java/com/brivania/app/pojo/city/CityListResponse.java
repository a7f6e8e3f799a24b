package com.brivania.app.pojo.city;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the regions under "data".
 */
public class CityListResponse extends ResponseResult {

    private ArrayList<City> data;

    public ArrayList<City> getData() {
        return data;
    }

    public static class City {
        private String id;
        private String region_name;
        private String code;
        private String pinyin;
        private String parent_id;
        private String region_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getParent_id() {
            return parent_id;
        }

        public String getRegion_type() {
            return region_type;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public void setRegion_type(String region_type) {
            this.region_type = region_type;
        }
    }
}
