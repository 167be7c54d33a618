/*
 * Orders contacts by the toneless pinyin transcription of their names, ignoring case, using
 * pinyin4j. The static toPinyin is also what ContactManager uses to build each contact's
 * searchable pinyin string. It prints ü as v.
 */
package com.norravel.guagua.tool;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class ContactNameComparator implements Comparator {
	final ContactManager manager;

	protected ContactNameComparator(ContactManager manager) {
		this.manager = manager;
	}

	static String toPinyin(String src) {
		StringBuffer pinyin = new StringBuffer();
		char[] hanzis = src.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (int i = 0; i < hanzis.length; i++) {
			// Characters up to 128 are copied unchanged. For a character with several readings,
			// every reading is appended with no separator.
			if (hanzis[i] > 128) {
				try {
					String[] ps = PinyinHelper.toHanyuPinyinStringArray(hanzis[i], format);
					if (ps != null) 
						for (String p : ps) pinyin.append(p);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyin.append(hanzis[i]);
			}
		}
		return pinyin.toString();
	}
	
	@Override
	public final int compare(Object first, Object second) {
		Contact firstContact = (Contact) first;
		Contact secondContact = (Contact) second;
		
		// Pinyin is rebuilt on every comparison, so sorting n contacts converts names many times
		// over.
		String firstPinyin = toPinyin(firstContact.getName());
		String secondPinyin = toPinyin(secondContact.getName());
		return firstPinyin.compareToIgnoreCase(secondPinyin);
	}
}
