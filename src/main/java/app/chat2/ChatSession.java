/*
 * Holds the state of one customer-service chat and receives the chat engine's event callbacks for
 * it. The constructor sets the identity fields, and updateFrom later fills them only where they
 * are still null. updateFrom also clamps the evaluation settings and decides whether the session
 * counts as a first load. Each callback with a body first looks up the ChatManager singleton and
 * keeps its chat screen only when this object is the manager's current session; otherwise the
 * event is dropped. Some events are passed to the screen directly, others are handed to task
 * objects posted with runOnUiThread, and some results are written straight into the screen's
 * session fields.
 */
package app.chat2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import app.chat.message.ChatMessage;
import app.chat.ui.ChatRefreshTask;
import app.chat.ui.ConnectResultTask;
import app.chat.ui.MessageDisplayTask;
import app.chat.ui.RobotStatusTask;
import app.chat.ui.SessionLeaveTask;
import app.model.ApiCallback;
import app.model.BaseUser;
import app.model.ChatParams;
import app.model.EvaluateSetting;
import app.model.Gift;
import app.model.ItemInfo;
import app.chat.send.SceneConfig;
import app.chat3.DebugLog;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天会话类
 * <p>
 * 表示一个聊天会话的完整信息，包括会话参数、消息列表、客服信息等。
 * 实现ApiCallback接口以接收各种聊天事件回调。
 */
public class ChatSession implements ApiCallback {

    // 会话参数
    public String sessionId = null; //会话id
    public int settingId = 0; //配置id
    public int waitCount = 0; //等待人数
    public String lastMessage = null; //最后一条消息

    public List<ChatMessage> messageList = new ArrayList<ChatMessage>(); //消息列表
    public String sessionTitle = null; //会话标题
    public String remark = null; //备注
    public boolean isSilent = false; //是否静默
    public String contactName = null; //联系人姓名
    /**
     * onCount writes the received status text here, through the current screen's session.
     */
    public String inputText = null; // 正在输入文本
    public int rowsBeforeLoad = 0; // 加载更多前的行数
    public int rankIndex = 0; //排队号码
    public boolean isTransferred = false; //是否已转人工
    /**
     * onSceneConfig copies the scene's evaluable value here; isEvaluated is derived from the scene
     * score instead.
     */
    public int evaluateScore = 0; //评价分数
    public boolean isEvaluated = false; //是否已评价
    public int notifyCount = 0; //通知消息数
    public boolean isClosed = false; // 会话是否关闭
    /**
     * onConnectResult stores the server type here, through the current screen's session, before
     * posting the connect task.
     */
    public int connectState = 0; //连接状态
    public ChatManager chatManager = null; //聊天管理器
    /**
     * Reassigned at the start of every callback with a body: the manager's screen when this is the
     * current session, otherwise null, so a screen left over from an earlier event is cleared on
     * the next one.
     */
    public ChatActivity chatActivity = null; //聊天界面
    public boolean isReady = false; //会话是否已准备
    /**
     * updateFrom sets this back to true on each call and clears it only when the new evaluation
     * setting id equals the stored one.
     */
    public boolean isFirstLoad = true;
    public boolean isBusy = false; //会话是否繁忙
    public boolean isRegistered = false;
    public boolean isVisible = false; //界面是否可见，默认false
    public boolean isMuted = false; //是否静音
    public int pendingRequestId = -1; //等待请求ID
    public boolean isConnected = false; //是否已连接
    /**
     * onSceneConfig copies the scene's enableEvaluation value here.
     */
    public int evaluateType = 0; //评价类型
    public boolean hasHistory = false; //是否有历史消息
    public int trimCount = 0; //内存回收次数

