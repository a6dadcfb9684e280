package com.chinamobile.cmccwifi.utils;

import android.icu.text.Transliterator;

/**
 * Turns Chinese names into lower-case pinyin (no tones, no spaces) for sorting and the index
 * letters of the city and country lists. Text that is not Chinese is lower-cased as it is.
 */
public class PinyinUtils {

	private static Transliterator transliterator;

	private static synchronized Transliterator getTransliterator() {
		// A failed lookup leaves this null, so the lookup is tried again on each call.
		if (transliterator == null) {
			try {
				// Han-Latin gives pinyin with tone marks and Latin-ASCII strips them. E.g. 北京
				// becomes "bei jing" here and "beijing" in toPinyin.
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			} catch (Throwable e) {
				// no ICU on this platform: names are used as they are
			}
		}
		return transliterator;
	}

	public static String toPinyin(String text) {
		if (text == null) {
			return "";
		}
		String result = text;
		Transliterator t = getTransliterator();
		if (t != null) {
			result = t.transliterate(text);
		}
		// Spaces are removed after transliteration because Han-Latin puts one between syllables.
		return result.replaceAll("\\s+", "").toLowerCase();
	}

	public static String getPinyin(String text) {
		return toPinyin(text);
	}
}
