/*
 * Wraps the text of one item element found inside a fest entry.
 */
package com.norravel.guagua.broadcast;

public final class FestivalItem {

    private String text;

    public FestivalItem(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
