/*
 * Pairs an emoji's drawable resource id, held in code, with its token text;
 * EmojiManager.getEntries builds one per known token.
 */
package app.chat.emoji;

/**
 * One cell of the emoji panel: its picture and the token it types, e.g. "[微笑]". A cell with no
 * text is a blank.
 */
public class IconEntry {
    public int code;
    public String text;

    public IconEntry(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
