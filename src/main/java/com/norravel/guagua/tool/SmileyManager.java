/*
 * Turns smiley text codes inside a message into inline images. initialize must run before
 * getInstance returns anything. It loads the names from default_smiley_names, pairs each name with
 * the icon at the same index of smileyIcons, and compiles one alternation pattern over all names.
 * replaceSmileys then scans text with that pattern and covers each match with an ImageSpan of the
 * paired icon. The name array and smileyIcons must match in length and order, and a length
 * mismatch throws during initialize.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norravel.guagua.activity.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyManager {
    /**
     * Icon resources listed in the same order as default_smiley_names: entry i is drawn for name
     * i.
     */
    public static final int[] smileyIcons = new int[]{SmileyResources.getMiniSmileyDrawable(SmileyResources.happyIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.sadIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.winkingIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.tongueIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.surprisedIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.kissIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.yellingIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.coolIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.mouthIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.salivaIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.embarrassedIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.ooIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.thinkIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.cryingIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.lipsSealedIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.laughingIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.confusedIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.moonIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.sunIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.etIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.heartIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.teaIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.breadIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.noodleIndex), SmileyResources.getMiniSmileyDrawable(SmileyResources.riceIndex)};
    private static SmileyManager instance;
    private final Context context;
    private final Pattern pattern;
    private final HashMap smileyMap;
    private final String[] smileyNames;

    private SmileyManager(Context context) {
        this.context = context;
        this.smileyNames = context.getResources().getStringArray(R.array.default_smiley_names);
        this.smileyMap = buildSmileyMap();
        this.pattern = buildPattern();
    }

    public static SmileyManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        // Each call builds a new instance that replaces the previous one and rereads the names.
        instance = new SmileyManager(context);
    }

    private HashMap buildSmileyMap() {
        // Checked up front because the pairing loop below would otherwise index past the icons or
        // leave icons unpaired.
        if (smileyIcons.length != this.smileyNames.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        // If a name appears twice, the icon of its last occurrence wins.
        HashMap smileyToRes = new HashMap(this.smileyNames.length);
        for (int i = 0; i < this.smileyNames.length; i++) {
            smileyToRes.put(this.smileyNames[i], Integer.valueOf(smileyIcons[i]));
        }
        return smileyToRes;
    }

    private Pattern buildPattern() {
        // Six characters per name is only a starting capacity; quoting adds \Q and \E around each
        // name, and the builder grows as needed.
        StringBuilder patternString = new StringBuilder(this.smileyNames.length * 6);
        patternString.append('(');
        for (String smileyName : this.smileyNames) {
            // Quoting makes symbols such as ':' or ')' match literally rather than as regex
            // syntax. Alternatives are tried in array order, so a code that is a prefix of a later
            // code hides it.
            patternString.append(Pattern.quote(smileyName));
            patternString.append('|');
        }
        // Swaps the trailing '|' for ')'. For example, the names ':)' and ':(' give
        // (\Q:)\E|\Q:(\E). With an empty name array the lone '(' becomes ')', and compile throws.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    public final CharSequence replaceSmileys(CharSequence text) {
        // Spans are attached to a copy of the text; matching runs on the original, whose indices
        // are the same.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = this.pattern.matcher(text);
        // find resumes after the previous match, so spans never overlap.
        while (matcher.find()) {
            // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not drawn as the icon.
            // Every match is a smileyMap key, since both come from the same names.
            builder.setSpan(new ImageSpan(this.context, ((Integer)this.smileyMap.get(matcher.group())).intValue()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
