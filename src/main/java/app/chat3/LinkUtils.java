/*
 * Both checks trim the text first and answer false for null.
 */
package app.chat3;

import java.util.regex.Pattern;

/**
 * Tells what a link text is: an e-mail address or a plain number.
 */
public class LinkUtils {
    private static final Pattern EMAIL = Pattern.compile("^(mailto:)?[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", Pattern.CASE_INSENSITIVE);
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }
}