    /**
     * chatSessionId, tenantId, settingName, kfUid and kfName keep their first non-null value,
     * because updateFrom fills them only while they are still null.
     */
    public String chatSessionId = null;
    public String settingName = null;
    public String kfUid = null;
    public String kfName = null;
    public List<Gift> userId = null;
    public String tenantId = null;
    /**
     * onUserLeave posts its leave task only when the screen session's map is non-null.
     */
    public Map<String, BaseUser> members = new HashMap<String, BaseUser>();
    /**
     * Replaced by every updateFrom call, even with null; the previous value is read first to
     * compare evaluation ids.
     */
    public ChatParams settings = null;
    /**
     * Holds the clamped evaluation setting from the last updateFrom call whose settings were
     * non-null; it may itself be null.
     */
    public EvaluateSetting currentSetting = null;
    public int leaveOpen = 1;
    public String leaveWords = null;
    public int leaveAnnounce = 0;
    public List<Gift> leaveFields = null;
    public ItemInfo itemInfo = null; //商品信息

    /**
     * 构造函数，初始化聊天会话
     *
     * @param manager     聊天管理器
     * @param chatSessionId 会话ID
     * @param tenantId      配置ID
     * @param settingName   配置名称
     * @param kfUid         客服ID
     * @param kfName        客服名称
     * @param settings    聊天参数设置
     */
    public ChatSession(ChatManager manager, String chatSessionId, String tenantId, String settingName, String kfUid, String kfName, ChatParams settings) {
        // Stores the arguments as given, without the null filtering or evaluation clamping that
        // updateFrom applies; isFirstLoad keeps its default of true.
        chatManager = manager;
        this.chatSessionId = chatSessionId;
        this.tenantId = tenantId;
        this.settingName = settingName;
        this.kfUid = kfUid;
        this.kfName = kfName;
        this.settings = settings;
    }

    /**
     * 更新会话信息
     *
     * @param manager     聊天管理器
     * @param chatSessionId 会话ID
     * @param tenantId      配置ID
     * @param settingName   配置名称
     * @param kfUid         客服ID
     * @param kfName        客服名称
     * @param settings    聊天参数设置
     */
    public void updateFrom(ChatManager manager, String chatSessionId, String tenantId, String settingName, String kfUid, String kfName, ChatParams settings) {
        // Each identity field is filled only when the argument is non-null and the field is still
        // null, so a value set once is not overwritten; for example a stored kfName of A stays A
        // when B is passed.
        if ((manager != null) && (chatManager == null)) {
            chatManager = manager;
        }
        if ((chatSessionId != null) && (this.chatSessionId == null)) {
            this.chatSessionId = chatSessionId;
        }
        if ((tenantId != null) && (this.tenantId == null)) {
            this.tenantId = tenantId;
        }
        if ((settingName != null) && (this.settingName == null)) {
            this.settingName = settingName;
        }
        if ((kfUid != null) && (this.kfUid == null)) {
            this.kfUid = kfUid;
        }
        if ((kfName != null) && (this.kfName == null)) {
            this.kfName = kfName;
        }
        // Reset before the comparison below, so any call counts as a first load unless the
        // evaluation ids match.
        isFirstLoad = true;
        if (settings != null) {
            EvaluateSetting currenSetting = settings.evaluate;
            if (currenSetting != null) {
                // Out-of-range values are reset to 0 in place on the passed object: mode must be 0
                // to 3, level 0 to 2 and enabled 0 or 1; for example mode 5 becomes 0 while mode 3
                // stays.
                if ((currenSetting.mode < 0) || (currenSetting.mode > 3)) {
                    currenSetting.mode = 0;
                }
                if ((currenSetting.level < 0) || (currenSetting.level > 2)) {
                    currenSetting.level = 0;
                }
                if ((currenSetting.enabled != 0)
                        && (currenSetting.enabled != 1)) {
                    currenSetting.enabled = 0;
                }
            }
            // This writes the same object back, so settings.evaluate is unchanged; currentSetting
            // then shares that clamped object.
            settings.evaluate = currenSetting;
            currentSetting = currenSetting;
            // 评价设置id与之前相同时不视为新会话
            if ((this.settings != null) && (this.settings.evaluate != null) && (currenSetting != null)
                    && (this.settings.evaluate.id != null)) {
                // The old id comes from this.settings before the last line replaces it; with old
                // id x and new id x isFirstLoad ends false, while a new id y or a null id leaves
                // it true.
                String ID = currenSetting.id;
                if ((ID != null))
                    if (this.settings.evaluate.id.equals(ID)) {
                        isFirstLoad = false;
                    }
            }
        }
        // Runs even when settings is null, which clears the stored settings while currentSetting
        // keeps its earlier value.
        this.settings = settings;
    }

