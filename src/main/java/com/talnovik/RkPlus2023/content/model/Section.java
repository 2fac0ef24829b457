/*
 * Plain holder; entries holds the Entry episodes and is null until assigned.
 */
package com.talnovik.RkPlus2023.content.model;

import java.util.List;

/**
 * A season of a series and its episodes.
 */
public class Section {

    public String title;
    public List<Entry> entries;
}
