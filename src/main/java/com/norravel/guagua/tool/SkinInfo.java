/*
 * Immutable holder: all three fields are final and set once by the constructor, and only the icon
 * and the name have getters.
 */
package com.norravel.guagua.tool;

import android.graphics.Bitmap;

/**
 * One entry of the skin list: an id, its preview icon and the name shown.
 */
public final class SkinInfo {
    private final String id;
    private final Bitmap icon;
    private final String name;

    public SkinInfo(String id, Bitmap icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public final Bitmap getIcon() {
        return icon;
    }

    public final String getName() {
        return name;
    }
}
