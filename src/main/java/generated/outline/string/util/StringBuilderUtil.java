/*
 * Static string helpers: a builder started from text, a two-string join, and an append of two
 * strings to a given builder. That last one changes the builder passed in and returns its full
 * contents.
 */
package generated.outline.string.util;

/**
 * String building helpers the compiler outlined.
 */
public class StringBuilderUtil {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
