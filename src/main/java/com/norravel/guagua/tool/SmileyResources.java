/*
 * Holds two parallel drawable tables, one of full-size and one of mini smileys, with a named index
 * constant for each position. Both arrays list the same 25 images in the same order, so one index
 * picks the matching pair. SmileyParser builds its image list through getSmileyDrawable in this
 * order.
 */
package com.norravel.guagua.tool;

import com.norravel.guagua.activity.R;

public final class SmileyResources
{

    /**
     * Positions here must line up with the index constants below and with the smiley text array
     * read by SmileyParser.
     */
    public static int[] smileyDrawables = {
        R.drawable.smiley_happy, R.drawable.smiley_sad, R.drawable.smiley_winking, 
        R.drawable.smiley_tongue, R.drawable.smiley_surprised, R.drawable.smiley_kiss, R.drawable.smiley_yelling, 
        R.drawable.smiley_cool, R.drawable.smiley_mouth, R.drawable.smiley_saliva, 
        R.drawable.smiley_embarrassed, R.drawable.smiley_oo, R.drawable.smiley_think, 
        R.drawable.smiley_crying, R.drawable.smiley_lipssealed, R.drawable.smiley_laughing,
        R.drawable.smiley_confused, R.drawable.smiley_moon, R.drawable.smiley_sun,
        R.drawable.smiley_et, R.drawable.smiley_heart, R.drawable.smiley_tea, R.drawable.smiley_bread, R.drawable.smiley_noodle, R.drawable.smiley_rice
    };
    /**
     * Same order as smileyDrawables, so a change to one array needs the same change in the other.
     */
    public static int[] miniSmileyDrawables = {
        R.drawable.mini_smiley_happy, R.drawable.mini_smiley_sad, R.drawable.mini_smiley_winking, 
        R.drawable.mini_smiley_tongue, R.drawable.mini_smiley_surprised, R.drawable.mini_smiley_kiss, R.drawable.mini_smiley_yelling, 
        R.drawable.mini_smiley_cool, R.drawable.mini_smiley_mouth, R.drawable.mini_smiley_saliva, 
        R.drawable.mini_smiley_embarrassed, R.drawable.mini_smiley_oo, R.drawable.mini_smiley_think, 
        R.drawable.mini_smiley_crying, R.drawable.mini_smiley_lipssealed, R.drawable.mini_smiley_laughing,
        R.drawable.mini_smiley_confused, R.drawable.mini_smiley_moon, R.drawable.mini_smiley_sun,
        R.drawable.mini_smiley_et, R.drawable.mini_smiley_heart, R.drawable.mini_smiley_tea, R.drawable.mini_smiley_bread, R.drawable.mini_smiley_noodle, R.drawable.mini_smiley_rice
    };
    
    /**
     * The indices run from 0 to 24, matching the array positions above.
     */
    public static int happyIndex = 0;
    public static int sadIndex = 1;
    public static int winkingIndex = 2;
    public static int tongueIndex = 3;
    public static int surprisedIndex = 4;
    public static int kissIndex = 5;
    public static int yellingIndex = 6;
    public static int coolIndex = 7;
    public static int mouthIndex = 8;
    public static int salivaIndex = 9;
    public static int embarrassedIndex = 10;
    public static int ooIndex = 11;
    public static int thinkIndex = 12;
    public static int cryingIndex = 13;
    public static int lipsSealedIndex = 14;
    public static int laughingIndex = 15;
    public static int confusedIndex = 16;
    public static int moonIndex = 17;
    public static int sunIndex = 18;
    public static int etIndex = 19;
    public static int heartIndex = 20;
    public static int teaIndex = 21;
    public static int breadIndex = 22;
    public static int noodleIndex = 23;
    public static int riceIndex = 24;
	
    /**
     * Both getters throw ArrayIndexOutOfBoundsException for an index outside 0 to 24.
     */
    public static int getSmileyDrawable(int index){
		return smileyDrawables[index];
	}
    
    public static int getMiniSmileyDrawable(int index){
		return miniSmileyDrawables[index];
	}
}
