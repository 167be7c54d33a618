/*
 * Turns a UTF-8 festival XML stream into a list of FestivalInfo, one per fest element. Each entry
 * carries that element's first attribute as its version and the text of every nested item element.
 * A single loop walks the pull-parser events. The list, the current entry and its items are kept
 * in static fields that every call shares.
 */
package com.norravel.guagua.broadcast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class FestivalParser {
    private static List festivals = null;
    private static FestivalInfo currentFestival = null;
    private static List currentItems = null;

    public static List parse(InputStream inputStream) throws IOException,
            XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance()
                .newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and document events, which is why names are compared as
            // "fest".equals(name) rather than name.equals.
            String name = parser.getName();
            switch (type) {
            case XmlPullParser.START_DOCUMENT:
                festivals = new ArrayList();
                break;
            case XmlPullParser.START_TAG:
                if ("fest".equals(name)) {
                    currentFestival = new FestivalInfo();
                    currentItems = new ArrayList();
                    // The version is read by position, so it comes from the fest tag's first
                    // attribute whatever that attribute is called.
                    currentFestival.setVersion(parser.getAttributeValue(0));
                } else if ("item".equals(name)) {
                    // nextText consumes the item's text and its end tag, so the loop's next()
                    // continues past the whole item.
                    currentItems.add(new FestivalItem(parser.nextText()));
                }
                break;
            case XmlPullParser.END_TAG:
                if ("fest".equals(name)) {
                    currentFestival.setItems(currentItems);
                    festivals.add(currentFestival);
                    currentFestival = null;
                }
                break;
            default:
                break;
            }
            type = parser.next();
        }
        // A stream with no fest elements gives an empty list.
        return festivals;
    }
}
