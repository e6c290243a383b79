package app.model;

import java.util.List;

import app.chat.message.ChatMessage;
import app.chat.send.SceneConfig;

//接口回调
public interface ApiCallback {

    //用户上线状态回调
    void onStatus(int userStatus);

    //SDK版本与运行状态回调
    void onStatus(String sdkVersion, int status);

    //未读信息数量回调
    void onCount(String uid, int count);

    //未读信息数量单独回调
    void onCounts(String uid, int pending, int notice, int unread);

    //状态码回调
    void onCode(int errCode);

    //用户信息更新回调
    void onUserUpdated(String id, String name, String icon, String path, int status);

    //公告信息回调
    void onNotice(String message, String title);

    //用户信息回调
    void onUserLoaded(String uid, String error, BaseUser user);

    //用户详细信息回调
    void onUserProfileLoaded(String uid, String error, BaseUser user);

    //用户信息回调(带标志位)
    void onUserLoadedWithFlag(String uid, String error, BaseUser user, boolean flag);

    //错误信息回调
    void onError(String errorMessage, SceneConfig cfg);

    //消息记录回调
    void onMessagesLoaded(String chatKey, List<ChatMessage> messages, ChatMessage oldestMsg, int pending);

    //消息发送回调
    void onAck(String uid, String orderNo);

    //礼品信息回调
    void onGiftsLoaded(String loadError, int giftTotal, String error, int totalAmount, List<Gift> gifts);

    //结果回调
    void onResult(String type, String info);

}
