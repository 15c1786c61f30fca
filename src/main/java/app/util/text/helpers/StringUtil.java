/*
 * Thin helpers that join two strings or start a StringBuilder from one string.
 */
package app.util.text.helpers;

public class StringUtil {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}
