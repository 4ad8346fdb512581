package com.dev.yqx.utils;

import java.util.Comparator;
import java.util.Map;

/** Orders contacts by their sortLetter, A to Z, with "#" last, and within one letter by the pinyin of userNm. */
public class PinyinComparator implements Comparator<Map<String, Object>> {

	@Override
	public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		String l1 = String.valueOf(o1.get("sortLetter"));
		String l2 = String.valueOf(o2.get("sortLetter"));
		if (l1.equals(l2)) {
			CharacterParser parser = CharacterParser.getInstance();
			return parser.getSpelling(String.valueOf(o1.get("userNm"))).compareTo(parser.getSpelling(String.valueOf(o2.get("userNm"))));
		}
		if ("#".equals(l1))
			return 1;
		if ("#".equals(l2))
			return -1;
		return l1.compareTo(l2);
	}
}