    /**
     * 接口回调；收到请求评价
     *
     * @param settingId 配置id
     * @param uid       用户id
     */
    @Override
    public void onRequestEvaluate(String settingId, String uid) {
        // Only the current session's screen is told; for any other session chatActivity becomes
        // null and the request is ignored.
        ChatManager manager = ChatManager.getInstance();
        chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        if (chatActivity != null) {
            chatActivity.onNotice();
        }
    }

    /**
     * 收到输入状态
     *
     * @param status 输入状态文本
     * @param mode  未使用
     */
    @Override
    public void onCount(String status, int mode) {
        // The mode argument is not read, and a null status is stored as it is.
        ChatManager manager = ChatManager.getInstance();
        chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
            if (chatActivity == null || chatActivity.session == null) {
                return;
            }
                chatActivity.session.inputText = status;

    }

    /**
     * 当前会话连接结果回调接口
     *
     * @param settingId  配置id
     * @param serverType 服务器类型
     */
    @Override
    public void onConnectResult(String settingId, int serverType, int action, int queueCount) {
        // Returns without any change while the screen has no input bar, so connectState is written
        // only once that bar exists.
        ChatManager manager = ChatManager.getInstance();
        chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
            try {
                if (chatActivity == null || chatActivity.inputBar == null) {
                    return;
                }
                if (chatActivity.session != null)
                    chatActivity.session.connectState = serverType;
                // The task receives action, settingId, serverType and queueCount and runs on the
                // UI thread; any exception before posting is only logged.
                chatActivity.runOnUiThread(new ConnectResultTask(chatActivity, action, settingId, serverType, queueCount));
            } catch (Exception exception) {
                DebugLog.logInfo("Exception", new StringBuilder("onConnectResult ").append(exception.toString()).toString());
            }
    }

