/*
 * Turns smiley text codes in a string into inline images. The codes come from a string-array
 * resource and are paired by position with smileyResIds, giving a text-to-drawable map and one
 * regex that matches any code. init must run once with a context before getInstance returns
 * anything but null. addSmileys then copies the text and puts an image span over each match.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.norravel.guagua.activity.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyParser
{
    private static SmileyParser instance;
    private final Context context;
    private final Pattern smileyPattern;
    private final HashMap smileyIndex;
    private final String[] smileyTexts;
    
    /**
     * The order must match the default_smiley_names array, since entry i here is the image for
     * text i; buildIndex checks only that the lengths agree.
     */
    public static final int[] smileyResIds = {
        SmileyResources.getSmileyDrawable(SmileyResources.happyIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.sadIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.winkingIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.tongueIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.surprisedIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.kissIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.yellingIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.coolIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.mouthIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.salivaIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.embarrassedIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.ooIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.thinkIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.cryingIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.lipsSealedIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.laughingIndex),      
        SmileyResources.getSmileyDrawable(SmileyResources.confusedIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.moonIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.sunIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.etIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.heartIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.teaIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.breadIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.noodleIndex),
        SmileyResources.getSmileyDrawable(SmileyResources.riceIndex)
    };
    
    public static SmileyParser getInstance() {return instance;}
    public static void init(Context context) {instance = new SmileyParser(context);}
    
    /**
     * The texts must be loaded before buildIndex and buildPattern, because both read them.
     */
    private SmileyParser(Context context)
    {
        this.context = context;
        smileyTexts = context.getResources().getStringArray(R.array.default_smiley_names);
        smileyIndex = buildIndex();
        smileyPattern = buildPattern();
    }

    /**
     * Every match is a key in smileyIndex because the pattern is built from the same texts. Spans
     * are exclusive at both ends, so text typed at either edge of a smiley stays outside the
     * image.
     */
    public final CharSequence addSmileys(CharSequence text) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = smileyPattern.matcher(text);
        int index = 0;
        while(matcher.find()) {
	        index = ((Integer) smileyIndex.get(matcher.group())).intValue();
	        builder.setSpan(new ImageSpan(context, index), 
		        		matcher.start(), 
		        		matcher.end(), 
		        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    
    /**
     * Throws IllegalStateException when the counts differ. If a text appears twice, the later
     * resource id wins.
     */
    private HashMap buildIndex() {

        if(smileyResIds.length != smileyTexts.length)
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        HashMap map = new HashMap(smileyTexts.length);
        for(int i = 0; i < smileyTexts.length; i++)
            map.put(smileyTexts[i], Integer.valueOf(smileyResIds[i]));

        return map;
    }

    /**
     * Builds an alternation of quoted texts, so texts a and b give (\Qa\E|\Qb\E), with the last |
     * swapped for the closing bracket. Alternatives are tried in array order, so when one code is
     * a prefix of another, the one listed first wins.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 6);
        patternString.append('(');
        
        for(String smileyText :  smileyTexts) {
	        patternString.append(Pattern.quote(smileyText));
	        patternString.append('|');
       }
       
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
}
