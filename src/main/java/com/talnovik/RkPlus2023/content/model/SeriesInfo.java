/*
 * Plain holder; a series nests its seasons as Section objects, each of which holds Entry episodes.
 */
package com.talnovik.RkPlus2023.content.model;

import java.util.List;

/**
 * A series; the details request adds plot, cast, rating, releaseDate and seasons.
 */
public class SeriesInfo {

    public int id;
    public String title;
    public int categoryId;
    public String posterUrl;
    public String plot;
    public String cast;
    public double rating;
    public String releaseDate;
    /**
     * This is null under the empty constructor until assigned, so code reading a series built that
     * way sees no seasons at all rather than an empty list.
     */
    public List<Section> seasons;

    public SeriesInfo() {
    }

    public SeriesInfo(int id, String title, int categoryId, String posterUrl, String plot, String cast, double rating, String releaseDate, List<Section> seasons) {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
        this.posterUrl = posterUrl;
        this.plot = plot;
        this.cast = cast;
        this.rating = rating;
        this.releaseDate = releaseDate;
        this.seasons = seasons;
    }
}