    /**
     * 收到评价场景设置
     *
     * @param settingId   配置id
     * @param sceneConfig 场景配置
     */
    @Override
    public void onSceneConfig(String settingId, SceneConfig sceneConfig) {
        ChatManager manager = ChatManager.getInstance();
        chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        try {
            if (chatActivity == null || chatActivity.session == null)
                return;
            // Scene settings are ignored when sceneConfig is null or chatMode equals 1. A score of 0
            // marks the session not evaluated; any other score, negative included, marks it
            // evaluated.
            if ((sceneConfig != null) && (chatActivity.chatMode != 1)) {
                chatActivity.session.evaluateScore = sceneConfig.evaluable;
                chatActivity.session.evaluateType = sceneConfig.enableEvaluation;
                // Logs the previous isEvaluated value, because it runs before the score check
                // below overwrites it.
                DebugLog.logInfo("评价设置，_chatData._ealuated=" + chatActivity.session.isEvaluated + ",scene.score=" + sceneConfig.score);
                if (sceneConfig.score == 0)
                    chatActivity.session.isEvaluated = false;
                else
                    chatActivity.session.isEvaluated = true;
                chatActivity.runOnUiThread(new RobotStatusTask(chatActivity, settingId));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 收到用户信息，通知当前聊天界面
     *
     * @param uid    uid
     * @param userId 用户id
     * @param user   用户信息
     */
    @Override
    public void onUserLoaded(String uid, String userId, BaseUser user) {
        // Only notifies the screen; the uid, userId and user arguments are not passed on.
        ChatManager manager = ChatManager.getInstance();
        chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        if (chatActivity == null) return;
        chatActivity.onUserLoaded();
    }

    /**
     * 收到离开会话信息，用于结束会话
     *
     * @param sessionId 会话id
     * @param uid       用户id
     * @param user      用户信息
     */
    @Override
    public void onUserLeave(String sessionId, String uid, BaseUser user) {
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        if (this.chatActivity != null) {
            try {
                DebugLog.logInfo("kf离开会话   uid: ", uid + " sessionid: " + sessionId);
                // The leave task, which receives the leaving user, is posted only when the
                // screen's session and its members map both exist; uid and sessionId are only
                // logged.
                if (chatActivity.session != null && (chatActivity.session.members != null)) {
                    chatActivity.runOnUiThread(new SessionLeaveTask(chatActivity, user));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收到用户信息及标志
     *
     * @param sessionId 会话id
     * @param uid       用户id
     * @param user      用户信息
     * @param status    标志
     */
    @Override
    public void onUserEnter(String sessionId, String uid, BaseUser user, boolean status) {
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        if (chatActivity == null) return;
        // The join is passed straight to the screen with uid, user and status, without a UI-thread
        // task.
        chatActivity.onUserJoined(uid, user, status);
    }

    /**
     * 收到状态码返回
     *
     * @param status 状态码
     */
    @Override
    public void onLeaveMessageResult(int status) {
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        if (this.chatActivity != null) {
            try {
                // Status 0 and 1 both close an open leave-message screen and show a long toast,
                // with the failure text for 0 and the sent text for 1; any other status does
                // nothing.
                if (status == 0) {
                    // openInstance is null when no leave-message screen is open, so it is checked
                    // before finish.
                    Activity leaveMsgActivity = LeaveMsgActivity.openInstance;
                    if (leaveMsgActivity != null) {//关闭留言界面
                        leaveMsgActivity.finish();
                    }
                    Toast.makeText(chatActivity.getApplicationContext(), chatActivity.getResources().getString(R.string.chat_leave_failed), Toast.LENGTH_LONG).show();
                }
                if (status == 1) {
                    Activity leaveMsgActivity = LeaveMsgActivity.openInstance;
                    if (leaveMsgActivity != null) {
                        leaveMsgActivity.finish();
                    }
                    Toast.makeText(chatActivity.getApplicationContext(), chatActivity.getResources().getString(R.string.chat_leave_sent), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回调后通知当前聊天界面
     *
     * @param settingId 配置id
     * @param uid       用户id
     */
    @Override
    public void onUserInputting(String settingId, String uid) {
        // Only the current session's screen is notified; settingId and uid are not passed on.
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        if (this.chatActivity != null) {
            this.chatActivity.onResult();
        }
    }

    /**
     * Status reports are accepted but change no session state.
     */
    @Override
    public void onStatus(String sdkVersion, int status) {

    }

    /**
     * User updates are accepted but change no fields here, kfName and tenantId included.
     */
    @Override
    public void onUserUpdated(String tchatId, String tenantId, String tenantName, String kfName, int sceneMode) {

    }

    /**
     * 收到列表消息回调
     *
     * @param sessionId 会话id
     * @param messages  消息列表
     * @param newest    当前消息
     * @param type      类型
     */
    @Override
    public void onMessagesLoaded(String sessionId, List<ChatMessage> messages, ChatMessage newest, int type) {
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
            // Messages are posted for display only when session is non-null; otherwise they are dropped.
            if (this.chatActivity == null ) return;
        try{
            if(this.chatActivity.session!=null){
                // messages, newest, type and sessionId go unchanged to the display task on the UI
                // thread; this object's messageList is not updated here.
                this.chatActivity.runOnUiThread(new MessageDisplayTask(this.chatActivity, messages, newest, type, sessionId));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onGoodsDetail(String settingId, String detail) {
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
            if (this.chatActivity == null || this.chatActivity.session == null ) return;
            // A null or empty detail triggers no refresh.
            if(!TextUtils.isEmpty(detail)){
                try{
                    // Only the screen is refreshed; the detail text itself is not passed to the
                    // task.
                    this.chatActivity.runOnUiThread(new ChatRefreshTask(this.chatActivity));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void onCode(int code) {
        ChatManager manager = ChatManager.getInstance();
        this.chatActivity = (this == manager.currentSession) ? manager.chatActivity : null;
        // The code value is not passed on; the screen's onCode is called with no arguments.
        if (this.chatActivity != null)
            this.chatActivity.onCode();
    }


    /**
     * Leave-message settings are ignored by this session.
     */
    @Override
    public void onLeaveSettings(String settingId, int isOpen, String leaveWords, int isAnnounce, List<Gift> fields) {

    }
}
