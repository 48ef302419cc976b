/*
 * Computes an MD5 digest and renders it as a 32-character lowercase hex string. On failure it
 * returns an empty string instead of throwing.
 */
package com.ixravex.app.stat.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Turns the text into bytes with the platform default charset before hashing.
     */
    public static String md5(String data){
        return md5(data.getBytes());
    }
    
    public static String md5(byte[] data){
        String retVal = "";
        String mdAlgorithm = "MD5";
        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance(mdAlgorithm);
            algorithm.update(data);
            byte[] messageDigest = algorithm.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                int number = messageDigest[i] & 0xff;// 加上0xFF才会正确转为无符号的整型
                // Bytes below 16 need a leading zero: 0x0a gives "a" from toHexString and becomes
                // "0a", so every byte takes exactly two digits.
                if (number < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(number));
            }
            retVal = hexString.toString();
        } catch(NoSuchAlgorithmException e1) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
