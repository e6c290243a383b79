/*
 * Carries an item's display fields; price is kept as text.
 */
package app.model;

/**
 * A goods or link item shown in the chat.
 */
public class ItemInfo {
    public String name;
    public String imageUrl;
    public String url;
    public String price;
    public int type;
}
