package d.a.a.a;

/**
 * Outlined helper: a StringBuilder that starts with the given text.
 */
public class a_2 {
    public static StringBuilder d(String text) {
        return new StringBuilder(text);
    }
}
