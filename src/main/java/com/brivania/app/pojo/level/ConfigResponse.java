package com.brivania.app.pojo.level;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Response of the app config: the "config" values and the list of levels under "data".
 */
public class ConfigResponse extends ResponseResult {

    private Config config;
    private ArrayList<Level> data;

    public Config getConfig() {
        return config;
    }

    public ArrayList<Level> getData() {
        return data;
    }

    public static class Config {
        private double RMB_XNB;

        public double getRMB_XNB() {
            return RMB_XNB;
        }
    }

    /**
     * One level: id is the rank id; min and max bound its experience and hold numbers as text.
     */
    public static class Level {
        private String id;
        private String img;
        private String level;
        private String max;
        private String min;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getLevel() {
            return level;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
