package app.media;

/**
 * Marks the object ChatHolder keeps as the current chat.
 */
public interface ChatCallback {
}
