/*
 * Plain holder whose only constructor takes all three fields; selected is public, so it can be
 * flipped later.
 */
package com.talnovik.RkPlus2023.content.model;

/**
 * An audio or subtitle track offered by the player.
 */
public class Flag {

    public int id;
    public String name;
    public boolean selected;

    public Flag(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
