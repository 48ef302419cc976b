/*
 * Derives lowercase pinyin initials from Chinese text using pinyin4j, and checks whether a string
 * is made up only of common CJK ideographs.
 */
package com.ixravex.app.util;

public class PinyinUtils {
	public static String getPinyinInitial(char ch) {
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		String[] pinyins = null;
		try {
			// Returns null for characters that have no pinyin reading, and that null is passed on
			// to the caller.
			pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format);
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyins == null) {
			return null;
		}
		// For characters with several readings, only the first reading's first letter is used.
		return pinyins[0].substring(0, 1);
	}

	public static String getInitials(String hans) {
		StringBuilder pinyinName = new StringBuilder();
		char[] nameChar = hans.toCharArray();
		for (int i = 0; i < nameChar.length; i++) {
			String pinyin = getPinyinInitial(nameChar[i]);
			if (pinyin == null) {
				// A character without pinyin is kept as it is, so a letter or digit is its own
				// initial.
				pinyinName.append(nameChar[i]);
			} else {
				pinyinName.append(pinyin);
			}
		}
		// Only the first initial is returned, for example "北京" builds "bj" and returns "b"; a
		// result that trims to one character or fewer is returned whole.
		return pinyinName.toString().trim().length() > 1 ? pinyinName
				.toString().substring(0, 1) : pinyinName.toString();
	}

	public static boolean isChinese(String string) {
		String reg = "[\\u4E00-\\u9FA5]+";
		// The whole string must match, so an empty string or one with any Latin letter returns
		// false.
		if (string.matches(reg)) {
			return true;
		}
		return false;
	}
}
