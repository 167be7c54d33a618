/*
 * Holds one parsed fest element: its version attribute and the list of FestivalItem entries nested
 * inside it, as filled by FestivalParser.
 */
package com.norravel.guagua.broadcast;

import java.util.List;

public final class FestivalInfo {

    private String version;
    private List items;

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String string) {
        version = string;
    }

    public final void setItems(List list) {
        items = list;
    }

    public final List getItems() {
        return items;
    }
}
