package com.brivania.app.pojo.home;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the home banners under "data".
 */
public class AdvResponse extends ResponseResult {

    private ArrayList<AdvItem> data;

    public ArrayList<AdvItem> getData() {
        return data;
    }

    public static class AdvItem {
        private String banner;
        private int rank;
        private String url;
        private String title;

        public String getBanner() {
            return banner;
        }

        public int getRank() {
            return rank;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
