/*
 * Keeps each Task with read-only fields. status is the only numeric field, and btntxt is
 * ready-made text for the task's button.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the tasks under "data", with each task's status and button text.
 */
public class TaskResponse extends ResponseResult {

    /**
     * Returned itself by getData, not a copy.
     */
    private ArrayList<Task> data;

    public ArrayList<Task> getData() {
        return data;
    }

    public static class Task {
        private String id;
        private String name;
        private String btntxt;
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBtntxt() {
            return btntxt;
        }

        public int getStatus() {
            return status;
        }
    }
}
