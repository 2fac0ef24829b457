/*
 * Plain holder shaped like Category and ContentGroup but holding Movie items; SysDatabaseHelper
 * has no table for it, and items stays null under the empty constructor.
 */
package com.talnovik.RkPlus2023.content.model;

import java.util.List;

/**
 * A movie category and the movies loaded for it.
 */
public class ItemGroup {

    public int id;
    public String title;
    public String imageUrl;
    public int parentId;
    public int viewOrder;
    public List<Movie> items;

    public ItemGroup() {
    }

    public ItemGroup(int id, String title, String imageUrl, int parentId, int viewOrder, List<Movie> items) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.parentId = parentId;
        this.viewOrder = viewOrder;
        this.items = items;
    }
}
