/*
 * Plain holder that mirrors one row of the favorites table.
 */
package com.talnovik.RkPlus2023.content.model;

/**
 * A stored favorite: a channel (type 1), movie (2) or series (3), by its item id.
 */
public class FavoriteChannel {

    /**
     * Only getFavoritesByType fills this, from the generated row_id; insertFavorite ignores it, so
     * a newly built favorite keeps 0 here.
     */
    public int rowId;
    public int id;
    public String title;
    public String imageUrl;
    public String streamUrl;
    public int type;

    public FavoriteChannel() {
    }

    public FavoriteChannel(int rowId, int id, String title, String imageUrl, String streamUrl, int type) {
        this.rowId = rowId;
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.streamUrl = streamUrl;
        this.type = type;
    }
}
