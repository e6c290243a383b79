/*
 * Android helpers for pixel conversion, string tests on id keys and reading chat XML.
 * parseXmlMessage walks a whole message with a pull parser and gathers into one map the attributes
 * of the msg element and the text of msg, msgtype and evaluate. parseXmlStream reads the direct
 * children of a root element into a map from tag name to text. The key helpers split or search
 * strings without any XML parsing.
 */
package app.chat3;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
	public static int[] screenSize = new int[2];

    public static int dpToPx(final Context context, final float dp)
    {
        // Scales by screen density and rounds half up through the +0.5 before the cast; for
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns the first two underscore-separated segments, so "ab_cd_ef" gives "ab_cd". With fewer
     * than two underscores, indexOf yields -1, substring throws and null is returned, the same as
     * for blank input.
     */
    public static String extractIdPrefix(String key) {
        try {
            if (key == null || key.trim().length() == 0) {
                return null;
            }

            String prefix = key.substring(0, key.indexOf("_"));
            String rest = key.substring(key.indexOf("_") + 1);
            String second = rest.substring(0, rest.indexOf("_"));
            return prefix + "_" + second;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    public static boolean containsT2dMarker(String value) {
        if (value == null)
            return false;

        return value.contains("_ISME9754_T2D_");
    }

    /**
     * True for text that contains "_ISME9754_" but not "_ISME9754_T2D_", which keeps the two
     * markers apart.
     */
    public static boolean containsIsmeOnly(String value) {
        if (value == null)
            return false;

        return value.contains("_ISME9754_") && !containsT2dMarker(value);
    }

    /**
     * Every "&" is escaped before parsing so that bare ampersands parse as text; for example, a
     * msg body "a&b" comes back as "a&b".
     */
    public static Map<String, String> parseXmlMessage(String xml) {
        int eventType = 0;
        // xml转义
        xml = xml.replace("&", "&amp;");

        Map<String, String> map = null;
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = new ByteArrayInputStream(xml.getBytes());

        try {
            map = new HashMap<>();
            // If setInput fails, eventType stays 0, the start-document value, so the loop still
            // runs and stops when next() throws.
            parser.setInput(is, "utf-8");
            eventType = parser.getEventType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Each attribute of a msg element is stored under its own name, so a later msg, or
                // an attribute named msgtype or evaluate, can overwrite earlier entries.
                if ("msg".equals(parser.getName())) {
                    try {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            map.put(parser.getAttributeName(i),
                                    parser.getAttributeValue(i));
                        }
                        // type 为 5 时不读取文本
                        Integer type = Integer.parseInt(map.get("type"));
                        // A missing or non-numeric type attribute makes parseInt throw, so the
                        // text of that msg is not stored. nextText leaves the parser on the end
                        // tag, which next() then moves past.
                        if (type != 5)
                            map.put(parser.getName(), parser.nextText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if ("msgtype".equals(parser.getName())) {
                    try {
                        map.put(parser.getName(), parser.nextText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ("evaluate".equals(parser.getName())) {
                    try {
                        map.put(parser.getName(), parser.nextText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Any parser error ends the walk and keeps whatever has been gathered so far.
            try {
                eventType = parser.next();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return map;
    }

    /**
     * 解析 xml 的子标签，返回标签名到文本的映射
     */
    public static Map<String, String> parseXmlStream(String tag, String content, InputStream in) {
        if (tag.trim().length() == 0)
            return null;

        // A non-blank content string takes precedence over in as the source; with blank content,
        // in is read and must be non-null.
        if (content.trim().length() != 0)
            in = new ByteArrayInputStream(content.getBytes());

        if (in == null)
            return null;

        Map<String, String> map = new HashMap<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(in, "utf-8");
            xmlPullParser.nextTag();
            // Moves to the root, then stores each direct child's name and text until the root's
            // end tag, so "<r><a>1</a><b>2</b></r>" gives {a=1, b=2}. A child that holds elements
            // makes nextText throw, and the partial map is returned.
            while (xmlPullParser.nextTag() == XmlPullParser.START_TAG) {
                map.put(xmlPullParser.getName(), xmlPullParser.nextText());
                if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
                    xmlPullParser.nextTag();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in every case, including one the caller passed in.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
