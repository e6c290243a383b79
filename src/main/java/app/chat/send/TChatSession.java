/*
 * Drives one visitor chat with one tenant through a numbered status machine: find a chat server
 * address, ask for an agent, open a connection, log in and keep the session alive. startRequest
 * schedules run() and the MessageSender on a TaskScheduler; each tick of run() moves the status on
 * by timeouts, while the two Handlers and the connection callbacks (onStateChanged, onMessage,
 * onResult) move it on when replies arrive. Most status changes go through setStatus, which stamps
 * lastActiveTime, asks decideAction what to report, may tear the connection down and reports
 * through notifyStatus. Incoming server methods become entries in memberList or ChatMessage
 * objects handed to the MessageSender, and listener receives every outward event. Platform 0 asks
 * for an agent through ApiClient before connecting, while platform 1 connects as soon as the
 * server address is known.
 */
package app.chat.send;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppUtils;

import app.valuation.callback.ResultCallback;

import app.chat.ChatManager;
import app.chat.ServerInfo;
import app.chat.SessionManager;

import app.chat.message.ChatMessage;
import app.chat.message.EvaluateMessage;
import app.chat.message.FileMessage;
import app.chat.message.PictureMessage;
import app.chat.message.RichTextMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;

import app.chat3.DebugLog;
import app.chat3.TaskScheduler;
import app.chat3.XmlUtils;

import app.http.ApiClient;

import app.model.ApiCallback;
import app.model.BaseUser;
import app.model.NoticeInfo;
import app.model.TenantInfo;
import app.model.UserProfile;

import app.mqtt.AppConnection;

import galroren.manager.GalroRenManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Runnable ticked by chatTimer and as the ResultCallback handed to AppConnection, so
 * connection state changes, downlinks and publish acknowledgements all arrive in this object.
 */
public class TChatSession implements Runnable, ResultCallback {
    /**
     * sessionKey is the prefix of tenantId taken by XmlUtils.extractIdPrefix; it keys the address
     * copy held by SessionManager and the SharedPreferences entries flashserverurl plus key and
     * flashservertime plus key.
     */
    public String tenantId, tenantName, sessionKey, tenantImage, groupId;
    public ApiCallback listener;
    /**
     * Members of the chat keyed by user id. kfHandler replaces its contents with the assigned
     * agent, the user events add to it, and decideAction reads the entry whose id carries the
     * _ISME9754_T2D_ marker.
     */
    public Map<String, BaseUser> memberList;
    /**
     * Holds the session name and id from a successful login; clearSessionState nulls both, and a
     * null name makes sendEndConnection send nothing.
     */
    public SceneConfig sessionState;
    /**
     * Outgoing queue; startRequest schedules it on the same chatTimer as this session, and
     * onResult removes acknowledged messages from it.
     */
    public MessageSender messageRouter;

