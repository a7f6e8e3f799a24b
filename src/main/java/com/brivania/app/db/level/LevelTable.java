/*
 * Holds one level row with every value stored as a String, including the level number and the min
 * and max bounds. Callers must parse these values before comparing them numerically. rankid and
 * type have setters only, with no getters in this class.
 */
package com.brivania.app.db.level;

import java.io.Serializable;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/**
 * A user level from the server's config: its number, name, icon and the experience range.
 */
@Table(name = "table_level")
public class LevelTable implements Serializable {

    /**
     * Never set here, so it stays 0 on a new instance.
     */
    @Column(isId = true, name = "_id")
    private long id;

    @Column(name = "_rankid")
    private String rankid;

    @Column(name = "_img")
    private String img;

    @Column(name = "_level")
    private String level;

    /**
     * The bound is stored as text, so ordering needs parsing: compared as strings, "9" sorts after
     * "10".
     */
    @Column(name = "_max")
    private String max;

    @Column(name = "_min")
    private String min;

    @Column(name = "_name")
    private String name;

    @Column(name = "_type")
    private String type;

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
