/*
 * Keeps one province for the local region lookup, copied from a CityListResponse.City.
 */
package com.brivania.app.db.city;

import com.brivania.app.pojo.city.CityListResponse;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/** One province of the local region tables, the parent of CityTable rows. */
@Table(name = "table_province")
public class ProvinceTable {

    @Column(isId = true, name = "_id")
    private long id;

    @Column(name = "_s_id")
    private String s_id;

    @Column(name = "_region_name")
    private String region_name;

    public ProvinceTable() {
    }

    public ProvinceTable(CityListResponse.City city) {
        // Only the server id and the name are copied; every other field of the City is dropped.
        s_id = city.getId();
        region_name = city.getRegion_name();
    }

    public String getS_id() {
        return s_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