    /**
     * Set on the first successful remoteSendMessage acknowledgement, so the user right and
     * expiration time are saved once per session object.
     */
    public boolean hasLoggedChat;
    /**
     * status is the step of the session: 0 start, 1 server address requested, 2 address failed, 3
     * address known, 4 agent requested, 5 agent unavailable and waiting to retry, 6 agent ready, 7
     * connected and awaiting login, 8 login failed, 9 logged in, 14 error reply to the agent
     * request. mqttStatus follows onStateChanged, and only 12 counts as connected.
     */
    public int status, mqttStatus;
    /**
     * Idle limit for statuses 7 and 9, taken from SessionManager.timeInMinute; for example 10
     * minutes gives 600000 ms.
     */
    public long clientTimeoutMs;
    /**
     * lastActiveTime is stamped by setStatus with override true and by startRequest, and is the
     * base of the 2 s, retryDelayMs and 30 s waits in run(); lastRequestTime is the base of the 5
     * minute stop; lastKeepAliveTime spaces keepalives 90 s apart.
     */
    public long lastActiveTime, lastMessageTime, lastKeepAliveTime, lastRequestTime;
    public ServerInfo serverInfo;
    public AppConnection chatSession;
    public String tchatId;
    public TaskScheduler chatTimer;
    /**
     * Counts address request attempts in mainHandler. Starting at 1, the first three failures wait
     * 10, 15 and 20 s before retrying (5 s times the incremented count), and the fourth failure
     * falls back to the saved address.
     */
    public int retryCount;
    /**
     * isQueueNotified keeps the queue statistic to one report per wait; isTenantOnline is true
     * while the agent reports status 3 and suspends the 5 minute stop; isWakeUp false makes run()
     * idle; isStopToRequest makes run() return after its status report; isRoomConnected is set
     * only by an enter event.
     */
    public boolean isQueueNotified, isLoggedIn, isTenantOnline, isWakeUp, isStopToRequest, isRoomConnected;
    /**
     * loginTimeoutCount counts login failures handled in status 8; requestMode 0 holds the request
     * back until the visitor sends a message; sceneType comes from the agent info or the scenemode
     * of a scene update, and 1 marks enter events final.
     */
    public int loginTimeoutCount, requestMode, greetMode, sceneType;
    /**
     * needRefresh forces the next notifyStatus to call onConnectResult even without a change, and
     * is cleared when it does.
     */
    public boolean isStarted, needRefresh;
    public TenantInfo kfInfo;
    public String goodsUrl, extraTag;
    public ChatManager uiCallback;
    public String navBarText, goodsDetail, greetDetail;
    /**
     * Last queue count reported by notifyStatus; -1 until an agent entry is seen.
     */
    public int lastQueueCount;
    /**
     * Static, so every session shares it. setStatus sets it to 0 when decideAction returns 4
     * (waiting in queue) and to 2000 otherwise; run() waits this long in status 5 before asking
     * for an agent again.
     */
    public static int retryDelayMs = 2000;
    /** 轮询次数上限（每 5 轮调用一次 fetchGoodsDetail） */
    private static final int MAX_POLL_COUNT = 20;
    /**
     * While needPoll is set, run() counts ticks in pollCount and calls fetchGoodsDetail only on
     * the multiples of 5 below MAX_POLL_COUNT.
     */
    public boolean needPoll;
    public int pollCount;
    /**
     * Holds the last action passed to notifyStatus, not an agent status; the initial -1 makes the
     * first report always go out.
     */
    public int lastKfStatus;
    /**
     * Set once the visitor has sent a message that started a request; with requestMode 0 it is
     * what lets startRequest go ahead.
     */
    public boolean isVisitorSent;
    public boolean isSending;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the session, so this
     * handler and kfHandler run on that thread. It receives the server address reply from
     * ApiClient: what 10 carries a reply body, what 20 a failed request.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch(message.what) {
                case 10:
                    try {
                        String responseString = message.obj.toString();
                        // A blank body breaks out of the switch and leaves status as it was.
                        if (responseString == null || responseString.trim().length() == 0) {
                            break;
                        } else {
                            // cacheFlashServer parses the body and keeps it under sessionKey; the
                            // address only counts with a serverUrl and a positive expireTime.
                            serverInfo = SessionManager.getInstance().cacheFlashServer(sessionKey, responseString);
                            if (serverInfo != null && serverInfo.serverUrl != null) {
                                if (serverInfo.expireTime > 0L) {
                                    // Status 3 is set before the follow-up call because
                                    // requestChat acts only in status 3 and createConnection only
                                    // in 3 or 6.
                                    setStatus(3, true);
                                    if (SessionManager.getInstance().platform == 0) {
                                        DebugLog.logInfo("请求服务器地址成功！Request Servers! success!");
                                        requestChat(1);
                                    } else if (SessionManager.getInstance().platform == 1) {
                                        createConnection();
                                    }

                                    return;
                                }
                            }

                            // A reply without a usable address ends in status 2, which run() turns
                            // back into status 0 after 2 s, and listener hears code 10001.
                            DebugLog.logError("获取服务器地址 Failed!  msg = " + responseString);
                            setStatus(2, true);

                            try {
                                if (listener != null) {
                                    listener.onCode(10001);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while handling the reply also falls to status 2, so the tick
                        // starts over from 0 later.
                        setStatus(2, true);
                        return;
                    }
                default:
                    break;
                // A failed request is retried while retryCount is at most 3, each time after 5 s
                // times the incremented count; after that the address saved in SharedPreferences
                // is tried.
                case 20:
                    try {
                        if (retryCount <= 3) {
                            ++retryCount;
                            // The retry answers into this same handler, so its result comes
                            // through case 10 or 20 again.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String url = SessionManager.getInstance().buildFlashServerUrl(sessionKey);
                                    ApiClient.ApiClientHolder.instance.get(url, mainHandler);
                                    DebugLog.logErrorDetail("打开聊窗，请求服务器地址！请求失败，请求次数小于3次，请求间隔为5,10,15s");
                                }
                            }, 5 * 1000 * retryCount);
                        } else {
                            Context context = SessionManager.getInstance().context;
                            SharedPreferences prefs = null;
                            if (context != null) {
                                prefs = context.getSharedPreferences("getflashserver", Context.MODE_PRIVATE);
                                prefs.edit();
                            }

                            String flashserverurl = "flashserverurl" + sessionKey;
                            String responseString = "";
                            if (prefs != null) {
                                responseString = prefs.getString(flashserverurl, "");
                            }

                            // A non-blank saved address is parsed without changing status; with
                            // nothing saved the session goes to status 2.
                            if (responseString != null && responseString.trim().length() != 0) {
                                serverInfo = SessionManager.getInstance().cacheFlashServer(sessionKey, responseString);
                                DebugLog.logErrorDetail("打开聊窗，请求服务器地址！请求失败，请求次数大于3次，使用本地server地址");
                            } else {
                                DebugLog.logErrorDetail("打开聊窗，请求服务器地址！请求失败，请求次数大于3次，本地没有存，则失败！");
                                setStatus(2, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
            }

        }
    };

    public String kfId = null;
    public String kfName = null;
    public String kfAvatar = null;

    /**
     * Receives the requestchat reply sent by requestChat. The body is agent information whose
     * status decides the next step: connect for 1 or 2, wait in queue for 3, stop asking for 0 or
     * 4.
     */
    public Handler kfHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 10:
                    try {
                        String responseString = message.obj.toString();

                        if (responseString == null || responseString.trim().length() == 0) {
                            return;
                        }
                        DebugLog.logInfo("请求T2D-->KFinfo= " + responseString);
                        // Any body containing the text error sets status 14, which setStatus on
                        // platform 0 reports as action 3.
                        if (responseString.contains("error")) {
                            setStatus(14, true);
                            uiCallback.reportStatistic(13);
                            return;
                        }
                        TenantInfo kfInfoObject = TenantInfo.fromJson(responseString);

                        // Only an agent with a non-blank userId is taken; memberList is cleared
                        // first so it holds just this agent, which decideAction and notifyStatus
                        // look up.
                        if (kfInfoObject != null && kfInfoObject.userId.trim().length() != 0) {
                            memberList.clear();
                            kfInfo = kfInfoObject;
                            kfId = kfInfoObject.userId;

                            kfName = kfInfoObject.userName;
                            sceneType = kfInfoObject.userType;
                            kfAvatar = kfInfoObject.iconUrl;

                            memberList.put(kfId, kfInfoObject);

                            if (kfInfoObject.status == 1) {
                                uiCallback.reportStatistic(10);
                            }

                            // Status 3 is a queue wait: statistic 11 fires once per wait, and
                            // isTenantOnline true keeps run() from giving up after 5 minutes.
                            if (kfInfoObject.status == 3) {

                                if (!isQueueNotified) {
                                    uiCallback.reportStatistic(11);
                                    isQueueNotified = true;
                                }

                                isTenantOnline = true;
                            } else {
                                isTenantOnline = false;
                            }

                            // notifyUser with action 1 also sets isRoomConnected, which
                            // decideAction uses when no agent entry is found.
                            if (kfInfoObject.status == 0 ||
                                kfInfoObject.status == 1 ||
                                kfInfoObject.status == 2 ||
                                kfInfoObject.status == 3 ||
                                kfInfoObject.status == 4) {
                                notifyUser(kfInfoObject, 1, true);
                            }

                            // Offline agent: isStopToRequest makes run() return after its status
                            // report until startRequest clears it, and the member list is emptied.
                            if (kfInfoObject.status == 0 ||
                                    kfInfoObject.status == 4){

                                isQueueNotified = false;
                                DebugLog.logError("请求客服! failed! 客服不在线");
                                isStopToRequest = true;

                                setStatus(5, true);

                                uiCallback.reportStatistic(12);

                                memberList.clear();
                                return;
                            }

                            // Agent ready: status 6 lets createConnection build the connection
                            // now; run() would also call it on the next tick while status is 6.
                            if (kfInfoObject.status == 1 ||
                                    kfInfoObject.status == 2) {
                                setStatus(6, true);
                                isQueueNotified = false;

                                DebugLog.logInfo("请求客服成功！Request KF! success!");

                                setStatus(6, true);

                                createConnection();
                            } else {
                                setStatus(5, true);
                            }
                        } else {
                            // No usable agent, a failed request (what 20) or any other message:
                            // status 5 and statistic 13, so run() asks again after retryDelayMs.
                            DebugLog.logError("请求客服 Failed!  msg = " + responseString);
                            setStatus(5, true);

                            uiCallback.reportStatistic(13);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setStatus(5, true);
                        uiCallback.reportStatistic(13);
                    }
                    break;
                case 20:
                    DebugLog.logError("请求客服  KF! failed!  msg = " + message.obj.toString());
                    setStatus(5, true);
                    uiCallback.reportStatistic(13);
                    return;
                default:
                    DebugLog.logError("请求客服  KF! failed!");
                    setStatus(5, true);
                    uiCallback.reportStatistic(13);
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param manager     所属 ChatManager
     * @param own_tchatid 是否已有内部 tchatId
     * @param tchatId     内部 tchatId（own_tchatid=true 时有效）
     * @param listener    事件回调
     * @param tenantId    settingid
     * @param tenantName  settingname
     * @param groupId     客组 ID
     * @param image       未使用
     * @param navBarText  导航条文字
     */
    public TChatSession(ChatManager manager, boolean own_tchatid, String tchatId, ApiCallback listener, String tenantId, String tenantName, String groupId, String image, String navBarText) {
        // Every field gets its default before the try block, so if anything inside fails the
        // object still holds these defaults and the exception is only printed.
        this.navBarText = null;
        this.tenantId = null;
        this.tenantName = null;
        this.sessionKey = null;
        this.kfId = null;
        this.kfName = null;
        this.kfAvatar = null;
        this.groupId = null;
        this.listener = null;
        this.memberList = null;
        this.sessionState = null;
        this.messageRouter = null;
        this.status = 0;
        this.mqttStatus = 11;
        this.lastActiveTime = 0L;
        this.lastMessageTime = 0L;
        this.lastKeepAliveTime = 0L;
        this.lastRequestTime = 0L;
        this.serverInfo = null;
        this.chatSession = null;
        this.tchatId = null;
        this.chatTimer = null;
        this.retryCount = 1;
        this.isLoggedIn = false;
        this.isTenantOnline = false;
        this.isWakeUp = true;
        this.isStopToRequest = false;
        this.sceneType = 0;
        this.loginTimeoutCount = 0;
        this.requestMode = 1;
        this.greetMode = 1;
        this.isStarted = false;
        this.needRefresh = false;
        this.kfInfo = null;
        this.extraTag = null;
        this.isVisitorSent = false;
        this.isSending = false;
        this.goodsUrl = null;
        this.goodsDetail = null;
        this.needPoll = false;
        this.pollCount = 0;
        this.lastKfStatus = -1;
        this.lastQueueCount = -1;
        this.hasLoggedChat = false;
        // timeInMinute is read once here, so later changes in SessionManager do not affect this
        // session.
        this.clientTimeoutMs = SessionManager.getInstance().timeInMinute * 60000L;
        this.isRoomConnected = false;
        this.isQueueNotified = false;

        try {
            this.uiCallback = manager;
            this.tenantId = tenantId;
            this.tenantName = tenantName;
            this.groupId = groupId;
            this.listener = listener;
            this.sessionKey = XmlUtils.extractIdPrefix(tenantId);
            this.navBarText = navBarText;
            this.serverInfo = new ServerInfo();
            // Without an own id a random int is used, which may be negative.
            if (!own_tchatid) {
                this.tchatId = String.valueOf((new Random()).nextInt());
            } else {
                this.tchatId = tchatId;
            }
            this.chatSession = null;

            // memberList and serverInfo exist before setStatus(0) runs, because it reads both
            // through decideAction and notifyStatus.
            memberList = new HashMap();
            sessionState = new SceneConfig();

            //----初始化消息队列-----------
            this.messageRouter = new MessageSender(this);

            //----初始化过程----
            this.setStatus(0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on platform 0 and only in status 3; moving to status 4 first keeps the repeated
     * calls from run() and mainHandler from sending a second request. The reply goes to kfHandler,
     * and from only appears in the log.
     */
    public final void requestChat(int from) {
        if (SessionManager.getInstance().platform == 0 && this.status == 3) {
            this.setStatus(4, true);
            SessionManager manager = SessionManager.getInstance();
            String serverUrl = this.serverInfo.serverUrl;
            String settingId = this.tenantId;
            String uidGroup = this.groupId;
            String url = null;
            if (settingId != null) {
                try {
                    if (settingId.trim().length() != 0) {
                        // uids is groupId when that is non-blank, otherwise tenantId.
                        String uids = uidGroup == null || uidGroup.trim().length() == 0 ? settingId : uidGroup;
                        // ts carries the current time in ms; the remaining query values come from
                        // SessionManager and the ChatManager's userTag.
                        url = serverUrl + "?query=requestchat&siteid=" + SessionManager.getInstance().siteId + "&settingid=" + settingId + "&uids=" + uids
                                + "&uid=" + SessionManager.getInstance().uid + "&userlevel=" + SessionManager.getInstance().userLevel + "&usertag=" + this.uiCallback.userTag
                                + "&userrank=" + SessionManager.getInstance().userRank + "&issingle=" + manager.isSingle + "&cid=" + SessionManager.getInstance().clientId
                                + "&type=" + SessionManager.getInstance().userLevel + "&ts=" + new Date().getTime()
                                + "&from=AndroidSDK&version=2.6.6.4_1109";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DebugLog.logInfo("开始T2D!  url&params: " + url + ",location=" + from);
            ApiClient.ApiClientHolder.instance.get(url, kfHandler);
        }
    }

    /**
     * Nulling name means a later sendEndConnection sends nothing, so callers send the end message
     * before clearing.
     */
    public final void clearSessionState() {
        this.sessionState.name = null;
        this.sessionState.sessionId = null;
    }

    /**
     * Ends the connection and returns to status 0 by assignment, not setStatus: setStatus itself
     * calls resetChat, and this neither re-enters it nor stamps lastActiveTime nor notifies.
     * isWakeUp stays true, so the next tick starts over from 0.
     */
    public final void resetChat() {

        try {
            DebugLog.logInfo("resetThisTchat! status = CS_INIT");
            if (this.chatSession != null) {
                // sendEndConnection needs both chatSession and sessionState.name, so it runs
                // before disconnect and clearSessionState.
                sendEndConnection();
                this.chatSession.disconnect();

                this.chatSession = null;

                clearSessionState();
            }

            this.isWakeUp = true;
            this.isLoggedIn = false;
            this.isVisitorSent = false;

            this.status = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands an outgoing message to the MessageSender, first waking the session if needed. msgType
     * 533 skips every check, and msgType 5 and system messages never start a request.
     */
    public void sendMessage(ChatMessage message) {
        try {
            if (message.msgType == 533) {
                this.messageRouter.dispatchMessage(message);
                return;
            }

            if (message.msgType != 5) {
                if (!message.isSystem) {
                    DebugLog.logInfo("startToRequest _isWakeUp=" + this.isWakeUp + ",_isStopToRequest=" + this.isStopToRequest + ",isVisitorSendMessageFlag=" + this.isVisitorSent);

                    // && binds before ||, so the request restarts when the session sleeps, has
                    // been stopped, or, in a request mode other than 1, on the first visitor
                    // message. isVisitorSent is set before startRequest, which lets startRequest
                    // go ahead in requestMode 0.
                    if (!this.isWakeUp || this.isStopToRequest || this.requestMode != 1 && !this.isVisitorSent) {
                        this.isVisitorSent = true;
                        this.startRequest(2);
                    }
                }
            }

            this.messageRouter.dispatchMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike resetChat, this clears isWakeUp, so run() returns before any status handling until
     * startRequest wakes it. from is only logged.
     */
    public void sleepChat(int from) {

        try {
            DebugLog.logInfo(" sleepThisChat!location= " + from);

            if (this.chatSession != null) {
                sendEndConnection();
                this.chatSession.disconnect();
                this.chatSession = null;
                clearSessionState();
            }

            // Unlike destroy and release, isStopToRequest and chatTimer are left alone, so the
            // tick keeps running but returns after its network check and onStatus until
            // startRequest sets isWakeUp again.
            this.isWakeUp = false;
            this.isLoggedIn = false;
            this.isVisitorSent = false;

            GalroRenManager.loginGalroRen(SessionManager.getInstance().context, SessionManager.getInstance().siteId, SessionManager.getInstance().uid, SessionManager.getInstance().deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restarts the status machine from 0 and clears the stop and login flags; in requestMode 0
     * nothing happens until the visitor has sent a message. The timer is created and scheduled
     * with 1000 ms only on the first call, later calls just reset the state it reads, and destroy
     * or release must null it for a new one to be made.
     */
    public void startRequest(int from) {
        try {
            if (this.requestMode == 0 && !this.isVisitorSent) {
                return;
            }

            DebugLog.logInfo("startToRequest location=" + from);
            this.status = 0;
            this.isWakeUp = true;
            this.isStopToRequest = false;
            this.isLoggedIn = false;
            // Both times are restamped, so the 5 minute stop and the 30 s reset in run() count
            // from this call.
            this.lastRequestTime = System.currentTimeMillis();
            this.lastActiveTime = System.currentTimeMillis();

            if (this.chatTimer == null) {
                this.chatTimer = new TaskScheduler();
                this.chatTimer.schedule(this, 1000L);
                this.chatTimer.schedule(this.messageRouter, 1000L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status, stamps lastActiveTime when override is true, asks decideAction for the action
     * and reports it; run() passes false to re-report the current step while the waits keep
     * counting. On platform 0 an error status 14 or a stop request forces action 3, and a
     * logged-in chat loses its connection in the cases below.
     */
    public final void setStatus(int statusCode, boolean override) {
        try {
            this.status = statusCode;
            if (override) {
                this.lastActiveTime = System.currentTimeMillis();
            }

            int action = this.decideAction(this.memberList);

            if (SessionManager.getInstance().platform == 0) {
                if (this.status == 14) {
                    action = 3;
                }

                // In status 9 an action of 2 or 3 resets the chat, putting status back to 0.
                if ((action == 2 || action == 3) && this.status == 9) {
                    this.resetChat();
                }

                if (this.isStopToRequest) {
                    action = 3;
                }

                // On platform 0, moving a logged-in session to any status other than 9 drops the
                // connection.
                if (this.status != 9 && this.isLoggedIn) {
                    this.resetChat();
                }

                // Refreshing lastRequestTime while logged in means the 5 minute stop in run(),
                // which counts only outside status 9, starts from the time the session left 9.
                if (this.status == 9 && this.isLoggedIn) {
                    this.lastRequestTime = System.currentTimeMillis();
                }
            }

            if (SessionManager.getInstance().platform == 1 && action == 5 && this.status == 9) {
                this.resetChat();
            }

            if (action == 4) {
                retryDelayMs = 0;
            } else {
                retryDelayMs = 2000;
            }
            // serverType defaults to 1 without serverInfo. In requestMode 0 before a visitor
            // message, any action but 1 is reported as 0.
            this.notifyStatus(this.serverInfo != null ? this.serverInfo.serverType : 1, this.requestMode == 0 && !this.isVisitorSent && action != 1 ? 0 : action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the action for the current state, read from network type, platform, wake flag, the
     * agent entry and the connection: 1 no network, 0 nothing to do, 2 (platform 0) or 5 (platform
     * 1) not yet connected and logged in, 3 agent status 0, 4 or 5, and 4 waiting in queue. It may
     * also put a logged-in chat to sleep. Any exception, such as a marked member that is not a
     * TenantInfo, gives 0.
     */
    public final int decideAction(Map<String, BaseUser> members) {
        try {
            if (SessionManager.getInstance().networkType == 0) {
                return 1;
            }
            if (SessionManager.getInstance().platform == 0) {
                if (!this.isWakeUp) {
                    return 0;
                }
                if (members != null && members.size() != 0) {
                    int markedCount = 0;
                    Iterator<BaseUser> memberIterator = members.values().iterator();

                    int status = -1;
                    int pendingCount = -1;

                    // Only members whose id contains _ISME9754_T2D_ count. The loop stops at the
                    // first with status 1 or 2, otherwise the last one met supplies status and
                    // pendingCount; if iteration meets statuses 3 then 1, status 1 is used.
                    while (memberIterator.hasNext()) {
                        BaseUser user = memberIterator.next();
                        if (user.userId.contains("_ISME9754_T2D_")) {
                            ++markedCount;
                            status = user.status;
                            pendingCount = ((TenantInfo) user).pendingCount;
                            if (status == 1 || status == 2) {
                                break;
                            }
                        }
                    }

                    // No agent entry while an enter event had set isRoomConnected: a logged-in
                    // chat goes to sleep here, as a side effect of this query, otherwise 2 asks
                    // for a connection.
                    if (markedCount == 0 && this.isRoomConnected) {
                        if (this.isLoggedIn) {
                            this.sleepChat(1);
                            return 0;
                        }
                        return 2;
                    }
                    // Queue wait: agent status 3 with a known pendingCount before login gives 4,
                    // which setStatus turns into a zero retry delay.
                    if (status == 3 && pendingCount != -1 && !this.isLoggedIn) {
                        return 4;
                    }
                    // Status -1, no marked member, also lands here. A connection without login or
                    // not at mqttStatus 12, or no connection and no login, gives 2; only a
                    // logged-in, connected chat gives 0.
                    if (status != 0 && status != 4 && status != 5) {
                        if (!this.isWakeUp) {
                            return 0;
                        }
                        if (this.chatSession != null && !this.isLoggedIn || this.chatSession != null && this.mqttStatus != 12) {
                            return 2;
                        }
                        if (this.chatSession == null && !this.isLoggedIn) {
                            return 2;
                        }
                        return 0;
                    }
                    return 3;
                }
                // An empty or null member list gives 2.
                return 2;
            }
            // Platform 1 makes no agent request, so only the wake flag and the connection state
            // matter, with 5 in place of 2.
            if (SessionManager.getInstance().platform == 1) {
                if (!this.isWakeUp) {
                    return 0;
                }
                if (this.chatSession != null && !this.isLoggedIn || this.chatSession != null && this.mqttStatus != 12) {
                    return 5;
                }
                if (this.chatSession == null && !this.isLoggedIn) {
                    return 5;
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Acknowledgement of a published request. For remoteSendMessage the fourth param is the
     * message XML; its msgid finds the pending message in the sender, and a true result marks it
     * sent with sendStatus 2, removes it from the pending queue and index, notifies and saves it.
     * remoteRequestEvalute goes to onRequestEvaluate whatever the result.
     */
    @Override
    public void onResult(boolean result, String msg) {
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String method = jsonObj.getString("method");
            if (method.equals("remoteSendMessage")) {
                JSONArray params = (JSONArray)jsonObj.get("params");
                if (params == null) {
                    return;
                }

                DebugLog.logInfo("onPublish_remoteSendMessage, params =" + params.toString());
                // Fewer than four params means there is no message XML, so nothing is matched.
                if (params.length() < 4) {
                    return;
                }
                String xmlMsg = params.getString(3);
                DebugLog.logInfo("onPublish_remoteSendMessage, msgxml =" + xmlMsg);
                if (xmlMsg != null && xmlMsg.trim().length() != 0) {
                    if (result) {
                        DebugLog.logInfo("loginGalroRen, thisTimeHasChat=" + hasLoggedChat);

                        if (hasLoggedChat == false) {
                            hasLoggedChat = true;
                            AppUtils.saveUserRight(SessionManager.getInstance().context, true);

                            AppUtils.saveExpirationTime(SessionManager.getInstance().context);
                        }
                    }
                    Map<String, String> items = AppUtils.parseXml(xmlMsg, null);

                    String msgId = items.get("msgid");
                    String messageType = items.get("type");
                    String msgType = items.get("msgtype");
                    DebugLog.logInfo("Tchat-->上行确认消息   result = " + result + " msgid= " + msgId);

                    if (msgId != null) {
                        if (msgId.trim().length() != 0) {
                            MessageSender sender = this.messageRouter;
                            try {
                                if (msgId.trim().length() != 0) {
                                    ChatMessage sentMessage = sender.messageIndex.get(msgId);
                                    // A failed acknowledgement leaves the message pending in the
                                    // sender.
                                    if (sentMessage != null && result) {
                                        sentMessage.sendStatus = 2;
                                        sender.removeMessage(sender.pendingQueue, sender.messageIndex, sentMessage);
                                        sender.service.notifyMessages(null, sentMessage, 1);
                                        sender.saveToDatabase(sentMessage);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (method.equals("remoteRequestEvalute")) {
                JSONArray params = (JSONArray)jsonObj.get("params");
                this.onRequestEvaluate(params);
                DebugLog.logInfo("Tchat-->评价确认消息   result = " + result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tracks the connection: state 0 sets mqttStatus 11, its initial value, and reports statistic
     * 15; 1 sets 10; 2 sets 12. On 2 the session enters status 7 and publishes the room connect
     * request, whose LoginResult reply reaches onLoginResult; run() allows that reply 2 s from the
     * setStatus(7) stamp.
     */
    @Override
    public void onStateChanged(int state) {

        if (state == 0) {
            this.mqttStatus = 11;
            this.uiCallback.reportStatistic(15);
        }

        if (state == 1) {
            this.mqttStatus = 10;
        }

        if (state == 2) {
            this.mqttStatus = 12;
            this.setStatus(7, true);
            String roomConnectStr = null;
            // Platform 0 addresses the room with the agent id kfId and the client id, passing
            // tenantId last; platform 1 puts tenantId in the agent position, uses the device id,
            // and passes an empty last value.
            if (SessionManager.getInstance().platform == 0) {
                roomConnectStr = AppUtils.buildRoomConnectParams(SessionManager.getInstance().uid, "", this.getSessionId(), this.kfId, SessionManager.getInstance().clientId, 5, 0, 0, SessionManager.getInstance().uname, SessionManager.getInstance().userLevel, tenantId);
            } else if (SessionManager.getInstance().platform == 1) {
                String uid = SessionManager.getInstance().uid;
                String sessionId = this.getSessionId();
                String settingId = this.tenantId;
                String deviceId = SessionManager.getInstance().deviceId;
                roomConnectStr = AppUtils.buildRoomConnectParams(uid, "", sessionId, settingId, deviceId, 5, 0, 0, SessionManager.getInstance().uname, SessionManager.getInstance().userLevel, "");
            }

            DebugLog.logInfo("Tchat--> roomconnect!   roomConnectStr= " + roomConnectStr);
            this.sendRaw(roomConnectStr);
        }

    }

    /**
     * Routes a downlink by its method name to the matching handler; remoteNotifyTransferAction and
     * unknown methods are ignored. Each handler takes the params array, except history, which
     * takes its first element, and any parse failure drops the message.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            String method = jsonObj.getString("method");
            JSONArray params;
            DebugLog.logInfoDetail("tchat-->下行消息==" + jsonObj);

            if (method.equals("LoginResult")) {
                params = (JSONArray)jsonObj.get("params");
                this.onLoginResult(params);

                // A login reply also clears the tenant's unread count, whether or not the login
                // succeeded.
                GalroRenManager.clearUnreadCount(SessionManager.getInstance().context, this.tenantId);

                return;
            }

            if (method.equals("remoteHistroyMessage")) {
                params = (JSONArray)jsonObj.get("params");
                this.onHistoryMessage(params.getString(0));
                return;
            }

            if (method.equals("remoteSendMessage")) {
                params = (JSONArray)jsonObj.get("params");
                this.onSendMessage(params);
                return;
            }

            if (method.equals("remoteSearchWaiter")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserInfo(params);
                return;
            }

            if (method.equals("remoteNotifyUserInformation")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserInfo(params);
                return;
            }

            if (method.equals("remoteNotifyUserEnter")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserEnter(params);
                return;
            }

            if (method.equals("remoteNotifyUserLeave")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserLeave(params);
                return;
            }

            if (method.equals("remoteNotifyUserClose")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserClose(params);
                return;
            }

            if (method.equals("remoteNotifySessionScene")) {
                params = (JSONArray)jsonObj.get("params");
                this.onSessionScene(params);
                return;
            }

            if (method.equals("remoteRequestEvalute")) {
                params = (JSONArray)jsonObj.get("params");
                this.onRequestEvaluate(params);
                return;
            }

            if (method.equals("remoteNotifyUserInputing")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserInputting(params);
                return;
            }

            if (method.equals("remoteNotifyUserList")) {
                params = (JSONArray)jsonObj.get("params");
                this.onUserList(params);
                return;
            }

            if (method.equals("remoteNotifyTransferAction")) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the connection only in status 3 or 6 and only when none exists, so repeated calls
     * from run() or the request's answer, whichever thread comes second, create nothing new. It
     * returns without changing status when uid, deviceId or host is blank.
     */
    public final synchronized void createConnection() {
        if ((this.status == 3 || this.status == 6) && this.chatSession == null) {
            String userId = SessionManager.getInstance().uid;
            String userToken = SessionManager.getInstance().deviceId;
            String serverURL = this.serverInfo.host;
            String agentId = "";
            if (SessionManager.getInstance().platform == 0) {
                // On platform 0 the agent id is passed only when kfId carries the T2D marker, else
                // an empty string; platform 1 passes tenantId.
                if (XmlUtils.containsT2dMarker(this.kfId)) {
                    agentId = this.kfId;
                }
            } else if (SessionManager.getInstance().platform == 1) {
                agentId = this.tenantId;
            }

            String pageId = this.getSessionId();
            if (userId == null || userId.trim().length() == 0 || userToken == null || userToken.trim().length() == 0 || serverURL == null || serverURL.trim().length() == 0) {
                return;
            }

            // Each connection gets a fresh random long as its client id.
            Random ran = new Random();
            Long longvalue = ran.nextLong();
            String clientId = longvalue.toString();
            this.chatSession = new AppConnection(clientId, userId, userToken, serverURL, agentId, pageId, this);
            try {
                // setState(1) is called only when the AppConnection holds an mqttConnection.
                if (chatSession.mqttConnection != null) {
                    chatSession.setState(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Final teardown: sends the end message, disconnects, sets isStopToRequest and unschedules
     * both tasks before dropping chatTimer, so a later startRequest builds a new timer. It differs
     * from release only in calling GalroRenManager.loginGalroRen where release calls
     * roomDisconnect.
     */
    public void destroy() {
        try {
            DebugLog.logInfo("ChatSession destory!!!");

            if (this.chatSession != null) {
                sendEndConnection();
                this.chatSession.disconnect();
                this.chatSession = null;
                clearSessionState();
            }

            this.isStopToRequest = true;
            this.isLoggedIn = false;
            this.isVisitorSent = false;

            this.status = 0;
            GalroRenManager.loginGalroRen(SessionManager.getInstance().context, SessionManager.getInstance().siteId, SessionManager.getInstance().uid, SessionManager.getInstance().deviceId);

            if (this.chatTimer != null) {
                this.chatTimer.unschedule(this);
                this.chatTimer.unschedule(this.messageRouter);
                this.chatTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Publishes an object with method remoteEndConnection and params [session name, uid]. Nothing
     * is sent before a successful login set the name, after clearSessionState, or without a
     * connection, since sendRaw then drops it.
     */
    public final void sendEndConnection() {

        try {
            if (this.sessionState == null || this.sessionState.name == null) {
                return;
            }

            String sessionName = this.sessionState.name;
            String userId = SessionManager.getInstance().uid;
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("method", "remoteEndConnection");
                JSONArray params = new JSONArray();
                params.put(sessionName);
                params.put(userId);
                object.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.sendRaw(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Never returns null: an empty string without a connection or while the connection has no
     * session id. This is the connection's id, not sessionState.sessionId from the login.
     */
    public final String getSessionId() {
        String sessionId;
        if (this.chatSession != null) {
            sessionId = this.chatSession.sessionId;
        } else {
            sessionId = "";
        }

        if (sessionId == null) {
            sessionId = "";
        }

        return sessionId;
    }

    /**
     * Same teardown as destroy, ending with GalroRenManager.roomDisconnect instead.
     */
    public void release() {
        try {
            DebugLog.logInfo("ChatSession destory!!!");

            if (this.chatSession != null) {
                sendEndConnection();
                this.chatSession.disconnect();
                this.chatSession = null;
                clearSessionState();
            }

            this.isStopToRequest = true;
            this.isLoggedIn = false;
            this.isVisitorSent = false;

            this.status = 0;
            GalroRenManager.roomDisconnect(SessionManager.getInstance().context, SessionManager.getInstance().siteId);

            if (this.chatTimer != null) {
                this.chatTimer.unschedule(this);
                this.chatTimer.unschedule(this.messageRouter);
                this.chatTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stamps sender, session, tenant and time (on the server clock, as the product message) on an
     * outgoing message. When uname is blank, it is taken from the member whose id equals the uid,
     * which also changes the value held by SessionManager. Returns false only when an exception
     * occurs.
     */
    public boolean fillMessage(ChatMessage message) {

        try {
            message.uid = SessionManager.getInstance().uid;
            message.uname = SessionManager.getInstance().uname;
            message.uicon = "";
            message.receiverAvatar = "";
            message.sessionId = this.sessionState.sessionId;
            message.settingId = this.tenantId;
            message.settingName = this.tenantName;
            // serverTimeOffset comes from onLoginResult; if the server was 1500 ms ahead at login,
            // a message sent at local time T is stamped T + 1500.
            message.time = SessionManager.getInstance().serverTimeOffset + System.currentTimeMillis();
            if (SessionManager.getInstance().uname == null || SessionManager.getInstance().uname.trim().length() == 0) {
                Iterator iterator = this.memberList.values().iterator();

                while(iterator.hasNext()) {
                    BaseUser member = (BaseUser)iterator.next();
                    if (message.uid.equals(member.userId)) {
                        SessionManager.getInstance().uname = member.userName;
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes messages to the listener, first marking a message from the current uid as self-sent;
     * history, message and change are forwarded as given.
     */
    public void notifyMessages(List<ChatMessage> history, ChatMessage message, int change) {
        try {
            if (message != null) {
                if (SessionManager.getInstance().uid.equals(message.uid)) {
                    message.isSelf = true;
                }
            }

            if (this.listener != null) {
                this.listener.onMessagesLoaded(this.tenantId, history, message, change);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls onConnectResult only when the queue count or the reported action changed, or when needRefresh
     * is set. lastQueueCount holds the last queue count. Example: repeated calls with action 2 and
     * count 3 notify once, and a change to count 2 notifies again.
     */
    public void notifyStatus(int serverType, int newStatus) {
        try {
            if (this.listener == null) {
                return;
            }

            boolean shouldNotify = false;
            int pendingCount = -1;
            // pendingCount stays -1 when nothing is stored under kfId, for example before the
            // agent request answered or after the list was cleared.
            if (this.memberList != null && this.memberList.get(this.kfId) != null) {
                pendingCount = ((TenantInfo)this.memberList.get(this.kfId)).pendingCount;
                if (this.lastQueueCount != pendingCount) {
                    shouldNotify = true;
                    this.lastQueueCount = pendingCount;
                }
            }

            if (this.lastKfStatus != newStatus) {
                shouldNotify = true;
                this.lastKfStatus = newStatus;
            }

            if (shouldNotify || this.needRefresh) {
                this.needRefresh = false;
                this.listener.onConnectResult(this.tenantId, serverType, newStatus, pendingCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards a member event: action 0 leave, 1 enter, 2 loaded; other values, such as 3 from
     * onUserClose, reach no listener method. Once past the null checks, isRoomConnected is cleared
     * and set again only by an enter, so it reflects the last event.
     */
    public void notifyUser(BaseUser user, int action, boolean bfinal) {

        try {
            if (this.listener == null) {
                return;
            } else if (this.memberList == null) {
                return;
            } else {
                this.isRoomConnected = false;
                if (action == 0) {
                    this.listener.onUserLeave(this.tenantId, user.userId, user);
                }

                if (action == 1) {
                    this.listener.onUserEnter(this.tenantId, user.userId, user, bfinal);
                    this.isRoomConnected = true;
                }

                if (action == 2) {
                    this.listener.onUserLoaded(this.tenantId, user.userId, user);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds or merges a member from user JSON and returns it only when it is new or changed, else
     * null; it never inserts into memberList, so callers add new members. Ids with the T2D marker
     * become TenantInfo merged by TenantInfo.update, ids passing containsIsmeOnly become
     * UserProfile merged by UserProfile.update and win when both match, and a merge returns the
     * stored object itself.
     */
    public final BaseUser parseUser(JSONObject jsonObj) {
        BaseUser temp;

        boolean bChanged = true;

        try {
            DebugLog.logInfo(new String[]{"Tchat-->userChange  msg = " + jsonObj.toString()});
            String userId = jsonObj.getString("userid");
            boolean t2dChanged = false;

            if (XmlUtils.containsT2dMarker(userId)) {
                TenantInfo userT2D = TenantInfo.fromJson(jsonObj.toString());
                temp = userT2D;
                BaseUser oldUser = this.memberList.get(userId);

                if (oldUser == null) {
                    t2dChanged = true;
                } else {
                    t2dChanged = TenantInfo.update((TenantInfo)oldUser, userT2D);
                    temp = oldUser;
                }
            } else {
                temp = null;
            }

            // A new UserProfile keeps bChanged at its initial true; for other ids bChanged is the
            // T2D result, so an unchanged id, or one matching neither marker, gives null.
            if (XmlUtils.containsIsmeOnly(userId)) {
                UserProfile userAgent = UserProfile.fromJson(jsonObj.toString());
                temp = userAgent;
                BaseUser oldUser = this.memberList.get(userId);
                if (oldUser != null) {
                    bChanged = UserProfile.update((UserProfile)oldUser, userAgent);
                    temp = oldUser;
                }
            } else {
                bChanged = t2dChanged;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bChanged ? temp : null;
    }

    /**
     * Reads param 0 as the result, 1 as the session name, 2 as JSON text whose connectable must be
     * true, 3 as the session id and 5 as the server time. A missing or unparsable result or
     * connectable counts as failure.
     */
    public final void onLoginResult(JSONArray params) {

        if (params == null) {
            return;
        }
        try {
            DebugLog.logInfo(" Tchat-->LoginResult, params = " + params);
            boolean result = false;
            boolean connectable = false;
            try {
                result = (boolean) params.get(0);
                String resultConnectable = params.get(2).toString();
                JSONObject jsonObj = new JSONObject(resultConnectable);
                if (jsonObj.has("connectable")) {
                    connectable = jsonObj.getBoolean("connectable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Failure resets the chat and sets status 8 by assignment, so run()'s 2 s wait in
            // status 8 counts from the last stamped status change.
            if (!result || !connectable) {
                this.isLoggedIn = false;
                this.resetChat();
                this.status = 8;

                this.uiCallback.reportStatistic(17);

                return;
            } else {
                String name = params.get(1).toString();
                String sessionId = params.get(3).toString();
                long serverTime = params.getLong(5);
                // The offset is server time minus local time; a server 1500 ms ahead gives 1500,
                // which fillMessage and the product message add to the local clock. A non-positive
                // server time keeps the old offset.
                if (serverTime > 0L) {
                    long currentTime = System.currentTimeMillis();
                    SessionManager.getInstance().serverTimeOffset = serverTime - currentTime;
                }
                if (name != null && sessionId != null) {
                    // isLoggedIn must be true before setStatus(9): otherwise decideAction would
                    // see a connection without login, return 2 or 5, and setStatus would reset the
                    // chat on entering 9.
                    this.isLoggedIn = true;

                    this.setStatus(9, true);

                    this.sessionState.name = name;
                    this.sessionState.sessionId = sessionId;
                } else {
                    this.isLoggedIn = false;
                    this.setStatus(8, true);
                    this.uiCallback.reportStatistic(17);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.setStatus(8, true);
            this.uiCallback.reportStatistic(17);
        }

    }

    /**
     * The param is gzip-compressed Base64 JSON: element 0 is the count, then four elements per
     * message (time, sender, user JSON, XML); for count 2 the records sit at 1 to 4 and 5 to 8.
     * Records with a non-positive time or a sender without _ISME9754_ are skipped, and the rest go
     * to dispatchMessage as history.
     */
    public final void onHistoryMessage(String encodedHistory) {

        if (encodedHistory == null) {
            return;
        }
        try {
            String jsonStr = AppUtils.decodeGzipBase64(encodedHistory);
            if (jsonStr != null && jsonStr.length() > 0) {
                DebugLog.logInfo(new String[]{"Tchat-->历史消息  msg = " + jsonStr});
                JSONArray entries = new JSONArray(jsonStr);
                int count = entries.getInt(0);

                for (int i = 0; i < count; ++i) {
                    int index = 1 + i * 4;
                    long timeStamp = entries.getLong(index + 0);
                    String sender = entries.getString(index + 1);
                    String userStr = entries.getString(index + 2);
                    String msgXml = entries.getString(index + 3);

                    boolean bFilter = false;
                    if (timeStamp <= 0L) {
                        bFilter = true;
                    }

                    if (sender == null || !sender.contains("_ISME9754_")) {
                        bFilter = true;
                    }

                    if (!bFilter) {
                        this.dispatchMessage(true, timeStamp, sender, userStr, msgXml);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the scene the same way as history, takes scenemode into sceneType before anything
     * else, and stops when sessionState.updateFromJson returns false, so the listener hears only
     * scenes it accepted while sceneType may still change.
     */
    public final void onSessionScene(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            String jsonStr = AppUtils.decodeGzipBase64(params.getString(0));
            DebugLog.logInfo("Tchat-->SessionScene   msg = " + jsonStr.toString());

            if (jsonStr.length() <= 0) {
                return;
            }

            JSONObject scenemodeobj = null;
            scenemodeobj = new JSONObject(jsonStr);
            if (scenemodeobj.has("scenemode")) {
                    sceneType = scenemodeobj.getInt("scenemode");
            }

            if (!this.sessionState.updateFromJson(jsonStr)) {
                return;
            }

            // Platform 0 only forwards the scene through onSceneConfig. Platform 1 also reports the
            // agent, and queues a product info message when the scene carries productInfoURL.
            if (SessionManager.getInstance().platform == 0){
                try {
                    if (this.listener != null) {
                        this.listener.onSceneConfig(this.tenantId, this.sessionState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            try {
                if (this.listener != null) {
                    this.listener.onUserUpdated(this.tchatId, this.tenantId, this.tenantName, this.kfName, this.sessionState.sceneMode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The product message goes through the sender as msgType 5, subType 59, with the
            // productInfoURL value in evaluateNote and a server-clock time.
            if (this.sessionState.productInfo != null && this.sessionState.productInfo.has("productInfoURL")) {
                EvaluateMessage productInfoMsg = new EvaluateMessage();
                productInfoMsg.time = SessionManager.getInstance().serverTimeOffset + System.currentTimeMillis();
                productInfoMsg.msgType = 5;
                productInfoMsg.subType = 59;
                String productInfoJson = this.sessionState.productInfo.getString("productInfoURL");
                productInfoMsg.evaluateNote = productInfoJson;
                this.messageRouter.enqueueMessage(productInfoMsg);
            }


            try {
                if (this.listener != null) {
                    this.listener.onSceneConfig(this.tenantId, this.sessionState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The closing user's id is param 1. The member is notified with action 3, which only clears
     * isRoomConnected, then removed, and the chat is put to sleep whether or not the id was known.
     */
    public final void onUserClose(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            DebugLog.logInfo(new String[]{"Tchat--> userClose   msg = " + params.toString()});
            String userId = params.getString(1);
            if (userId == null) {
                return;
            }

            if (this.memberList.get(userId) != null) {
                this.notifyUser(this.memberList.get(userId), 3, true);
            }

            this.memberList.remove(userId);
            this.sleepChat(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a user from param 1; userid and externalname must both be present or the whole event is
     * dropped. A new member is stored with externalname as userName, an existing one is merged by
     * parseUser but not renamed here, and the enter event is final only in scene type 1.
     */
    public final void onUserEnter(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            DebugLog.logInfo(new String[]{"Tchat-->userEnter msg = " + params.toString()});
            String userJsonStr = params.getString(1);

            JSONObject jsonObj = new JSONObject(userJsonStr);
            String userId = jsonObj.getString("userid");
            String externalname = jsonObj.getString("externalname");

            BaseUser temp = this.parseUser(jsonObj);
            if (this.memberList.get(userId) == null && temp != null) {
                temp.userName = externalname;
                this.memberList.put(userId, temp);
            }

            if (this.memberList.get(userId) != null) {
                boolean bfinal = false;
                if (this.sceneType == 1) {
                    bfinal = true;
                }

                this.notifyUser(this.memberList.get(userId), 1, bfinal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One tick of the status machine, run by chatTimer. It refreshes the network type, handles an
     * offline device, re-reports the current step, then moves each status on by its reply or
     * timeout; several blocks can act in one tick, since each tests status after an earlier block
     * may have changed it.
     */
    @Override
    public void run() {
        try {
            String strInfo = "_settingid=" + this.tenantId + ",_status=" + this.status;
            strInfo = strInfo + ",_mqtt_status=" + this.mqttStatus;
            strInfo = strInfo + ",_isStopToRequest=" + this.isStopToRequest;
            strInfo = strInfo + ",_isWakeUp=" + this.isWakeUp;
            DebugLog.logError(strInfo);

            // A negative lastActiveTime skips the whole tick.
            if (this.lastActiveTime < 0L) {
                return;
            } else {
                SessionManager.getInstance().networkType = SessionManager.getInstance().getNetworkType();
                // Without network the connection is dropped without an end message, status returns
                // to 0 with action 1 reported, and startRequest restamps the request and activity
                // times, unless requestMode 0 holds it back, so no wait runs out while offline.
                if (SessionManager.getInstance().networkType == 0) {
                    try {
                        DebugLog.logInfo("clearThisTchat!CS_INIT");
                        if (this.chatSession != null) {
                            this.chatSession.disconnect();
                            this.chatSession = null;
                            this.clearSessionState();
                        }

                        this.isWakeUp = true;
                        this.isLoggedIn = false;
                        this.isVisitorSent = false;

                        this.setStatus(0, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.startRequest(1);
                    DebugLog.logInfo("chatsessionfailed", "无网络连接");
                    return;
                }

                try {
                    if (this.listener != null) {
                        // onStatus is called with the SDK version on every tick that has network.
                        this.listener.onStatus(SessionManager.getInstance().sdkVersion, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!this.isWakeUp) {
                    return;
                }

                // Re-reports the current step without stamping lastActiveTime, so the waits below
                // keep counting.
                this.setStatus(this.status, false);
                if (this.isStopToRequest) {
                    return;
                }

                // Status 0 looks for a server address: first the copy SessionManager holds, then
                // the SharedPreferences copy if it was saved less than 15 minutes ago, else a
                // request answered in mainHandler while status stays 1.
                if (this.status == 0) {
                    this.setStatus(1, true);
                    this.serverInfo = SessionManager.getInstance().getCachedSession(this.sessionKey);
                    if (this.serverInfo != null && this.serverInfo.serverUrl != null && this.serverInfo.expireTime > 0L) {
                        this.setStatus(3, true);
                        if (SessionManager.getInstance().platform == 0) {
                            DebugLog.logInfo("请求服务器地址成功！Request Servers! success!");
                            this.requestChat(2);
                        } else if (SessionManager.getInstance().platform == 1) {
                            this.createConnection();
                        }
                    } else {
                        DebugLog.logInfo("打开聊窗222============" + this.serverInfo);

                        Context context = SessionManager.getInstance().context;
                        SharedPreferences prefs = null;

                        if (context == null) {
                            prefs = null;
                        } else {
                            prefs = context.getSharedPreferences("getflashserver", Context.MODE_PRIVATE);
                            prefs.edit();
                        }

                        String flashserverurl = "flashserverurl" + this.sessionKey;
                        String responseString = "";
                        if (prefs == null) {
                            responseString = "";
                        } else {
                            responseString = prefs.getString(flashserverurl, "");
                        }

                        flashserverurl = "flashservertime" + this.sessionKey;
                        String flashservertime = "";
                        if (prefs == null) {
                            flashservertime = "";
                        } else {
                            flashservertime = prefs.getString(flashserverurl, "");
                        }

                        Long kfcachetime = Long.valueOf(0L);
                        // Without a saved address the time stays 0, so the age check below fails
                        // and a request is made.
                        if (flashservertime != null && responseString.trim().length() != 0) {
                            kfcachetime = Long.parseLong(flashservertime);
                        }

                        // 900000 ms is 15 minutes: a copy saved 10 minutes ago (600000 ms) is
                        // used, one saved 20 minutes ago is not. On platform 1 the status 3 block
                        // below then connects.
                        if (System.currentTimeMillis() - kfcachetime < 900000L) {
                            if (responseString != null && !TextUtils.isEmpty(responseString)) {
                                this.serverInfo = SessionManager.getInstance().cacheFlashServer(this.sessionKey, responseString);
                                this.setStatus(3, true);
                                if (SessionManager.getInstance().platform == 0) {
                                    this.requestChat(2);
                                }
                            }
                        } else {
                            String url = SessionManager.getInstance().buildFlashServerUrl(this.sessionKey);
                            DebugLog.logInfo("请求server!--> flashServerURL & params: " + url);
                            ApiClient.ApiClientHolder.instance.get(url, this.mainHandler);
                        }
                    }
                }

                // requestChat moves the status to 4, so this block does not request a second time
                // after the status-0 block set 3. On platform 1, createConnection refuses a second
                // connection.
                if (this.status == 3) {
                    if (SessionManager.getInstance().platform == 0) {
                        DebugLog.logInfo("请求服务器地址成功！Request Servers! success!");
                        this.requestChat(3);
                    } else if (SessionManager.getInstance().platform == 1) {
                        this.createConnection();
                    }
                }

                if (this.status == 6) {
                    this.createConnection();
                }

                if (this.status == 9) {
                    long now = System.currentTimeMillis();

                    // Once memory was trimmed, all sessions are destroyed when more than 5 minutes have
                    // passed since memoryTrimTime.
                    if (SessionManager.getInstance().memoryTrimmed){
                        DebugLog.logInfoDetail("销毁所有会话 时间"+ SessionManager.getInstance().memoryTrimTime);
                        if (System.currentTimeMillis()-SessionManager.getInstance().memoryTrimTime > 5*60*1000){
                            AppUtils.getInstance().destroyAllSessions();
                        }
                    }

                    // The navigation bar notice is posted on mainHandler a second later, only
                    // while SessionManager.dbOpened is false; clearing navBarText keeps it from
                    // being sent again.
                    if (!TextUtils.isEmpty(this.navBarText)) {
                        if (!SessionManager.getInstance().dbOpened) {
                            //发送系统消息显示导航条
                            final NoticeInfo notice = new NoticeInfo();
                            DebugLog.logInfo("导航条显示，004,hassendedHyper = true");
                            notice.title = this.navBarText;
                            notice.type = 20;
                            notice.time = "0x000000";
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.getInstance().sendMessage(notice);
                                }
                            },1000);

                            //清空
                            this.navBarText = "";
                        }
                    }

                    // Idle chats fall asleep clientTimeoutMs after the last message; the check is
                    // skipped while lastMessageTime is 0.
                    long interval = now - this.lastMessageTime;
                    if (this.lastMessageTime != 0L && interval > this.clientTimeoutMs) {
                        this.sleepChat(2);
                    }

                    // Keepalive every 90 s with the session name and uid; lastKeepAliveTime starts
                    // at 0, so the first tick in status 9 sends one.
                    if (now - this.lastKeepAliveTime > 90000L) {
                        DebugLog.logInfo("Tchat --> keepalive!");
                        String sessionName = this.sessionState.name;
                        String userId = SessionManager.getInstance().uid;
                        JSONObject object = null;
                        try {
                            object = new JSONObject();
                            object.put("method", "remoteKeepAlive");
                            JSONArray params = new JSONArray();
                            params.put(sessionName);
                            params.put(userId);
                            object.put("params", params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        this.sendRaw(object.toString());
                        this.lastKeepAliveTime = System.currentTimeMillis();
                    }
                }

                // Status 7 waits for LoginResult: 2 s after the stamp from setStatus(7) the login
                // counts as timed out, status 8 is set and listener gets code 10003.
                if (this.status == 7) {
                    long now = System.currentTimeMillis();
                    long interval = now - this.lastMessageTime;
                    if (this.lastMessageTime != 0L && interval > this.clientTimeoutMs) {
                        this.sleepChat(2);
                    }

                    interval = now - this.lastActiveTime;
                    if (this.lastActiveTime > 0L && interval > 2000L) {
                        DebugLog.logInfo("Tchat--> login tchat timeout!");
                        this.setStatus(8, true);

                        try {
                            if (this.listener != null) {
                                this.listener.onCode(10003);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Status 2, no address, starts over from 0 after 2 s.
                if (this.status == 2) {
                    long now = System.currentTimeMillis();
                    if (this.lastActiveTime > 0L && now - this.lastActiveTime > 2000L) {
                        this.setStatus(0, true);
                    }
                }

                // Status 5 goes back to 3 once retryDelayMs has passed, 2 s normally or the next
                // tick while queuing, so the agent is asked again.
                if (this.status == 5) {
                    long now = System.currentTimeMillis();
                    if (this.lastActiveTime > 0L && now - this.lastActiveTime > retryDelayMs) {
                        this.setStatus(3, true);
                    }
                }

                // Failed logins reconnect through status 6 twice; the third failure resets the
                // counter and returns to status 3. Example: counts 1 and 2 give status 6, count 3
                // gives status 3 and a counter of 0.
                if (this.status == 8) {
                    long now = System.currentTimeMillis();
                    if (this.lastActiveTime > 0L && now - this.lastActiveTime > 2000L) {
                        ++this.loginTimeoutCount;
                        if (this.loginTimeoutCount < 3) {
                            this.setStatus(6, true);
                        } else {
                            this.loginTimeoutCount = 0;
                            this.setStatus(3, true);
                        }
                    }
                }

                // Any status without a connected link (mqttStatus not 12) is reset after 30 s
                // without a stamped status change, which also bounds the wait in status 4 for the
                // agent reply.
                if (this.mqttStatus != 12) {
                    long now = System.currentTimeMillis();
                    if (this.lastActiveTime > 0L && now - this.lastActiveTime > 30000L) {
                        this.resetChat();
                    }
                }

                // Outside status 9 and not queuing, 5 minutes after the last request the session
                // stops asking; later ticks return after their status report until startRequest
                // clears isStopToRequest.
                if (this.status != 9 && !this.isTenantOnline && this.isWakeUp) {
                    long now = System.currentTimeMillis();
                    if (this.lastRequestTime > 0L && now - this.lastRequestTime > 300000L) {
                        this.isStopToRequest = true;
                        this.resetChat();
                    }
                }

                // With MAX_POLL_COUNT 20, the fetch happens at pollCount 5, 10 and 15; from 20 on,
                // pollCount keeps rising but nothing is fetched.
                if (this.needPoll) {
                    ++this.pollCount;

                    if (this.pollCount < MAX_POLL_COUNT) {
                        if ((this.pollCount % 5) == 0) {
                            this.uiCallback.fetchGoodsDetail(this.tenantId, this.goodsUrl, true, false);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges a user update from param 1. parseUser returns null for an unchanged or unmarked id,
     * which ends here, and does not insert, so a user first seen in this event is not added. On
     * platform 0 a user with status 0, 4 or 5 is announced as leaving and removed, and the sender
     * then gets the member for its session update.
     */
    public final void onUserInfo(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            DebugLog.logInfo(new String[]{"Tchat--> userInfo  msg = " + params.toString()});
            String userStr = params.getString(1);

            JSONObject jsonObj = new JSONObject(userStr);
            BaseUser temp = this.parseUser(jsonObj);
            if (temp == null) {
                return;
            }

            if (SessionManager.getInstance().platform == 0) {
                if (temp.status == 0 || temp.status == 4 || temp.status == 5) {
                    this.notifyUser(temp, 0, true);
                    this.memberList.remove(temp.userId);
                }
            }

            //session更新--------------------
            this.messageRouter.updateSessionId(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * params are [session id, user id]; the event reaches the listener only for the current login
     * session id and a user in memberList.
     */
    public final void onUserInputting(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            if (params.length() < 2) {
                return;
            }

            String sessionId = params.getString(0);
            String userId = params.getString(1);
            if (sessionId == null || sessionId.trim().length() == 0 || !sessionId.equals(this.sessionState.sessionId)) {
                return;
            }

            if (userId != null && userId.trim().length() != 0) {
                if (!this.memberList.containsKey(userId)) {
                    return;
                }

                try {
                    if (this.listener != null) {
                        this.listener.onUserInputting(this.tenantId, userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Announces the user in param 0 as leaving but keeps them in memberList, unlike onUserClose,
     * which removes them and sleeps the chat.
     */
    public final void onUserLeave(JSONArray params) {
        if (params == null) {
            return;
        }
        try {
            DebugLog.logInfo(new String[]{"Tchat--> userLeave  msg = " + params.toString()});
            String userId = params.getString(0);
            if (userId == null) {
                return;
            }

            if (this.memberList.get(userId) != null) {
                this.notifyUser(this.memberList.get(userId), 0, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Param 0 is a JSON array of user JSON strings. A user parseUser returns is added if not yet
     * stored, and every stored member carrying the T2D marker is announced as entering with bfinal
     * false, new or not.
     */
    public final void onUserList(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            DebugLog.logInfo(new String[]{"Tchat--> userList  msg = " + params.toString()});
            if (params.length() <= 0) {
                return;
            }
            String userGroupStr = params.getString(0);
            JSONArray jsonObj = new JSONArray(userGroupStr);
            for (int i = 0; i < jsonObj.length(); ++i) {
                String userStr = jsonObj.getString(i);
                JSONObject obj = new JSONObject(userStr);
                String userId = obj.getString("userid");
                if (userStr == null) {
                    continue;
                }

                BaseUser temp = this.parseUser(obj);
                if (this.memberList.get(userId) == null && temp != null) {
                    this.memberList.put(userId, temp);
                }

                if (this.memberList.get(userId) != null && XmlUtils.containsT2dMarker(userId)) {
                    this.notifyUser(this.memberList.get(userId), 1, false);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same checks as onUserInputting, the current session id and a known member, before
     * listener.onRequestEvaluate; onResult also calls this with acknowledgement params.
     */
    public final void onRequestEvaluate(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            DebugLog.logInfo(new String[]{"Tchat --> RequsetEvalute  msg = " + params.toString()});
            if (params.length() < 2) {
                return;
            }

            String sessionId = params.getString(0);
            String userId = params.getString(1);
            if (sessionId == null || sessionId.trim().length() == 0 || !sessionId.equals(this.sessionState.sessionId)) {
                return;
            }

            if (userId != null && userId.trim().length() != 0) {
                if (!this.memberList.containsKey(userId)) {
                    return;
                }

                try {
                    if (this.listener != null) {
                        this.listener.onRequestEvaluate(this.tenantId, userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A live downlink message [time, sender, user JSON, XML], passed on as not from history.
     */
    public final void onSendMessage(JSONArray params) {
        if (params == null) {
            return;
        }

        try {
            if (params.length() < 4) {
                return;
            }

            String strParams = params.toString();
            // Each two-character backslash-n sequence in the serialized array becomes a newline
            // character, and the array is parsed again before the fields are read.
            if (strParams.contains("\\n")) {
                strParams = strParams.replace("\\n", "\n");
                params = new JSONArray(strParams);
            }

            boolean fromHistory = false;
            long timestamp = params.getLong(0);
            String senderUid = params.getString(1);
            String json = params.getString(2);
            String xmlMsg = params.getString(3);
            this.dispatchMessage(fromHistory, timestamp, senderUid, json, xmlMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a typed ChatMessage from the XML fields and queues it on the sender. It needs a
     * positive time, a non-blank sender and XML, and user JSON that parses; otherwise nothing
     * happens.
     */
    public final void dispatchMessage(boolean fromHistory, long timestamp, String senderUid, String json, String xmlMsg) {
        try {
            ChatMessage msg = null;
            JSONObject jsonObj = new JSONObject(json);
            if (timestamp > 0L) {

                if (senderUid != null) {
                    if (senderUid.trim().length() != 0) {
                        if (xmlMsg != null) {
                            if (xmlMsg.trim().length() != 0) {
                                DebugLog.logInfo(new String[]{"Tchat--> 下行原始消息  msg= " + xmlMsg});
                                Map<String, String> itemData = AppUtils.parseXml(xmlMsg, null);
                                // lastMessageTime is refreshed only once it is non-zero.
                                if (this.lastMessageTime != 0L) {
                                    this.lastMessageTime = System.currentTimeMillis();
                                }

                                // settingid and settingname are added to the parsed fields so
                                // every message builder sees this tenant.
                                itemData.put("settingid", this.tenantId);
                                itemData.put("settingname", this.tenantName);
                                String messageType = itemData.get("type");
                                int type = 0;
                                // Without a type field the message is dropped; a non-numeric type
                                // leaves 0, matches no builder and is logged as unknown.
                                if (messageType == null) {
                                    return;
                                }

                                try {
                                    type = Integer.valueOf(messageType).intValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Type codes: 1 text, 7 rich text, 2 picture, 6 voice, 4 file, 8
                                // video, 5 evaluation; a builder that returns null drops the
                                // message.
                                if (type == 1) {
                                    msg = TextMessage.fromMap(senderUid, jsonObj, timestamp, itemData, this.messageRouter, fromHistory);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (type == 7) {
                                    msg = RichTextMessage.fromMap(senderUid, jsonObj, timestamp, itemData, fromHistory);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (type == 2) {
                                    msg = PictureMessage.fromMap(senderUid, jsonObj, timestamp, itemData);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (type == 6) {
                                    msg = VoiceMessage.fromMap(senderUid, jsonObj, timestamp, itemData);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (type == 4) {
                                    msg = FileMessage.fromMap(senderUid, jsonObj, timestamp, itemData);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (type == 8) {
                                    msg = VideoMessage.fromMap(senderUid, jsonObj, timestamp, itemData);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (type == 5) {
                                    msg = EvaluateMessage.fromMap(senderUid, jsonObj, timestamp, itemData);
                                    if (msg == null) {
                                        return;
                                    }
                                }

                                if (msg != null) {
                                    msg.history = fromHistory;
                                    // A history message whose sendstatus is "1" is marked as sent.
                                    if (fromHistory && itemData.get("sendstatus") != null && itemData.get("sendstatus").equals("1")) {
                                        msg.isSent = true;
                                    }

                                    // Messages with msgType 1 are not queued here; only
                                    // TextMessage.fromMap is given the router.
                                    if (msg.msgType != 1) {
                                        this.messageRouter.enqueueMessage(msg);
                                    }
                                    return;
                                }

                                DebugLog.logError("未知类型消息!");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Publishes a raw JSON string on the connection; with no connection the data is dropped.
     */
    public void sendRaw(String data) {
        try {
            if (this.chatSession != null) {
                this.chatSession.publish(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
