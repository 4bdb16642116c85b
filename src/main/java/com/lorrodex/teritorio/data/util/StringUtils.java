/*
 * String helpers: shortening large counts with K, M, B, T, Q and P suffixes, SHA-256 hashing to
 * lowercase hex, and e-mail validation with the platform address pattern.
 */
package com.lorrodex.teritorio.data.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.security.MessageDigest;
import java.util.Locale;

public class StringUtils {

    public static String formatWithSuffix(long count) {
        if(count < 9999)
            return String.valueOf(count);

        char[] suffix = { 'K', 'M', 'B', 'T', 'Q', 'P'};
        // exp counts whole groups of a thousand. The six suffixes cover exp 1 to 6, which is
        // enough for any positive long.
        int exp = (int) (Math.log(count) / Math.log(1000));
        double formattedValue = (double) count / Math.pow(1000, exp);
        String placeholderString = Integer.toString((int) formattedValue);
        // keeps three significant digits in total
        String formatString = "%." + (3 - placeholderString.length()) + "f%c";
        return String.format(Locale.getDefault(), formatString, formattedValue, suffix[exp - 1]);
    }

    public static String formatNumericString(String str) {
        // Only all-digit strings that fit in a long are shortened. The empty string, signs, spaces
        // and separators pass through unchanged.
        if (TextUtils.isDigitsOnly(str)) {
            try {
                return formatWithSuffix(Long.parseLong(str));
            } catch (NumberFormatException e) {
                return str;
            }
        }
        return str;
    }

    public static String sha256(String toHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The bytes come from the platform default charset. A null input throws here and is
            // caught, so the method returns null.
            digest.update(toHash.getBytes());
            byte messageDigest[] = digest.digest();
            return toHex(messageDigest);
        }
        catch (Exception e) {
            // no hash available, fall through to null
        }

        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes ff. Single
            // digits get a leading zero, so 10 becomes 0a.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1)
                buffer.append('0');
            buffer.append(hex);
        }
        return buffer.toString();
    }


    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public static String formatCompact(long input) {

        if (input < 9999) {
            return String.valueOf(input);
        }

        char[] suffix = { 'K', 'M', 'B', 'T', 'Q', 'P'};
        int exp = (int) (Math.log(input) / Math.log(1000));
        double formattedValue = (double) input / Math.pow(1000, exp);

        // Always shows one decimal, so 1500000 gives 1.5M.
        return String.format(Locale.getDefault(), "%.1f%c", formattedValue, suffix[exp - 1]);
    }
}
