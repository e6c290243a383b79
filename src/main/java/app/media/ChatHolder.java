package app.media;

/**
 * 聊天媒体回调持有者
 */
public class ChatHolder {

    /**
     * 当前的媒体回调
     */
    public static ChatCallback current;

}
