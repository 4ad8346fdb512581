package com.dev.yqx.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** 汉字转拼音 */
public class CharacterParser {

	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null)
			instance = new CharacterParser();
		return instance;
	}

	/** The text with each Chinese character replaced by its pinyin; other characters stay. */
	public String getSpelling(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (pinyin != null && pinyin.length > 0)
				sb.append(pinyin[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** The length of the text, a Chinese character counting two. */
	public int getStringLength(String text) {
		int length = 0;
		for (char c : text.toCharArray())
			length += Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? 2 : 1;
		return length;
	}
}
