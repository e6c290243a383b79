package app.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.cyvidor.mirror.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat.emoji.IconEntry;

/**
 * The chat's emoji: each token such as "[微笑]" stands for a picture. Texts show their tokens as
 * the pictures, and the input bar's panel lists them.
 */
public class EmojiManager {
    /**
     * Made lazily in synchronized getInstance, and then kept for the life of the process.
     */
    private static EmojiManager instance;
    /** token to picture, in panel order */
    public final Map<String, Integer> emojis = new LinkedHashMap<>();

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    private EmojiManager() {
        // names and pictures are parallel arrays: entry i of one pairs with entry i of the other,
        // so both must keep the same length and order. A longer names array makes the loop throw
        // ArrayIndexOutOfBoundsException.
        String[] names = {"微笑", "大笑", "眨眼", "害羞", "难过", "大哭", "生气", "惊讶", "疑问", "睡觉", "酷", "亲亲",
                "爱心", "心碎", "赞", "握手", "OK", "鼓掌", "玫瑰", "礼物", "太阳", "月亮", "咖啡", "蛋糕"};
        int[] pictures = {R.drawable.xn_face_01, R.drawable.xn_face_02, R.drawable.xn_face_03, R.drawable.xn_face_04,
                R.drawable.xn_face_05, R.drawable.xn_face_06, R.drawable.xn_face_07, R.drawable.xn_face_08,
                R.drawable.xn_face_09, R.drawable.xn_face_10, R.drawable.xn_face_11, R.drawable.xn_face_12,
                R.drawable.xn_face_13, R.drawable.xn_face_14, R.drawable.xn_face_15, R.drawable.xn_face_16,
                R.drawable.xn_face_17, R.drawable.xn_face_18, R.drawable.xn_face_19, R.drawable.xn_face_20,
                R.drawable.xn_face_21, R.drawable.xn_face_22, R.drawable.xn_face_23, R.drawable.xn_face_24};
        for (int i = 0; i < names.length; i++) {
            // The key is the name in square brackets, such as "[赞]". The LinkedHashMap keeps
            // insertion order.
            emojis.put("[" + names[i] + "]", pictures[i]);
        }
    }

    /** The panel's cells. */
    public List<IconEntry> getEntries() {
        // A new list is built on each call, with one entry per token in map order; editing it
        // leaves emojis unchanged.
        List<IconEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> emoji : emojis.entrySet()) {
            entries.add(new IconEntry(emoji.getValue(), emoji.getKey()));
        }
        return entries;
    }

    /** The text with each known token from start on shown as its picture, at the text's size. */
    public void convertNormalStringToSpannableString(Context context, SpannableStringBuilder text, Pattern pattern, int start) {
        // The caller's pattern picks candidate tokens, and only those that are keys in emojis get
        // a picture; the rest stay as text. With a pattern such as \[[^\]]+\], the text
        // "[微笑][xyz]" gets one span.
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Integer picture = emojis.get(matcher.group());
            // With start 5 in "ab[赞][赞]", the token at index 2 is skipped and the one at index 5
            // is converted.
            if (matcher.start() < start || picture == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(picture);
            // The picture is a fixed 20 dp square whatever the text size; at density 3 that is 60
            // px.
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The text with every occurrence of keyword in red. */
    public CharSequence highlightKeyword(Context context, String text, String keyword) {
        SpannableString highlighted = new SpannableString(text);
        // The search resumes after the end of each hit, so hits never overlap: in "aaa", the
        // keyword "aa" marks only 0 to 2. An empty keyword marks nothing, because the length check
        // ends the loop before any span is set.
        for (int at = text.indexOf(keyword); keyword.length() > 0 && at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
            highlighted.setSpan(new ForegroundColorSpan(Color.RED), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return highlighted;
    }
}
