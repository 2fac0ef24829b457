/*
 * Plain holder with public fields and only the implicit empty constructor.
 */
package com.talnovik.RkPlus2023.content.model;

/**
 * An episode: its number, its name and its stream URL.
 */
public class Entry {

    public int id;
    public String name;
    public String streamUrl;
}
