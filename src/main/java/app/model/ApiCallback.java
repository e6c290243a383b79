package app.model;

import java.util.List;

import app.chat.message.ChatMessage;
import app.chat.send.SceneConfig;

//接口回调
public interface ApiCallback {

    //留言发送结果回调
    void onLeaveMessageResult(int status);

    //SDK版本与运行状态回调
    void onStatus(String sdkVersion, int status);

    //未读信息数量回调
    void onCount(String uid, int count);

    //连接结果回调
    void onConnectResult(String settingId, int serverType, int action, int queueCount);

    //状态码回调
    void onCode(int errCode);

    //用户信息更新回调
    void onUserUpdated(String tchatId, String tenantId, String tenantName, String kfName, int sceneMode);

    //请求评价回调
    void onRequestEvaluate(String settingId, String uid);

    //用户信息回调
    void onUserLoaded(String uid, String error, BaseUser user);

    //用户离开会话回调
    void onUserLeave(String settingId, String uid, BaseUser user);

    //用户进入会话回调(带标志位)
    void onUserEnter(String settingId, String uid, BaseUser user, boolean flag);

    //场景设置回调
    void onSceneConfig(String settingId, SceneConfig cfg);

    //消息记录回调
    void onMessagesLoaded(String chatKey, List<ChatMessage> messages, ChatMessage oldestMsg, int pending);

    //商品详情回调
    void onGoodsDetail(String settingId, String detail);

    //留言设置回调
    void onLeaveSettings(String settingId, int isOpen, String leaveWords, int isAnnounce, List<Gift> fields);

    //用户正在输入回调
    void onUserInputting(String settingId, String uid);

}
