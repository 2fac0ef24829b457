/*
 * Plain holder of one channel row; categoryId is the Category id that
 * SysDatabaseHelper.getChannelsByCategory filters on.
 */
package com.talnovik.RkPlus2023.content.model;

/**
 * A live channel, stored by SysDatabaseHelper.
 */
public class Channel {

    public int id;
    public String title;
    public String imageUrl;
    public int categoryId;
    public String streamUrl;
    public int viewOrder;
    /**
     * This is not a column of the channels table, so channels read from the database always have
     * false here.
     */
    public boolean favorite;

    public Channel() {
    }

    public Channel(int id, String title, String imageUrl, int categoryId, String streamUrl, int viewOrder, boolean favorite) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.categoryId = categoryId;
        this.streamUrl = streamUrl;
        this.viewOrder = viewOrder;
        this.favorite = favorite;
    }
}
