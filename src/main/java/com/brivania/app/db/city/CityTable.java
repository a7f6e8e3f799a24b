/*
 * Keeps one city for the local region lookup: its server id, its parent's server id and its name,
 * copied from a CityListResponse.City.
 */
package com.brivania.app.db.city;

import com.brivania.app.pojo.city.CityListResponse;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/** One city of the local region tables; parent_id is the s_id of its ProvinceTable. */
@Table(name = "table_city")
public class CityTable {

    @Column(isId = true, name = "_id")
    private long id;

    @Column(name = "_s_id")
    private String s_id;

    @Column(name = "_parent_id")
    private String parent_id;

    @Column(name = "_region_name")
    private String region_name;

    public CityTable() {
    }

    public CityTable(CityListResponse.City city) {
        // Only id, parent and name are copied. Pinyin, region type and code are dropped, unlike
        // CityAllTable.
        s_id = city.getId();
        parent_id = city.getParent_id();
        region_name = city.getRegion_name();
    }

    public String getS_id() {
        return s_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
