/*
 * Stores one region of the full city list locally. The copy constructor takes all six server
 * fields of a CityListResponse.City and puts the server id in s_id, because id is the local key.
 * The empty constructor leaves every field unset.
 */
package com.brivania.app.db.city;

import com.brivania.app.pojo.city.CityListResponse;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/** One region of the full local city list, copied into CityListResponse.City for the city picker. */
@Table(name = "table_city_all")
public class CityAllTable {

    /**
     * The local key, distinct from the server id in s_id; it stays 0 on a new instance.
     */
    @Column(isId = true, name = "_id")
    private long id;

    @Column(name = "_s_id")
    private String s_id;

    @Column(name = "_pinyin")
    private String pinyin;

    @Column(name = "_region_name")
    private String region_name;

    @Column(name = "_parent_id")
    private String parent_id;

    @Column(name = "_region_type")
    private String region_type;

    @Column(name = "_code")
    private String code;

    public CityAllTable() {
    }

    public CityAllTable(CityListResponse.City city) {
        // The server's region id is copied into s_id.
        s_id = city.getId();
        pinyin = city.getPinyin();
        region_name = city.getRegion_name();
        parent_id = city.getParent_id();
        region_type = city.getRegion_type();
        code = city.getCode();
    }

    public String getS_id() {
        return s_id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getRegion_type() {
        return region_type;
    }

    public String getCode() {
        return code;
    }
}
