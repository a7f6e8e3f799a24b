/*
 * Carries two independent lists: help pages as Data and categories as Cate. Nothing in these
 * classes links a page to a category, so any grouping happens in the caller.
 */
package com.brivania.app.pojo.setting;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the help pages under "data" and their categories under "cate".
 */
public class QuestionListResponse extends ResponseResult {

    private ArrayList<Data> data;
    private ArrayList<Cate> cate;

    public ArrayList<Data> getData() {
        return data;
    }

    public ArrayList<Cate> getCate() {
        return cate;
    }

    public static class Data {
        private String id;
        private String title;
        private String type;
        /**
         * url is kept as text and nothing here checks it. Every field, id and type included, is a
         * string.
         */
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Cate {
        private String cateid;
        private String name;

        public String getCateid() {
            return cateid;
        }

        public String getName() {
            return name;
        }
    }
}
