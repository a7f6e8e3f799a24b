package com.brivania.app.pojo.home;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the tags under "data". isselected is set on the client only.
 */
public class HomeTagsResponse extends ResponseResult {

    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String name;
        private boolean isselected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isselected() {
            return isselected;
        }

        public void setIsselected(boolean isselected) {
            this.isselected = isselected;
        }
    }
}
