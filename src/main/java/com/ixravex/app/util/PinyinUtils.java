package com.ixravex.app.util;

public class PinyinUtils {
	public static String getPinyinInitial(char ch) {
		a.a.a.a.b_2 format = new a.a.a.a.b_2();
		format.a(a.a.a.a.c.b);
		format.a(a.a.a.a.d.c);
		String[] pinyins = null;
		try {
			pinyins = a.a.a.c.a(ch, format);
		} catch (a.a.a.a.a.a_2 e) {
			e.printStackTrace();
		}
		if (pinyins == null) {
			return null;
		}
		return pinyins[0].substring(0, 1);
	}

	public static String getInitials(String hans) {
		StringBuilder pinyinName = new StringBuilder();
		char[] nameChar = hans.toCharArray();
		for (int i = 0; i < nameChar.length; i++) {
			String pinyin = getPinyinInitial(nameChar[i]);
			if (pinyin == null) {
				pinyinName.append(nameChar[i]);
			} else {
				pinyinName.append(pinyin);
			}
		}
		return pinyinName.toString().trim().length() > 1 ? pinyinName
				.toString().substring(0, 1) : pinyinName.toString();
	}

	public static boolean isChinese(String string) {
		String reg = "[\\u4E00-\\u9FA5]+";
		if (string.matches(reg)) {
			return true;
		}
		return false;
	}
}
