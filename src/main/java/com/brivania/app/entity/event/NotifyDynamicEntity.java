/*
 * Event payload pairing one dynamic list item with a tag that tells receivers whether to delete,
 * refresh or add it.
 */
package com.brivania.app.entity.event;

import com.brivania.app.pojo.dynamic.DynamicListResponse;

import java.io.Serializable;

/**
 * 动态Event实体类
 */
public class NotifyDynamicEntity implements Serializable {

    /** 删除 */
    public static final int TAG_DELETE = 0;

    /** 刷新 */
    public static final int TAG_REFRESH = 1;

    /** 添加 */
    public static final int TAG_ADD = 2;

    /**
     * Expected to hold a TAG_ constant, but setTag accepts any int; an unset tag is 0, which
     * equals TAG_DELETE.
     */
    private int tag;
    private DynamicListResponse.DynamicItem dynamicItem;

    /**
     * Static accessors that return the same values as the public constants.
     */
    public static int getTagDelete() {
        return TAG_DELETE;
    }

    public static int getTagRefresh() {
        return TAG_REFRESH;
    }

    public static int getTagAdd() {
        return TAG_ADD;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public DynamicListResponse.DynamicItem getDynamicItem() {
        return dynamicItem;
    }

    public void setDynamicItem(DynamicListResponse.DynamicItem dynamicItem) {
        this.dynamicItem = dynamicItem;
    }

}
