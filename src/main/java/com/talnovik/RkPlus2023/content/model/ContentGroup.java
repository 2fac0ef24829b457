/*
 * Plain holder shaped like Category but holding SeriesInfo items; SysDatabaseHelper has no table
 * for it, and items stays null unless the caller or the full constructor sets it.
 */
package com.talnovik.RkPlus2023.content.model;

import java.util.List;

/**
 * A series category and the series loaded for it.
 */
public class ContentGroup {

    public int id;
    public String title;
    public String imageUrl;
    public int parentId;
    public int viewOrder;
    public List<SeriesInfo> items;

    public ContentGroup() {
    }

    public ContentGroup(int id, String title, String imageUrl, int parentId, int viewOrder, List<SeriesInfo> items) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.parentId = parentId;
        this.viewOrder = viewOrder;
        this.items = items;
    }
}
