/*
 * Static string helpers for formatting numbers, truncating text, checking for blank strings,
 * matching mobile numbers, emails and digits, wrapping links, hashing a signature and rewriting
 * URLs. Several of them reuse isBlank.
 */
package com.ixravex.app.util;

import android.text.TextUtils;

import com.ixravex.app.stat.util.Md5Util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类，提供一系列字符串操作的静态方法。
 *
 */
public class StringUtils {

    public static String formatDecimal(double source) {
        // "#.00" always prints two decimals and drops a leading zero, so 0.5 gives ".50" and
        // 3.14159 gives "3.14".
        return new DecimalFormat("#.00").format(source);
    }

    public static String buildSignature(int time) {
        return Md5Util.md5(Md5Util.md5("YOUR_SALT@" + time + "&" + "YOUR_APP_SECRET"));
    }

    /**
     * 截取一段字符串
     *
     * @param maxLen 最大字符数
     * @param cont   字符串内容
     * @return 如字符串长度小于等于maxLen，则原样返回；否则，返回前maxLen个字符再加'...'组成的字符串
     */
    public static String truncate(int maxLen, String cont) {
        if (isBlank(cont)) {
            return cont;
        }
        if (cont.length() > maxLen) {
            // The result can be up to maxLen + 3 chars long, and a negative maxLen makes substring
            // throw.
            cont = cont.substring(0, maxLen) + "...";
        }
        return cont;
    }

    /**
     * 判断字符串非空串
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * @param str 指定的字符串
     * @return 是否是空串
     */
    public static boolean isBlank(String str) {
        // trim only strips chars up to U+0020, so a string of full-width spaces is not blank.
        return null == str || str.trim().equals("");
    }

    /**
     * 是否是有效的手机号
     */
    public static boolean isMobileNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // matches() needs the whole string to fit. That means an optional 86, 086, +86 or +086
        // prefix, then 1 and ten more digits, with optional dashes after the prefix, after the
        // third digit and after the seventh digit.
        Pattern p = Pattern.compile("(?:\\+?0?86)?-?1\\d{2}-?\\d{4}-?\\d{4}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 从字符串中抽取手机号码
     */
    public static String extractMobileNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // 对手机以-分割的号码做预处理
        String sep = "-";
        str = str.replaceAll(sep, "");
        String content = " ";
        str = str.replace(content, "");
        content = "(";
        str = str.replace(content, "");
        content = ")";
        str = str.replace(content, "");
        // After dashes, spaces and parentheses are removed, "(+86) 138-0000-0000" becomes
        // "+8613800000000" and group 1 yields "13800000000". An optional 17951 prefix is skipped
        // in the same way.
        String reg = "^(?:\\+?0?86)?(?:17951)?(1\\d{10})$";
        Pattern p = Pattern.compile(reg);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }


    public static String linkifyUrls(String text) {
        String reg = "((?:https|http)://\\S*)";
        // \S* runs on to the next whitespace, so trailing punctuation becomes part of the link.
        text = text.replaceAll(reg, "<a href=\"$1\">$1</a>");
        return text;
    }


    public static boolean isEmail(String str) {
        String reg = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isDigits(String str) {
        if (isBlank(str)) {
            return false;
        }
        String reg = "^[0-9]*$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 转换移动站的地址
     */
    public static String normalizeUrl(String origin) {
        if (isBlank(origin)) {
            return "http://m.site.example/";
        }
        try {
            origin = origin.replace("m.site.example",
                    "m.site.example/~wcsa/");
            // The inserted path ends in "/", which doubles the slash that followed the host. This
            // step collapses every "//" not preceded by ":", so the scheme's "://" is kept.
            origin = origin.replaceAll("(?<!:)//", "/");
        } catch (Exception e) {
            return origin;
        }
        return origin;
    }
}
