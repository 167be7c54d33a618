/*
 * Parses a SMIL string with a pull parser into MmsPartView objects, one per par start tag, so the
 * caller can look up each par's text and image by src.
 */
package com.norravel.guagua.mms;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The SMIL part of an MMS: one MmsPartView per par, in document order, holding the src of the
 * par's text and img elements. A SMIL text that does not parse keeps the views read so far.
 */
public class SmilPresentation {
	private final List<MmsPartView> parts = new ArrayList<MmsPartView>();

	public SmilPresentation(Context context, String smil) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(smil));
			MmsPartView view = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				// Each par starts a new view; text and img tags attach to the most recent one, and
				// those before any par are ignored.
				if (name.equals("par")) {
					view = new MmsPartView(context);
					parts.add(view);
				} else if (view != null && name.equals("text")) {
					// A second text or img in the same par overwrites the first; a missing src
					// attribute stores null.
					view.contentId = parser.getAttributeValue(null, "src");
				} else if (view != null && name.equals("img")) {
					view.contentLocation = parser.getAttributeValue(null, "src");
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
	}

	public List<MmsPartView> getParts() {
		return parts;
	}
}
