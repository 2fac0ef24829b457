/*
 * Plain holder with public mutable fields; the empty constructor lets SysDatabaseHelper fill one
 * field per column.
 */
package com.talnovik.RkPlus2023.content.model;

import java.util.List;

/**
 * A channel package (live TV category), stored by SysDatabaseHelper.
 */
public class Category {

    public int id;
    public String title;
    public String imageUrl;
    public int parentId;
    public int viewOrder;
    /**
     * type and channels have no column in the categories table, so categories read back from the
     * database have type 0 and channels null.
     */
    public int type;
    public List<Channel> channels;

    public Category() {
    }

    public Category(int id, String title, String imageUrl, int parentId, int viewOrder, int type, List<Channel> channels) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.parentId = parentId;
        this.viewOrder = viewOrder;
        this.type = type;
        this.channels = channels;
    }
}
