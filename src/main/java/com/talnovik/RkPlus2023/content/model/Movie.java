/*
 * Plain holder with public mutable fields; the empty constructor allows filling in stages, first
 * as a list entry and later with details.
 */
package com.talnovik.RkPlus2023.content.model;

/**
 * A movie; the list requests fill id, title, posterUrl and streamUrl, the details request the rest.
 */
public class Movie {

    public int id;
    public String title;
    public int categoryId;
    public String posterUrl;
    public String streamUrl;
    public String plot;
    public String cast;
    public String duration;
    public double rating;
    public String genre;
    /**
     * trailer and releaseDate are not parameters of the ten-argument constructor, so they stay
     * null until set directly.
     */
    public String trailer;
    public String releaseDate;

    public Movie() {
    }

    public Movie(int id, String title, int categoryId, String posterUrl, String streamUrl, String plot, String cast, String duration, double rating, String genre) {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
        this.posterUrl = posterUrl;
        this.streamUrl = streamUrl;
        this.plot = plot;
        this.cast = cast;
        this.duration = duration;
        this.rating = rating;
        this.genre = genre;
    }
}
