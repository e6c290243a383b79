// Replaces okhttp3.HttpUrl's percent-encoding (its canonicalize is not public in OkHttp 3.14.9).
package g;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class r {

    /** canonicalize: percent-encodes controls, the encode set, '%' and, if asked, '+' and non-ASCII */
    public static String c(String input, String encodeSet, boolean alreadyEncoded, boolean strict,
                           boolean plusIsSpace, boolean asciiOnly, Charset charset) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            boolean escape = alreadyEncoded && cp == '%' && (!strict || isEscape(input, i));
            if (cp == '+' && plusIsSpace) {
                out.append(alreadyEncoded ? "+" : "%2B");
            } else if (cp < 0x20 || cp == 0x7f || (cp >= 0x80 && asciiOnly)
                    || encodeSet.indexOf(cp) != -1 || (cp == '%' && !escape)) {
                for (byte b : ch.getBytes(charset == null ? StandardCharsets.UTF_8 : charset)) {
                    out.append(String.format("%%%02X", b & 0xff));
                }
            } else {
                out.append(ch);
            }
            i += ch.length();
        }
        return out.toString();
    }

    private static boolean isEscape(String s, int i) {
        return i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) != -1
                && Character.digit(s.charAt(i + 2), 16) != -1;
    }
}
