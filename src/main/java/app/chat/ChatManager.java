/*
 * Runs an Android customer-chat client. It initializes against a site, resolves and caches a
 * server address, opens and tracks chat sessions, reports user actions and statistics, uploads
 * media before messages are submitted, and fetches setting config, leave-message settings and
 * goods details. Most network work is asynchronous: a request goes to ApiClient or HttpSender with
 * one of the Handler fields, and the reply comes back later as a Message that is parsed and
 * forwarded to the listener. Sessions live in a map keyed by setting id. restoreData marks them
 * for rebuilding, and rebuildSessions recreates them from settingsCache before the next dispatch
 * or window open. State is shared with the SessionManager singleton, and several entry points
 * refuse to work until its initialized flag, which initSdk sets, is true.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.chat.message.ChatMessage;
import app.chat.message.EvaluateMessage;
import app.chat.message.FileMessage;
import app.chat.message.PictureMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;
import app.chat.send.MessageSender;
import app.chat.send.TChatSession;
import app.chat3.DebugLog;
import app.chat3.HttpSender;
import app.chat3.ProgressTask;
import app.chat3.ThreadPool;
import app.chat3.XmlUtils;
import app.db.DatabaseManager;
import app.http.ApiClient;
import app.model.ApiCallback;
import app.model.BaseUser;
import app.model.ChatParams;
import app.model.Gift;
import app.model.GoodsApi;
import app.model.LeaveInfo;
import app.model.NoticeInfo;
import app.util.AppUtils;
import app.watchdog.Watchdog;
import galroren.manager.GalroRenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {

    /**
     * Millisecond time of the latest openChatWindow call, stamped before the setting id is
     * validated; reportStatistic sends it as htmlsid.
     */
    public static long lastOpenTime;
    public static ChatManager instance;

    /**
     * Setting id of the latest fetchLeaveSettings call. commentHandler reports replies under it
     * and drops them while it is null.
     */
    public String commentSessionId;
    /**
     * Setting id of the latest fetchGoodsDetail request that went to the network; goodsHandler
     * reports its reply under this id.
     */
    public String goodsSettingId;
    /**
     * Comment server base URL. Each fetchLeaveSettings call refreshes it from SessionManager's
     * current session when there is one, and otherwise keeps the previous value.
     */
    public String commentServer;
    /**
     * Site id given to initSdk. It is used to build the flash server URL and forms part of the
     * preference key that caches that URL.
     */
    public String siteId;
    /**
     * Base URL that user actions are posted to. reportActionDetail reloads it from the cached site
     * session and may strip a ":mode" suffix from it or replace it.
     */
    public String trailServerUrl;

    /**
     * Sent as usertag with each reported action.
     */
    public String userTag = "";
    /**
     * Sessions keyed by setting id. openChatWindow and rebuildSessions add entries, and the clear
     * methods remove them.
     */
    public Map<String, TChatSession> sessions;
    /**
     * Set by openChatWindow. It is read by sendMessage, sendAndCheckMedia, buildAndSendMessage,
     * setWindowStatus, reportStatistic, sendLeaveMessage and goodsHandler.
     */
    public TChatSession currentSession;
    /**
     * Receives callbacks from the handlers and request methods; it may be null, and every use
     * checks it first.
     */
    public ApiCallback listener;
    /**
     * Set by restoreData; the next rebuildSessions call clears it and recreates the sessions once.
     */
    public boolean needRebuild;
    /**
     * Last value passed to setWindowStatus, -1 until the first call; openChatWindow compares it
     * with 5.
     */
    public int windowStatus;

    /**
     * Retry counter for the flash server request. It is 1 before the first retry, climbs with each
     * retry and is reset to 1 only after a successful reply.
     */
    public int initRetryCount;
    /**
     * Trail type from the last requestFlashServer call. The delayed retries and onInitComplete
     * reuse it after a reply.
     */
    public int trailType;
    /**
     * Time of the last initSdk call that passed the one-second guard.
     */
    public long lastInitTime;

    /**
     * Last value issued by nextSessionId: a millisecond time, or a value bumped past it.
     */
    public AtomicLong sessionSeq;
    /**
     * Last value behind nextMsgId, before the server time offset is added.
     */
    public AtomicLong msgSeq;
    /**
     * Maps setting id to stored session info. It also holds a "basicinfo" entry from loadSettings
     * until rebuildSessions removes it.
     */
    public Map<String, Map<String, Object>> settingsCache;

    /**
     * Receives replies to action posts and only logs them.
     */
    public Handler traceHandler;
    /**
     * Receives the flash server address reply: what 10 carries the address and what 20 means the
     * request failed.
     */
    public final Handler flashServerHandler;
    /**
     * Receives goods detail replies for requests made by fetchGoodsDetail.
     */
    public Handler goodsHandler;
    /**
     * Receives statistic post replies and does nothing with them.
     */
    public Handler statHandler;
    /**
     * Receives the leave-message settings requested by fetchLeaveSettings.
     */
    public Handler commentHandler;
    /**
     * Receives setting config, either fetched over the network or replayed from preferences by
     * loadSettingConfig. It also runs the delayed greeting.
     */
    public Handler configHandler;

    /**
     * Made on first use; its handlers belong to the thread that makes it, the main thread.
     */
    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Only builds counters, maps and handlers; no request is sent until initSdk or another entry
     * point runs.
     */
    public ChatManager() {
        this.sessionSeq = new AtomicLong(0L);
        this.msgSeq = new AtomicLong(0L);
        this.currentSession = null;
        this.sessions = new HashMap();
        this.settingsCache = new HashMap();
        this.listener = null;
        this.needRebuild = false;
        this.commentServer = null;
        this.siteId = null;
        this.userTag = "";
        this.trailType = 1;
        this.lastInitTime = 0L;
        this.initRetryCount = 1;
        this.trailServerUrl = null;
        this.flashServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10: {
                        // The body is the server address. A blank body ends here with no retry and
                        // no counter reset.
                        String urlStr = msg.obj.toString();
                        DebugLog.logInfoDetail("初始化获取地址，urlStr=" + urlStr);
                        if (urlStr == null || urlStr.trim().length() == 0) {
                            return;
                        }
                        // The address is cached through SessionManager for siteId, and the result
                        // becomes the current site session before onInitComplete reports the start
                        // action.
                        SessionManager.getInstance().currentSession = SessionManager.getInstance().cacheFlashServer(siteId, urlStr);
                        ChatManager.this.onInitComplete(trailType);
                        // Reset only on success, so a later failure cycle again gets three delayed
                        // retries.
                        initRetryCount = 1;
                        break;
                    }
                    case 20: {
                        // Retry up to three times with growing delays before falling back to the cached address
                        if (initRetryCount <= 3) {
                            // The delay grows with the counter: count 1 waits 5000 ms, 2 waits
                            // 10000 ms and 3 waits 15000 ms. The runnable calls requestFlashServer
                            // again, and a failed reply returns here as what 20 with the counter
                            // already raised.
                            ChatManager.this.flashServerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestFlashServer(trailType);
                                    DebugLog.logErrorDetail("调用initSDk方法, 请求地址失败，需要请求三次！请求时间间隔为5,10,15s");
                                }
                            }, (initRetryCount * 5) * 1000);
                            initRetryCount++;
                            break;
                        }
                        // Once the counter passes 3, the address last stored under
                        // "flashserverurl" plus siteId in the "getflashserver" preferences is used
                        // instead. This path sets the current site session without calling
                        // onInitComplete. The counter is not reset, so later failures come
                        // straight here.
                        Context c = SessionManager.getInstance().context;
                        SharedPreferences sp = null;
                        if (c != null) {
                            sp = c.getSharedPreferences("getflashserver", Context.MODE_PRIVATE);
                            sp.edit();
                        }
                        String key = "flashserverurl" + siteId;
                        String urlStr = "";
                        if (sp != null) {
                            urlStr = sp.getString(key, "");
                        }
                        // With no stored address, the failure ends without further action.
                        if (urlStr == null || urlStr.trim().length() == 0) {
                            return;
                        }
                        SessionManager.getInstance().currentSession = SessionManager.getInstance().cacheFlashServer(siteId, urlStr);
                        DebugLog.logErrorDetail("调用initSDk方法，请求地址失败，请求次数大于3次且本地存在，则使用本地server地址");
                        break;
                    }
                }
            }
        };
        this.configHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    DebugLog.logInfo("获取 msg.what=" + msg.what);
                    Context c = SessionManager.getInstance().context;
                    SharedPreferences instempsp = null;
                    if (c != null) {
                        instempsp = c.getSharedPreferences("xnmobilesettings", Context.MODE_PRIVATE);
                        instempsp.edit();
                    }
                    // The body is expected to end with "@" and the setting id; the id is whatever
                    // follows the last "@". For example, "{...}@1234" gives settingid "1234".
                    String settingstr = msg.obj.toString();
                    String settingid = settingstr.substring(settingstr.lastIndexOf("@") + 1);
                    String SiteStr = settingstr;
                    switch (msg.what) {
                        // A fresh config, fetched or replayed, is stored under its setting id as
                        // body plus "@@" plus the current millis, for example
                        // "{...}@1234@@1700000000000". loadSettingConfig splits on the last "@@"
                        // to check its age. A replayed cache hit is written back with a new time,
                        // so each hit starts a new hour.
                        case 10: {
                            DebugLog.logInfo("获取配置    net return: " + settingstr);
                            String time = SiteStr + "@@" + System.currentTimeMillis();
                            SharedPreferences.Editor ed = instempsp.edit();
                            if (time == null) {
                                time = "";
                            }
                            ed.putString(settingid, time);
                            ed.commit();
                            break;
                        }
                        // Any other what value, such as a failed fetch, falls back to the stored
                        // entry with its "@@time" part removed. Without a stored entry, the body
                        // itself is tested below.
                        default: {
                            String saved = "";
                            if (instempsp != null) {
                                saved = instempsp.getString(settingid, "");
                            }
                            if (saved.contains("@@")) {
                                SiteStr = saved.substring(0, saved.lastIndexOf("@@"));
                            }
                            break;
                        }
                    }
                    // If no session is registered under this id, the first field write below
                    // throws, and the catch drops the reply.
                    TChatSession chatsession = getSession(settingid);
                    // A body that starts with "{" is JSON config, and the text before the last "@"
                    // is parsed, so "{...}@1234" yields "{...}". autoconnect 1 starts request code
                    // 111 at once, and the greeting check runs in both cases. Any other body
                    // starts request code 222.
                    if (SiteStr != null && SiteStr.trim().startsWith("{")) {
                        String settingsjson = SiteStr.substring(0, SiteStr.lastIndexOf("@"));
                        DebugLog.logInfo("获取" + settingid + "配置    settingsjson: " + settingsjson);
                        final JSONObject json = new JSONObject(settingsjson);
                        // Defaults when absent: autoconnect 0, ifopen_greet 1 and no greeting
                        // text.
                        chatsession.requestMode = json.optInt("autoconnect", 0);
                        chatsession.greetMode = json.optInt("ifopen_greet", 1);
                        chatsession.greetDetail = json.optString("greet_detail", null);
                        if (chatsession.requestMode == 1) {
                            chatsession.startRequest(111);
                        }
                        sendGreetingIfNeeded(chatsession, 1);
                    } else {
                        chatsession.startRequest(222);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Handler that is created but never stored or used
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String SiteStr = msg.obj.toString();
                if (SiteStr == null || SiteStr.trim().length() == 0) {
                    return;
                }
            }
        };
        this.commentSessionId = null;
        this.commentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String returnStr = msg.obj.toString();
                if (returnStr == null || returnStr.trim().length() == 0) {
                    return;
                }
                // The reply is tied to commentSessionId as it is now, which is the id of the most
                // recent fetchLeaveSettings call.
                final String kfsettingId = commentSessionId;
                if (kfsettingId == null) {
                    return;
                }
                switch (msg.what) {
                    case 10: {
                        try {
                            DebugLog.logInfo("获取留言设置  成功  msg: " + msg.obj.toString());
                            final JSONObject resJson = new JSONObject(returnStr);
                            final JSONObject leavesetting = resJson.optJSONObject("status");
                            String code = leavesetting.optString("code", null);
                            // Only status.code "0000001" is handled. Any other code, or no code,
                            // ends silently, and a missing status object throws into the catch.
                            if (code == null || !code.equals("0000001")) {
                                return;
                            }
                            leavesetting.optString("message", null);
                            final JSONObject data = leavesetting.optJSONObject("data");
                            // isopen and, below, isannounce default to 1 when absent; a missing
                            // data object throws here into the catch.
                            int isOpenNow = data.optInt("isopen", 1);
                            // When SessionManager holds a non-empty sessionKey, that key is passed
                            // as leavewords instead of the server's text.
                            String leavewords = SessionManager.getInstance() != null
                                    && TextUtils.isEmpty(SessionManager.getInstance().sessionKey)
                                    ? data.optString("leavewords", null)
                                    : SessionManager.getInstance().sessionKey;
                            int isannounce = data.optInt("isannounce", 1);
                            if (listener != null) {
                                DebugLog.logInfo("留言设置 处理成功    留言功能不可用");
                                // The listener is called twice on success: first with a null field
                                // list, then with the parsed list.
                                listener.onLeaveSettings(kfsettingId, isOpenNow, leavewords, isannounce, null);
                            }
                            // Each entry's title, required and show (the last two default to 0)
                            // fill one Gift. An absent or empty array still reports an empty list.
                            final JSONArray lwsetting = data.optJSONArray("lwsetting");
                            final ArrayList<Gift> fields = new ArrayList<Gift>();
                            if (lwsetting != null && lwsetting.length() != 0) {
                                for (int i = 0; i < lwsetting.length(); ++i) {
                                    final JSONObject setting = lwsetting.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped.
                                    if (setting != null) {
                                        DebugLog.logInfo("留言设置 setting=" + setting.toString());
                                        final Gift field = new Gift();
                                        field.title = setting.optString("title", null);
                                        field.required = setting.optInt("required", 0);
                                        field.show = setting.optInt("show", 0);
                                        fields.add(field);
                                    }
                                }
                            }
                            if (listener == null) {
                                return;
                            }
                            DebugLog.logInfo("留言设置 处理成功");
                            listener.onLeaveSettings(kfsettingId, isOpenNow, leavewords, isannounce, fields);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    }
                    case 20: {
                        DebugLog.logInfo("获取留言设置  失败");
                        break;
                    }
                }
            }
        };
        this.goodsSettingId = null;
        this.goodsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String returnStr = msg.obj.toString();
                DebugLog.logInfo("获取商品详情   成功 222  msg" + msg.obj.toString());
                if (returnStr == null || returnStr.trim().length() == 0) {
                    return;
                }
                // Replies are dropped while no session is current; otherwise they are written to
                // currentSession.
                if (currentSession == null) {
                    return;
                }
                switch (msg.what) {
                    case 10: {
                        // A reply is cached in goodsDetail and polling stops. fetchGoodsDetail
                        // answers from this cache until a pull from the server is requested.
                        currentSession.needPoll = false;
                        currentSession.goodsDetail = returnStr;
                        if (listener != null) {
                            // goodsSettingId holds the setting id stored by the last fetchGoodsDetail
                            // call. Only the most recent request is reported correctly.
                            listener.onGoodsDetail(goodsSettingId, returnStr);
                        }
                        DebugLog.logInfo("获取商品详情   成功   msg" + msg.obj.toString());
                        break;
                    }
                    // A failure turns polling back on and reports a null id and detail.
                    case 20: {
                        DebugLog.logError("获取商品详情   失败   msg" + msg.obj.toString());
                        currentSession.needPoll = true;
                        if (listener != null) {
                            listener.onGoodsDetail(null, null);
                            break;
                        }
                        break;
                    }
                }
            }
        };
        this.statHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
        this.windowStatus = -1;
        this.traceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DebugLog.logInfoDetail("用户轨迹 old  returnStr=" + msg.obj.toString());
            }
        };
    }

    /**
     * Builds a text message from a notice and sends it through the current session. It always
     * returns 0, even for a null notice or a failed send.
     */
    public int sendMessage(final NoticeInfo notice) {
        if (notice == null) {
            return 0;
        }
        try {
            final TChatSession chatsession = this.currentSession;
            final TextMessage notice2 = new TextMessage();
            notice2.msgId = String.valueOf(this.nextMsgId());
            notice2.clientMsgId = this.nextSessionId();
            notice2.read = notice.read;
            // Read notices go out as type 533, all others as type 1.
            if (notice2.read) {
                notice2.msgType = 533;
            } else {
                notice2.msgType = 1;
            }
            // NoticeInfo fields are reused: title becomes the content, type the font size and time
            // the color string. sendGreetingIfNeeded passes 20 and "0x000000".
            notice2.content = notice.title;
            notice2.fontSize = notice.type;
            notice2.color = notice.time;
            notice2.italic = false;
            notice2.bold = false;
            notice2.underline = false;
            notice2.resId = 0;
            notice2.sticky = notice.sticky;
            // fillMessage runs before the sticky block, so for sticky notices the values set below
            // replace what it set for uid, toUser and the flags.
            if (chatsession != null) {
                chatsession.fillMessage(notice2);
            }
            // Sticky notices go out under the site id plus a fixed system suffix, with no
            // recipient. They are stored and listed but silent, with subtype 1000.
            if (notice2.sticky) {
                notice2.uid = SessionManager.getInstance().siteId + "_ISME9754_T2D_SYSTEM";
                notice2.toUser = "";
                notice2.saveToDb = true;
                notice2.showInList = true;
                notice2.silent = true;
                notice2.subType = 1000;
            }
            this.dispatchToSession(chatsession, notice2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Restores sessions first if restoreData asked for it, then hands the message to the session.
     * Returns 1 once the session accepts it, and 0 for a null session or when sending throws.
     */
    public final int dispatchToSession(TChatSession chatsession, ChatMessage chatmsg) {
        try {
            this.rebuildSessions();
            if (chatsession == null) {
                DebugLog.logError("sendMessage,chatsession = null");
                return 0;
            }
            chatsession.sendMessage(chatmsg);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    public void setWindowStatus(final int status) {
        // The status is stored even when no session is current; for the session it is acted on
        // only for the values 1, 3 and 4.
        this.windowStatus = status;
        if (this.currentSession == null) {
            return;
        }
        if (status == 4) {
            // For status 4, and for 3 below, the session times out after
            // SessionManager.timeInMinute minutes counted from now; for example, 5 becomes 300000
            // ms.
            this.currentSession.clientTimeoutMs = SessionManager.getInstance().timeInMinute * 60000L;
            this.currentSession.lastMessageTime = System.currentTimeMillis();
        }
        if (status == 1) {
            // Status 1 marks the session started and due for a refresh. It runs the message router
            // once when no chat timer exists, clears the last message time, and checks the
            // greeting when isSending is set.
            this.currentSession.isStarted = true;
            this.currentSession.needRefresh = true;
            if (this.currentSession.chatTimer == null) {
                this.currentSession.messageRouter.run();
            }
            this.currentSession.lastMessageTime = 0L;
            if (this.currentSession.isSending) {
                sendGreetingIfNeeded(this.currentSession, 2);
            }
        } else if (status == 3) {
            this.currentSession.clientTimeoutMs = SessionManager.getInstance().timeInMinute * 60000L;
            this.currentSession.lastMessageTime = System.currentTimeMillis();
        }
    }

    /**
     * Reports a bare action with empty url, seller, title and order fields, and returns the code
     * from reportActionDetail.
     */
    public int reportAction(String actionName) {
        try {
            return this.reportActionDetail(actionName, "", "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onCode(702);
            }
            return 702;
        }
    }

    /**
     * Posts one action record to the trail server. Returns 0 without sending on platform 1, 702
     * (also passed to onCode) before initialization, 702 when something throws, and 0 otherwise.
     */
    public int reportActionDetail(String actionname, String url, String sellerid, String title, String orderid, String orderprice) {
        try {
            if (SessionManager.getInstance().platform == 1) {
                return 0;
            }
            if (!SessionManager.getInstance().initialized) {
                if (this.listener != null) {
                    this.listener.onCode(702);
                }
                return 702;
            }
            String theapptitle = url;
            try {
                if (url.trim().length() == 0) {
                    theapptitle = "app://" + actionname + "/" + SessionManager.getInstance().clientId + "/" + System.currentTimeMillis();
                } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    theapptitle = "app://" + actionname + "/" + SessionManager.getInstance().clientId + "/" + System.currentTimeMillis();
                }
            } catch (Exception ex) {
                theapptitle = "app://" + actionname + "/" + SessionManager.getInstance().clientId + "/" + System.currentTimeMillis();
            }
            String productModel = null;
            try {
                productModel = Build.MODEL;
            } catch (Exception e2) {
                productModel = "未知型号";
            }
            String apiVersion = null;
            try {
                apiVersion = Build.VERSION.RELEASE;
            } catch (Exception e3) {
                apiVersion = "未知版本";
            }
            // The visit id is renewed once a day; a new id also resets the log flag
            final SessionManager manager = SessionManager.getInstance();
            String visitId;
            try {
                final long currentTimeMillis = System.currentTimeMillis();
                // 86400000 ms is 24 hours. With visitStartTime 1000 and now 86401001, the gap of
                // 86400001 is larger, so the visit restarts at now; 0 means no visit has started
                // yet.
                final long visitStartTime = manager.visitStartTime;
                if (visitStartTime == 0L || currentTimeMillis - visitStartTime > 86400000L) {
                    manager.visitStartTime = currentTimeMillis;
                    manager.logFlag = "1";
                }
                visitId = String.valueOf(manager.visitStartTime);
                manager.sid = visitId;
            } catch (Exception e4) {
                e4.printStackTrace();
                visitId = String.valueOf(System.currentTimeMillis());
            }
            // Flat key and value list for buildQueryString, where even indices are keys and odd
            // indices values. The empty values at indices 33, 35, 39 and 41 are filled below.
            final String[] userinfo = {"action", "save", "url", theapptitle, "siteid", SessionManager.getInstance().siteId, "sellerid", sellerid, "uid", SessionManager.getInstance().uid, "usertag", this.userTag, "uname", SessionManager.getInstance().uname, "userlevel", String.valueOf(SessionManager.getInstance().userLevel), "cid", SessionManager.getInstance().clientId, "sid", visitId, "log", SessionManager.getInstance().logFlag, "orderid", orderid, "orderprice", orderprice, "ref", title, "ts", String.valueOf(System.currentTimeMillis()), "ttl", actionname, "imei", "", "device", "", "isvip", String.valueOf(0), "productModel", "", "apiVersion", "", "netType", String.valueOf(SessionManager.getInstance().networkType), "ntalkerparam", "", "from", "AndroidSDK", "version", "2.6.6.4_1109"};
            String localIMEI = SessionManager.getInstance().clientId;
            try {
                final TelephonyManager tm = (TelephonyManager) SessionManager.getInstance().context.getSystemService("phone");
                localIMEI = tm.getDeviceId();
            } catch (Exception ex2) {
            }
            // Index 33 is the imei value, 35 device, 39 productModel and 41 apiVersion, so device
            // and productModel both carry Build.MODEL. When getDeviceId throws, for example with
            // no context or without phone-state permission, the client id is sent as imei.
            userinfo[33] = localIMEI;
            userinfo[35] = productModel;
            userinfo[39] = productModel;
            userinfo[41] = apiVersion;
            final String paramsStrToget = AppUtils.buildQueryString(userinfo);
            DebugLog.logInfoDetail("用户轨迹 old   startAction，paramsStrToget=" + paramsStrToget);
            DebugLog.logInfoDetail("userinfo.toString()======trail=" + paramsStrToget);
            final String mRequestId = SessionManager.getInstance().siteId;
            // The cached session for the site supplies the trail server; without one, the value
            // left from the previous call is used.
            SessionManager.getInstance().currentSession = SessionManager.getInstance().getCachedSession(mRequestId);
            if (SessionManager.getInstance().currentSession != null) {
                this.trailServerUrl = SessionManager.getInstance().currentSession.trailServer;
            }
            // The trail server address may end with ":mode<n>", which decides whether the action is sent
            if (this.trailServerUrl != null && this.trailServerUrl.contains("mode")) {
                // The mode digit is the last character of the trimmed URL, and the suffix starts
                // at ":mode". "host:mode0" becomes "host". "host:mode1" becomes "host" only for
                // the four listed action names and otherwise stays as it is. "host:mode2" becomes
                // "nosend".
                final String trailService_mode = this.trailServerUrl.substring(this.trailServerUrl.trim().length() - 1);
                final int start = this.trailServerUrl.indexOf(":mode");
                if (trailService_mode.equals("0")) {
                    this.trailServerUrl = this.trailServerUrl.substring(0, start);
                } else if (trailService_mode.equals("1") && (actionname.equals("开启APP") || actionname.equals("关闭APP") || actionname.equals("打开聊窗") || actionname.contains("登录账号"))) {
                    this.trailServerUrl = this.trailServerUrl.substring(0, start);
                } else if (trailService_mode.equals("2")) {
                    this.trailServerUrl = "nosend";
                }
                DebugLog.logInfo("轨迹地址，trailserver=" + this.trailServerUrl);
            }
            if (this.trailServerUrl == null || this.trailServerUrl.trim().length() == 0) {
                // Without a trail server, a request for the flash server address is queued with a
                // UserInfoHandler that holds the site id and the query. Nothing is queued when
                // that address is blank.
                UserInfoHandler traceHandler = new UserInfoHandler(this, mRequestId, paramsStrToget);
                final String requestURL = SessionManager.getInstance().buildFlashServerUrl(mRequestId);
                if (requestURL != null && requestURL.trim().length() != 0) {
                    if (HttpSender.instance == null) {
                        HttpSender.instance = new HttpSender();
                    }
                    HttpSender.instance.enqueueRequest(new ProgressTask(traceHandler), requestURL, traceHandler);
                }
            }
            if (this.trailServerUrl != null && this.trailServerUrl.trim().length() != 0) {
                DebugLog.logInfo("轨迹地址3，trailserver=" + this.trailServerUrl + "/userinfo.php?" + paramsStrToget);
                // The parameters go as the query string of a POST to userinfo.php with no body;
                // traceHandler only logs the reply.
                ApiClient.ApiClientHolder.instance.post(this.trailServerUrl + "/userinfo.php?" + paramsStrToget, null, this.traceHandler);
            }
            return 0;
        } catch (Exception e5) {
            e5.printStackTrace();
            return 702;
        }
    }

    /**
     * Opens or reuses the session for a setting and makes it current. Returns its chat id;
     * "initsdkfailed" before initialization; "settingiderror" (with onCode 602) for a blank
     * setting id; or null when anything throws, which includes a null chatParamsBody.
     */
    public String openChatWindow(String settingid, String settingname, String kfuid, String kfname, final ChatParams chatParamsBody) {
        try {
            if (!SessionManager.getInstance().initialized) {
                return "initsdkfailed";
            }
            if (kfuid == null) {
                kfuid = "";
            }
            if (kfname == null) {
                kfname = "";
            }
            DebugLog.logInfoDetail("开启聊窗  参数　　settingid: " + settingid + " settingname: " + settingname + " kfid: " + kfuid + " kfname: " + kfname);
            lastOpenTime = System.currentTimeMillis();
            if (settingid == null || settingid.trim().length() == 0) {
                if (this.listener != null) {
                    this.listener.onCode(602);
                }
                DebugLog.logErrorDetail("开启聊窗    失败  : settingid 为空");
                return "settingiderror";
            }
            this.rebuildSessions();
            TChatSession chatsession = null;
            try {
                if (this.sessions != null) {
                    // With an agent id, the session is found by scanning session members for that
                    // user id; otherwise it is looked up by setting id.
                    if (!TextUtils.isEmpty(kfuid)) {
                        chatsession = this.findSessionBySetting(kfuid);
                    } else {
                        chatsession = this.getSession(settingid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                chatsession = null;
            }
            if (chatsession == null) {
                // A new session is registered, and its config is loaded from the preference cache
                // or the network, which then drives its first request.
                chatsession = new TChatSession(this, false, null, this.listener, settingid, settingname, kfuid, kfname, chatParamsBody.navBarText);
                if (this.sessions == null) {
                    this.sessions = new HashMap();
                }
                this.sessions.put(settingid, chatsession);
                this.loadSettingConfig(settingid);
            }
            if (this.sessions == null) {
                this.sessions = new HashMap();
            }
            // The session is registered under this setting id even when it was found through an
            // agent id, replacing any other session stored under that key.
            this.sessions.put(settingid, chatsession);
            chatsession.navBarText = chatParamsBody.navBarText;
            DebugLog.logInfoDetail("主动发消息，02，chatParamsBody.sendMsg000=" + chatParamsBody.navBarText + ";currentChatWindowStatus=" + this.windowStatus);
            if (this.windowStatus != 5) {
                chatsession.navBarText = chatParamsBody.navBarText;
                DebugLog.logInfoDetail("主动发消息，03，chatParamsBody.sendMsg000=" + chatsession.navBarText);
            }
            this.currentSession = chatsession;
            final String currentChatSessionid = chatsession.tchatId;
            boolean connect = true;
            // connect is true when the session was stopped from requesting, otherwise only when it
            // is not awake. A connecting session starts request code 3 unless
            // SessionManager.firstRun is set.
            if (!chatsession.isStopToRequest) {
                connect = !chatsession.isWakeUp;
            }
            if (connect && !SessionManager.getInstance().firstRun) {
                chatsession.startRequest(3);
            }
            Context c = SessionManager.getInstance().context;
            String spname = SessionManager.getInstance().getConfigMap().get("xn_spname");
            SharedPreferences sp = null;
            if (c != null) {
                sp = c.getSharedPreferences(spname, Context.MODE_PRIVATE);
                sp.edit();
            }
            // The chat id is kept in the app preferences as currentChatSessionid, empty when null,
            // and restoreData reads it back. With no context, sp stays null and edit throws, so
            // the method returns null.
            final SharedPreferences.Editor ed = sp.edit();
            String stentemp = currentChatSessionid;
            if (currentChatSessionid == null) {
                stentemp = "";
            }
            ed.putString("currentChatSessionid", stentemp);
            ed.commit();
            if (SessionManager.getInstance().platform == 1) {
                // On platform 1, a database named after the setting is opened.
                SessionManager.getInstance().initDatabase(settingid);
            }
            // The open parameters are stored for restoration, and leave settings are fetched with
            // the site part that extractIdPrefix takes from the setting id.
            this.saveSessionInfo(currentChatSessionid, settingid, settingname, kfuid, chatParamsBody);
            this.fetchLeaveSettings(settingid, XmlUtils.extractIdPrefix(settingid));
            DebugLog.logInfoDetail("开启聊窗       chatsessionid:" + currentChatSessionid);
            return currentChatSessionid;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same connect rule as openChatWindow, with request code 9 and no firstRun check. An
     * unknown setting id throws on the null session and is only logged.
     */
    public void startChatSession(String settingId) {
        try {
            TChatSession chatsession = this.getSession(settingId);
            DebugLog.logInfoDetail("startChatSession，chatsession00=" + chatsession);
            boolean connect = true;
            if (!chatsession.isStopToRequest) {
                connect = !chatsession.isWakeUp;
            }
            if (connect) {
                DebugLog.logInfo("startChatSession，chatsession01=" + chatsession);
                chatsession.startRequest(9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCurrentSession() {
        try {
            if (!SessionManager.getInstance().initialized) {
                return;
            }
            if (this.currentSession == null) {
                return;
            }
            // Marks the session as sending, deletes its stored messages by tenantId, destroys it,
            // turns on SessionManager autosave and removes the map entry keyed by tenantId.
            // currentSession still points at the destroyed session afterwards.
            this.currentSession.isSending = true;
            SessionManager.getInstance().messageDao.deleteSession(this.currentSession.tenantId);
            this.currentSession.destroy();
            DebugLog.logInfo("清除会话     settingid: ", this.currentSession.tenantId);
            SessionManager.getInstance().autoSave = true;
            this.sessions.remove(this.currentSession.tenantId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearSession(final String fromUser) {
        try {
            if (!SessionManager.getInstance().initialized) {
                return;
            }
            // Same steps as clearCurrentSession for the session stored under the given key; a
            // null, blank or unknown key does nothing.
            final TChatSession chatsession = this.getSession(fromUser);
            if (chatsession == null) {
                return;
            }
            chatsession.isSending = true;
            SessionManager.getInstance().messageDao.deleteSession(chatsession.tenantId);
            chatsession.destroy();
            DebugLog.logInfo("清除会话     settingid: ", chatsession.tenantId);
            SessionManager.getInstance().autoSave = true;
            this.sessions.remove(chatsession.tenantId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps a setting's evaluation remark in that setting's preferences, beside the agent name and
     * icon the dispatcher keeps there. A new session's remark replaces the kept one; otherwise the
     * first one kept stays. Nothing is kept unless save is set.
     */
    public void saveRemark(String settingId, String remark, boolean isNew, boolean save) {
        Context context = SessionManager.getInstance().context;
        if (!save || settingId == null || context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(settingId, Context.MODE_PRIVATE);
        if (isNew || !prefs.contains("remark")) {
            prefs.edit().putString("remark", remark).apply();
        }
    }

    /**
     * Copies uploaded URLs, names and sizes from a cached message into basemessage, chosen by
     * type: 2 picture, 8 video, 6 voice and 4 file. Other types are left unchanged. If the two
     * messages are not the same class, the first cast throws and nothing more is copied.
     */
    public final void copyMessageFields(final ChatMessage basemessage, final ChatMessage messagefromque) {
        if (messagefromque == null) {
            return;
        }
        try {
            switch (basemessage.msgType) {
                case 2: {
                    ((PictureMessage) basemessage).pictureThumb = ((PictureMessage) messagefromque).pictureThumb;
                    ((PictureMessage) basemessage).pictureSource = ((PictureMessage) messagefromque).pictureSource;
                    ((PictureMessage) basemessage).pictureName = ((PictureMessage) messagefromque).pictureName;
                    ((PictureMessage) basemessage).fileSize = ((PictureMessage) messagefromque).fileSize;
                    ((PictureMessage) basemessage).pictureType = ((PictureMessage) messagefromque).pictureType;
                    break;
                }
                case 8: {
                    ((VideoMessage) basemessage).videoUrl = ((VideoMessage) messagefromque).videoUrl;
                    ((VideoMessage) basemessage).pictureUrl = ((VideoMessage) messagefromque).pictureUrl;
                    ((VideoMessage) basemessage).videoName = ((VideoMessage) messagefromque).videoName;
                    ((VideoMessage) basemessage).fileSize = ((VideoMessage) messagefromque).fileSize;
                    ((VideoMessage) basemessage).videoLength = ((VideoMessage) messagefromque).videoLength;
                    break;
                }
                case 6: {
                    ((VoiceMessage) basemessage).voiceUrl = ((VoiceMessage) messagefromque).voiceUrl;
                    ((VoiceMessage) basemessage).voiceMp3Url = ((VoiceMessage) messagefromque).voiceMp3Url;
                    ((VoiceMessage) basemessage).voiceName = ((VoiceMessage) messagefromque).voiceName;
                    ((VoiceMessage) basemessage).fileSize = ((VoiceMessage) messagefromque).fileSize;
                    ((VoiceMessage) basemessage).voiceType = ((VoiceMessage) messagefromque).voiceType;
                    ((VoiceMessage) basemessage).voiceLength = ((VoiceMessage) messagefromque).voiceLength;
                    break;
                }
                case 4: {
                    ((FileMessage) basemessage).fileUrl = ((FileMessage) messagefromque).fileUrl;
                    ((FileMessage) basemessage).fileType = ((FileMessage) messagefromque).fileType;
                    ((FileMessage) basemessage).fileName = ((FileMessage) messagefromque).fileName;
                    ((FileMessage) basemessage).fileSize = ((FileMessage) messagefromque).fileSize;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessageListener(final ApiCallback listener) {
        this.listener = listener;
        try {
            // The listener is also handed to GalroRenManager.appAliveListener. A failure there is
            // only logged, and the field above is already set.
            GalroRenManager.appAliveListener = listener;
        } catch (Exception ex) {
            DebugLog.logInfoDetail("Exception setMessageListener ", ex.toString());
        }
    }

    /**
     * Destroys every session but leaves them in the map and in the database; it does nothing
     * before initialization or with no sessions.
     */
    public void destroyAllSessions() {
        try {
            DebugLog.logInfo("调用了销毁所有会话方法");
            if (!SessionManager.getInstance().initialized) {
                return;
            }
            if (this.sessions == null || this.sessions.size() == 0) {
                return;
            }
            for (final TChatSession chatsession : this.sessions.values()) {
                chatsession.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllSessions(final boolean donotstate) {
        try {
            DebugLog.logInfo("调用了销毁所有会话方法");
            if (!SessionManager.getInstance().initialized) {
                return;
            }
            if (this.sessions == null || this.sessions.size() == 0) {
                return;
            }
            // Releases every session, empties the map and deletes all chatSessionsInfo rows. It
            // stops before any of this when not initialized or when no sessions exist, so the
            // table is then left untouched.
            for (final TChatSession chatsession : this.sessions.values()) {
                chatsession.release();
            }
            DebugLog.logInfo("清除会话", "login or logout destroyAllChatSessions");
            this.sessions.clear();
            try {
                DatabaseManager.getInstance().getWritableDatabase().delete("chatSessionsInfo", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Watchdog.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first session whose member list holds a user with exactly this id; blank member
     * ids never match. With several matches, the result depends on HashMap iteration order. An
     * exception while scanning one session only skips that session.
     */
    public final TChatSession findSessionBySetting(String theid) {
        try {
            if (this.sessions == null) {
                return null;
            }
            if (theid == null || theid.trim().length() == 0) {
                return null;
            }
            for (final TChatSession chatsession : this.sessions.values()) {
                if (chatsession == null) {
                    continue;
                }
                boolean flag = false;
                try {
                    for (final BaseUser base : chatsession.memberList.values()) {
                        if (base != null) {
                            final String uid = base.userId;
                            if (uid == null) {
                                continue;
                            }
                            if (uid.trim().length() == 0) {
                                continue;
                            }
                            if (!base.userId.equals(theid)) {
                                continue;
                            }
                            flag = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (flag) {
                    return chatsession;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Lookup by setting id; a null, blank or unknown id gives null.
     */
    public TChatSession getSession(String chatsessionid) {
        try {
            if (this.sessions == null || chatsessionid == null || chatsessionid.trim().length() == 0) {
                return null;
            }
            return this.sessions.get(chatsessionid);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads basicinfojson from the first row of the basicInfo table and turns it into a map.
     * Returns null when the table is empty, the value is blank, the query fails or the JSON does
     * not parse.
     */
    public Map<String, Object> loadBasicInfo() {
        try {
            String basicinfojson = null;
            try {
                Cursor theCursor = DatabaseManager.getInstance().getReadableDatabase().rawQuery("select * from basicInfo", null);
                if (theCursor != null && theCursor.getCount() > 0) {
                    if (theCursor.moveToNext()) {
                        basicinfojson = theCursor.getString(theCursor.getColumnIndex("basicinfojson"));
                        theCursor.close();
                    } else {
                        theCursor.close();
                    }
                } else {
                    if (theCursor != null) {
                        theCursor.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                basicinfojson = null;
            }
            if (basicinfojson == null || basicinfojson.trim().length() == 0) {
                return null;
            }
            return this.parseJsonToMap(basicinfojson);
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * Refills settingsCache from the database. "basicinfo" gets loadBasicInfo's map, which may be
     * null, and each stored session JSON becomes a map keyed by its settingid with a rebuilt
     * ChatParams under "chatparams". Returns null when no session map is stored or anything
     * throws, such as a row that fails to parse or a value whose type does not match its cast.
     */
    public Map<String, Map<String, Object>> loadSettings() {
        try {
            final Map<String, Object> basicinfo = this.loadBasicInfo();
            this.settingsCache.put("basicinfo", basicinfo);
            final Map<String, String> map = SessionManager.getInstance().messageDao.loadSessionMap();
            if (map == null) {
                return null;
            }
            for (final String json : map.values()) {
                final Map<String, Object> sessionInfo = this.parseJsonToMap(json);
                ChatParams chatParamsBody = new ChatParams();
                if (sessionInfo.containsKey("chatWindowClassName")) {
                    chatParamsBody.activityClassName = (String) sessionInfo.get("chatWindowClassName");
                }
                if (sessionInfo.containsKey("customerconent")) {
                    chatParamsBody.customerContent = (String) sessionInfo.get("customerconent");
                }
                if (sessionInfo.containsKey("erpparam")) {
                    chatParamsBody.erpParam = (String) sessionInfo.get("erpparam");
                }
                if (sessionInfo.containsKey("headurl")) {
                    chatParamsBody.headUrl = (String) sessionInfo.get("headurl");
                }
                if (sessionInfo.containsKey("headlocaldir")) {
                    chatParamsBody.headLocalDir = (String) sessionInfo.get("headlocaldir");
                }
                if (sessionInfo.containsKey("clickurltoshow_type")) {
                    chatParamsBody.clickUrlToShowType = (Integer) sessionInfo.get("clickurltoshow_type");
                }
                // Each stored key is copied back into the same goodsInfo field that
                // saveSessionInfo read it from; for example, "goods_id" goes back into
                // goodsInfo.total.
                GoodsApi goodsInfo = chatParamsBody.goodsInfo;
                if (sessionInfo.containsKey("appgoodsinfo_type")) {
                    goodsInfo.sortType = (Integer) sessionInfo.get("appgoodsinfo_type");
                }

                if (sessionInfo.containsKey("clientgoodsinfo_type")) {
                    goodsInfo.keyword = (String) sessionInfo.get("clientgoodsinfo_type");
                }

                if (sessionInfo.containsKey("clicktoshow_type")) {
                    goodsInfo.pageSize = (Integer) sessionInfo.get("clicktoshow_type");
                }

                if (sessionInfo.containsKey("goods_id")) {
                    goodsInfo.total = (Integer) sessionInfo.get("goods_id");
                }

                if (sessionInfo.containsKey("goods_name")) {
                    goodsInfo.url = (String) sessionInfo.get("goods_name");
                }

                if (sessionInfo.containsKey("goods_price")) {
                    goodsInfo.errorCode = (Integer) sessionInfo.get("goods_price");
                }

                if (sessionInfo.containsKey("goods_image")) {
                    goodsInfo.title = (String) sessionInfo.get("goods_image");
                }

                if (sessionInfo.containsKey("goods_url")) {
                    goodsInfo.content = (String) sessionInfo.get("goods_url");
                }

                if (sessionInfo.containsKey("goods_showurl")) {
                    goodsInfo.coverUrl = (String) sessionInfo.get("goods_showurl");
                }

                sessionInfo.put("chatparams", chatParamsBody);
                // Rows with the same settingid overwrite each other, so the last one read wins.
                this.settingsCache.put((String) sessionInfo.get("settingid"), sessionInfo);
            }
            return this.settingsCache;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests the flash server address for siteId, with the reply going to flashServerHandler.
     * With network type 0, nothing is sent, so no reply, retry or onInitComplete follows;
     * exceptions are dropped without a log.
     */
    public void requestFlashServer(final int trailType) {
        try {
            this.trailType = trailType;
            if (SessionManager.getInstance().getNetworkType() == 0) {
                return;
            }
            DebugLog.logInfoDetail("调用initSDk方法,getFlashServerURL=" + SessionManager.getInstance().buildFlashServerUrl(this.siteId));
            ApiClient.ApiClientHolder.instance.get(SessionManager.getInstance().buildFlashServerUrl(this.siteId), this.flashServerHandler);
        } catch (Exception ex) {
        }
    }

    /**
     * Reports goods detail for a product URL through onGoodsDetail. Nothing happens for a blank
     * URL or a setting id with no session.
     */
    public void fetchGoodsDetail(final String settingid, final String productUrl, final boolean isPullFromServer, final boolean resetInvitation) {
        try {
            if (productUrl == null || productUrl.trim().length() == 0) {
                return;
            }
            final TChatSession chatsession = this.getSession(settingid);
            if (chatsession == null) {
                return;
            }
            // Without a server pull, a cached detail is reported at once under the session's
            // tenantId and no request is made.
            if (!isPullFromServer && chatsession.goodsDetail != null) {
                if (this.listener != null) {
                    this.listener.onGoodsDetail(chatsession.tenantId, chatsession.goodsDetail);
                }
                return;
            }
            chatsession.goodsUrl = productUrl;
            // resetInvitation turns polling back on and restarts its count from zero.
            if (resetInvitation) {
                chatsession.needPoll = true;
                chatsession.pollCount = 0;
            }
            this.goodsSettingId = settingid;
            DebugLog.logInfo("获取商品详情    url: " + productUrl + " settingid: " + chatsession.tenantId);
            ApiClient.ApiClientHolder.instance.get(productUrl, this.goodsHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchLeaveSettings(String kfsettingId, String siteId) {
        try {
            // Set before any check, so it changes even when the method stops early: on any
            // platform other than 0, or when no comment server is known.
            this.commentSessionId = kfsettingId;
            if (SessionManager.getInstance().platform != 0) {
                return;
            }
            if (SessionManager.getInstance().currentSession != null) {
                this.commentServer = SessionManager.getInstance().currentSession.commentServer;
            }
            if (this.commentServer == null || this.commentServer.trim().length() == 0) {
                return;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            // The sign is the MD5 hex of siteId, the Unix time in seconds and a fixed suffix. At
            // 1700000000123 ms, the seconds are 1700000000, the same value sent as timestamp.
            String currentTimeSignStr = currentTimeMillis / 1000L + "%%%%SIGN_SALT%%%%";
            currentTimeSignStr = AppUtils.md5Hex(siteId + currentTimeSignStr);
            final String urlStr = this.commentServer + "/comment/getreplylist" + "?siteid=" + siteId + "&sign=" + currentTimeSignStr + "&timestamp=" + currentTimeMillis / 1000L;
            DebugLog.logInfo("获取留言设置  url: " + urlStr);
            ApiClient.ApiClientHolder.instance.get(urlStr, this.commentHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a setting's config into its session through configHandler, from preferences when the
     * cached copy is fresh and otherwise over HTTP.
     */
    public void loadSettingConfig(final String settingid) {
        try {
            final Context c = SessionManager.getInstance().context;
            SharedPreferences settings = null;
            if (c != null) {
                settings = c.getSharedPreferences("xnmobilesettings", Context.MODE_PRIVATE);
                settings.edit();
            }
            String tempinfo = "";
            if (settings != null) {
                tempinfo = settings.getString(settingid, "");
            }
            // A cached config younger than one hour is used without a request
            if (tempinfo != null && tempinfo.trim().length() != 0) {
                final String timeStr = tempinfo.substring(tempinfo.lastIndexOf("@@") + 2);
                if (timeStr != null && tempinfo.trim().length() != 0) {
                    // For "{...}@1234@@1700000000000", the time is 1700000000000. Within 3600000
                    // ms (one hour) of it, "{...}@1234" is replayed as what 10. A time that does
                    // not parse throws, and no request is made.
                    final long ctime = Long.parseLong(timeStr);
                    final long currenttime = System.currentTimeMillis();
                    if (currenttime - ctime <= 3600000L) {
                        final String settingsjson = tempinfo.substring(0, tempinfo.lastIndexOf("@@"));
                        this.configHandler.sendMessage(this.configHandler.obtainMessage(10, settingsjson));
                        return;
                    }
                }
            }
            String url = SessionManager.getInstance().buildFlashServerUrl(SessionManager.getInstance().siteId);
            // The config URL keeps the flash server URL up to and including "t2d/", then adds
            // "/config/6/" plus the setting id and ".json". Without "t2d/", indexOf gives -1 and
            // only the first 3 characters are kept.
            url = url.substring(0, url.indexOf("t2d/") + 4) + "/config/6/" + settingid + ".json";
            // useHttps is restored from the "isUseHttps" basic info, and it switches the config
            // request to https.
            if (SessionManager.getInstance().useHttps && url.contains("http:")) {
                url = url.replace("http:", "https:");
            }
            DebugLog.logInfo("获取" + settingid + "配置    url: " + url);
            if (HttpSender.instance == null) {
                HttpSender.instance = new HttpSender();
            }
            // The reply reaches configHandler tagged with the setting id; the handler expects the
            // body to end with "@" and that id.
            HttpSender.instance.enqueueRequestWithSuffix(new ProgressTask(this.configHandler), url, settingid, this.configHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the top-level keys, so nested objects and arrays stay as JSONObject and
     * JSONArray values. Returns null for text that is not a JSON object.
     */
    public final Map<String, Object> parseJsonToMap(String mapJson) {
        try {
            JSONObject jsonObject = new JSONObject(mapJson);
            Iterator<String> it = jsonObject.keys();
            Map<String, Object> map = new HashMap<String, Object>();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = jsonObject.get(key);
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each id in a series of calls is larger than the last. If the clock has not moved past the
     * last value, the last value plus one is used, so two calls in millisecond 1700000000000 give
     * 1700000000000 and 1700000000001. Platform 0 appends "as", platform 1 "ac", and any other
     * platform returns null.
     */
    public final String nextSessionId() {
        final long currenttime = System.currentTimeMillis();
        if (currenttime > this.sessionSeq.get()) {
            this.sessionSeq.set(currenttime);
        } else {
            final AtomicLong sessionSeq = this.sessionSeq;
            sessionSeq.incrementAndGet();
        }
        String guidstr = null;
        if (SessionManager.getInstance().platform == 0) {
            guidstr = this.sessionSeq.toString() + "as";
        } else if (SessionManager.getInstance().platform == 1) {
            guidstr = this.sessionSeq.toString() + "ac";
        }
        return guidstr;
    }

    /**
     * For example, with a last value of 1700000000000 and a serverTimeOffset of -500, the id is
     * 1699999999500.
     */
    public final long nextMsgId() {
        final long currenttime = System.currentTimeMillis();
        if (currenttime > this.msgSeq.get()) {
            this.msgSeq.set(currenttime);
        } else {
            final AtomicLong msgSeq = this.msgSeq;
            msgSeq.incrementAndGet();
        }
        // Same strictly increasing scheme as nextSessionId, offset by serverTimeOffset.
        return this.msgSeq.get() + SessionManager.getInstance().serverTimeOffset;
    }

    /**
     * Initializes the client for a site. Returns 0 when the call is ignored or succeeds, the
     * non-zero code of SessionManager.init or login when those fail, and 203 when something
     * throws. With a cached site session, the start action is reported at once; otherwise it is
     * reported after the flash server reply.
     */
    public int initSdk(Context context, String siteId, String appKey, int platform, int serverType, int trailtype) {
        try {
            // Calls less than a second apart are ignored
            final long currentTime = System.currentTimeMillis();
            if (currentTime - this.lastInitTime < 1000L) {
                return 0;
            }
            this.lastInitTime = currentTime;
            DebugLog.logInfoDetail("调用initSDk方法  传入参数  siteid: " + siteId + " sdkkey: ***" + " serverType: " + serverType);
            // initialized stays false through init and login, so calls that check it refuse work
            // until this sequence succeeds.
            SessionManager.getInstance().initialized = false;
            SessionManager.getInstance().context = context;
            this.siteId = siteId;
            final int initResult = SessionManager.getInstance().init(siteId, appKey, platform, serverType);
            if (initResult != 0) {
                SessionManager.getInstance().initialized = false;
                return initResult;
            }
            // platform 1 stops after init, with no login, flash server request or trail report.
            if (platform == 1) {
                SessionManager.getInstance().initialized = true;
                return 0;
            }
            // Login runs with empty user arguments.
            final int loginResult = SessionManager.getInstance().login(null, null, 0, null, "");
            if (loginResult != 0) {
                SessionManager.getInstance().initialized = false;
                return loginResult;
            }
            // The log flag "1" goes out with the next action report.
            SessionManager.getInstance().logFlag = "1";
            SessionManager.getInstance().currentSession = SessionManager.getInstance().getCachedSession(siteId);
            SessionManager.getInstance().initialized = true;
            if (SessionManager.getInstance().currentSession == null) {
                this.requestFlashServer(trailtype);
                return 0;
            }
            this.onInitComplete(trailtype);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 203;
        }
    }

    /**
     * Stores the site session's manage server in the app preferences, then reports "打开聊窗" for
     * trailtype 0 and "开启APP" for any other value. Returns the report's code, or 0 when something
     * throws, for example with no current site session.
     */
    public final int onInitComplete(int trailtype) {
        try {
            final Context context = SessionManager.getInstance().context;
            final String spname = SessionManager.getInstance().getConfigMap().get("xn_spname");
            SharedPreferences sp = null;
            if (context != null) {
                sp = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
                sp.edit();
            }
            String manageserver = SessionManager.getInstance().currentSession.manageServer;
            final SharedPreferences.Editor ed = sp.edit();
            if (manageserver == null) {
                manageserver = "";
            }
            ed.putString("manageserver", manageserver);
            ed.commit();
            DebugLog.logInfoDetail("用户轨迹", "_manageserver=" + SessionManager.getInstance().currentSession.manageServer + ",trailtype=" + trailtype);
            int state;
            if (trailtype == 0) {
                state = this.reportAction("打开聊窗");
            } else {
                state = this.reportAction("开启APP");
            }
            Watchdog.getInstance().feed();
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Restores state when SessionManager has lost its site id or app key. It reloads the uid and
     * the settings, and marks sessions for lazy rebuilding. Returns the settings cache, or null
     * when nothing needed restoring or anything throws.
     */
    public Map<String, Map<String, Object>> restoreData(final Context context) {
        try {
            DebugLog.logInfo("恢复数据");
            if (SessionManager.getInstance().siteId == null || SessionManager.getInstance().appKey == null) {
                this.needRebuild = true;
                SessionManager.getInstance().dbOpened = true;
                SessionManager.getInstance().context = context;
                final String spname = SessionManager.getInstance().getConfigMap().get("xn_spname");
                String uid = null;
                SharedPreferences localstp = null;
                if (context != null) {
                    localstp = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
                    localstp.edit();
                }
                // The uid default "nuknown" is used as it stands when no uid is stored.
                uid = "nuknown";
                if (localstp != null) {
                    uid = localstp.getString("uid", "nuknown");
                }
                SessionManager.getInstance().uid = uid;
                SessionManager.getInstance().initDatabase("listMsg");
                String lasttempChatSessionid = "nuknown";
                if (localstp != null) {
                    lasttempChatSessionid = localstp.getString("currentChatSessionid", "nuknown");
                }
                final Map<String, Map<String, Object>> sessionbuilder = this.loadSettings();
                // The chat id last saved by openChatWindow is added to basicinfo. If loadSettings
                // or its basicinfo came back null, this throws and null is returned, although
                // needRebuild is already set.
                sessionbuilder.get("basicinfo").put("currentChatSessionid", lasttempChatSessionid);
                if (sessionbuilder.get("basicinfo").containsKey("flashserverurlfromweb")) {
                    SessionManager.getInstance().serverUrlOverride = (String) sessionbuilder.get("basicinfo").get("flashserverurlfromweb");
                }
                if (sessionbuilder.get("basicinfo").containsKey("issingle")) {
                    // The casts expect the types JSON parsing produced; a mismatch throws and the
                    // method returns null.
                    SessionManager.getInstance().isSingle = (Integer) sessionbuilder.get("basicinfo").get("issingle");
                }

                if (sessionbuilder.get("basicinfo").containsKey("isShowCard")) {
                    SessionManager.getInstance().showCard = (Boolean) sessionbuilder.get("basicinfo").get("isShowCard");
                }

                if (sessionbuilder.get("basicinfo").containsKey("isShowVideo")) {
                    SessionManager.getInstance().showVideo = (Boolean) sessionbuilder.get("basicinfo").get("isShowVideo");
                }

                if (sessionbuilder.get("basicinfo").containsKey("isUseHttps")) {
                    SessionManager.getInstance().useHttps = (Boolean) sessionbuilder.get("basicinfo").get("isUseHttps");
                }

                if (sessionbuilder.get("basicinfo").containsKey("timeInMinuteBySet")) {
                    int timeInMinuteBySet = (Integer) sessionbuilder.get("basicinfo").get("timeInMinuteBySet");
                    // Only 1 to 10 minutes is accepted; for example, 15 is ignored and the current
                    // timeInMinute stays.
                    if (timeInMinuteBySet >= 1 && timeInMinuteBySet <= 10) {
                        SessionManager.getInstance().timeInMinute = timeInMinuteBySet;
                    }
                }
                DebugLog.logInfo("恢复数据成功");
                return sessionbuilder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads a media message's local file, fills in the returned URLs and submits the message
     * through messagesender. Most failure paths still submit the message unchanged.
     */
    public final void uploadMedia(final MessageSender messagesender, final ChatMessage basemessage) {
        final Handler uploadhandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    return;
                }
                try {
                    // what 20 submits without parsing. A body that ends in "mp4" first marks the
                    // video upload type as "8".
                    if (msg.what == 20) {
                        if (msg.obj != null) {
                            if (msg.obj.toString().endsWith("mp4")) {
                                ((VideoMessage) basemessage).uploadType = "8";
                            }
                        }
                        messagesender.submitMessage(basemessage);
                        return;
                    }
                    // An empty body or the network-error text is submitted without changes.
                    if (msg.obj == null || msg.obj.toString() == null || msg.obj.toString().trim().length() == 0 || msg.obj.toString().equals("网络异常")) {
                        messagesender.submitMessage(basemessage);
                        return;
                    }
                    // "&amp;" in returned URLs is unescaped. A missing field throws and the
                    // message is submitted as it stands.
                    final JSONObject resjson = new JSONObject(msg.obj.toString());
                    DebugLog.logInfoDetail("上传图片文件", "msg.obj.toString()=" + msg.obj.toString());
                    switch (basemessage.msgType) {
                        case 2: {
                            ((PictureMessage) basemessage).pictureThumb = resjson.getString("url").replace("&amp;", "&");
                            ((PictureMessage) basemessage).pictureSource = resjson.getString("sourceurl").replace("&amp;", "&");
                            ((PictureMessage) basemessage).pictureName = resjson.getString("oldfile");
                            ((PictureMessage) basemessage).fileSize = resjson.getString("size");
                            DebugLog.logInfoDetail("上传图片文件", "((ChatPictureMsg) basemessage).picturethumb=" + ((PictureMessage) basemessage).pictureThumb);
                            break;
                        }
                        case 6: {
                            ((VoiceMessage) basemessage).voiceUrl = resjson.getString("url").replace("&amp;", "&");
                            ((VoiceMessage) basemessage).voiceMp3Url = resjson.getString("mp3").replace("&amp;", "&");
                            ((VoiceMessage) basemessage).voiceName = resjson.getString("oldfile");
                            ((VoiceMessage) basemessage).fileSize = resjson.getString("size");
                            ((VoiceMessage) basemessage).voiceLength = resjson.getInt("length");
                            break;
                        }
                        case 8: {
                            ((VideoMessage) basemessage).uploadType = resjson.getString("type");
                            if ("8".equals(((VideoMessage) basemessage).uploadType)) {
                                ((VideoMessage) basemessage).videoUrl = resjson.getString("url").replace("&amp;", "&");
                                ((VideoMessage) basemessage).videoName = resjson.getString("oldfile");
                                ((VideoMessage) basemessage).fileSize = resjson.getString("size");
                                break;
                            } else if ("9".equals(((VideoMessage) basemessage).uploadType)) {
                                ((VideoMessage) basemessage).videoUrl = null;
                                ((VideoMessage) basemessage).pictureUrl = null;
                                break;
                            } else {
                                // The preview picture is uploaded; now upload the video itself
                                ((VideoMessage) basemessage).pictureUrl = resjson.getString("url").replace("&amp;", "&");
                                uploadMedia(messagesender, basemessage);
                                break;
                            }
                        }
                        case 4: {
                            ((FileMessage) basemessage).fileUrl = resjson.getString("url").replace("&amp;", "&");
                            ((FileMessage) basemessage).fileName = resjson.getString("oldfile");
                            ((FileMessage) basemessage).fileSize = resjson.getString("size");
                            break;
                        }
                    }
                    messagesender.submitMessage(basemessage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    messagesender.submitMessage(basemessage);
                }
            }
        };
        try {
            // A null message is still passed to submitMessage.
            if (basemessage == null) {
                messagesender.submitMessage(basemessage);
                return;
            }
            String tempfile = null;
            switch (basemessage.msgType) {
                case 2: {
                    tempfile = ((PictureMessage) basemessage).pictureLocal;
                    break;
                }
                case 8: {
                    // Odd attempts upload the preview picture, even attempts the video file
                    final VideoMessage videomsg = (VideoMessage) basemessage;
                    // uploadCount counts calls for this message, so 1, 3, 5… pick the preview picture
                    // and 2, 4… pick the video file.
                    videomsg.uploadCount++;
                    if (videomsg.uploadCount % 2 == 1) {
                        // On an odd call whose preview is already uploaded, nothing is uploaded or
                        // submitted.
                        if (videomsg.pictureUrl != null) {
                            return;
                        }
                        tempfile = videomsg.pictureLocal;
                        break;
                    } else {
                        // On an even call whose video is already uploaded, tempfile stays null, so
                        // the message is submitted below without upload.
                        if (videomsg.videoUrl != null) {
                            break;
                        }
                        tempfile = videomsg.videoLocal;
                        break;
                    }
                }
                case 6: {
                    tempfile = ((VoiceMessage) basemessage).voiceLocal;
                    break;
                }
                case 4: {
                    tempfile = ((FileMessage) basemessage).fileLocal;
                    break;
                }
            }
            if (tempfile == null || tempfile.trim().length() == 0) {
                messagesender.submitMessage(basemessage);
                return;
            }
            ChatMessage uploadedMsg = null;
            if (tempfile.trim().length() != 0) {
                // An earlier upload of the same local path is reused through uploadCache instead
                // of uploading again.
                uploadedMsg = SessionManager.getInstance().uploadCache.get(tempfile);
            }
            if (uploadedMsg != null) {
                this.copyMessageFields(basemessage, uploadedMsg);
                messagesender.submitMessage(basemessage);
                return;
            }
            final File temp = new File(tempfile);
            // File.length is 0 for a missing file too, so such a message is also submitted without
            // upload.
            if (temp.length() == 0L) {
                messagesender.submitMessage(basemessage);
                return;
            }
            // The upload site id is the service's sessionKey. Without a cached session for it,
            // nothing is uploaded or submitted.
            final String siteId = messagesender.service.sessionKey;
            if (SessionManager.getInstance().getCachedSession(siteId) == null) {
                return;
            }
            final String uploadServer = SessionManager.getInstance().getCachedSession(siteId).uploadServer;
            final Map<String, File> files = new HashMap<String, File>();
            final Map<String, String> mapdaa = new HashMap<String, String>();
            files.put("userfile", temp);
            mapdaa.put("siteid", siteId);
            // The endpoint follows the extension: ".amr" goes to the audio action, ".mp4" to the
            // video action and anything else to the image action. The file is sent as form part
            // "userfile".
            if (tempfile.endsWith(".amr")) {
                final String audioUploadUrl = uploadServer + "/imageupload.php?action=uploadaudio&siteid=" + siteId + "&type=json";
                ApiClient.ApiClientHolder.instance.upload(audioUploadUrl, files, uploadhandler);
            } else if (tempfile.endsWith(".mp4")) {
                final String videoUploadUrl = uploadServer + "/imageupload.php?action=uploadvideo&siteid=" + siteId + "&type=json";
                ApiClient.ApiClientHolder.instance.upload(videoUploadUrl, files, uploadhandler);
            } else {
                final String picUploadUrl = uploadServer + "/imageupload.php?action=uploadimage&siteid=" + siteId + "&type=json";
                ApiClient.ApiClientHolder.instance.upload(picUploadUrl, files, uploadhandler);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
            messagesender.submitMessage(basemessage);
        }
    }

    /**
     * Recreates all sessions once after restoreData has set needRebuild; otherwise does nothing.
     */
    public final void rebuildSessions() {
        if (this.needRebuild) {
            DebugLog.logInfo("调用重建所有会话方法");
            this.needRebuild = false;
            // "basicinfo" is removed first, so every remaining cache entry is a per-setting map
            // read below.
            this.settingsCache.remove("basicinfo");
            DebugLog.logInfo("清除会话", "reCreatAllChatSession restoryOndestory");
            // Existing sessions are dropped from the map without destroy or release.
            this.sessions.clear();
            for (final Map<String, Object> settingMap : this.settingsCache.values()) {
                final String chatsessionid = (String) settingMap.get("chatsessionid");
                final String settingid = (String) settingMap.get("settingid");
                final String settingname = (String) settingMap.get("settingname");
                final String kfuid = (String) settingMap.get("kfuid");
                final String kfname = (String) settingMap.get("kfname");
                // Recreated sessions keep their stored chat session id and start asleep, so that
                // opening their window starts them. The nav bar text starts empty.
                final TChatSession chatSessionLocal = new TChatSession(this, true, chatsessionid, this.listener, settingid, settingname, kfuid, kfname, "");
                chatSessionLocal.isWakeUp = false;
                if (this.sessions == null) {
                    this.sessions = new HashMap();
                }
                this.sessions.put(settingid, chatSessionLocal);
            }
            DebugLog.logInfo("调用重建所有会话方法  成功");
        }
    }

    /**
     * Sends the message through the current session first, then uploads its file while the remote
     * URL field is still null. Other types, or media that already has a URL, are only sent. Always
     * returns 0; with no current session, fillMessage throws and nothing is sent.
     */
    public int sendAndCheckMedia(final ChatMessage basemessage) {
        if (basemessage == null) {
            return 0;
        }
        try {
            final TChatSession chatsession = this.currentSession;
            chatsession.fillMessage(basemessage);
            this.dispatchToSession(chatsession, basemessage);
            if (basemessage.msgType == 8 || basemessage.msgType == 2 || basemessage.msgType == 6 || basemessage.msgType == 4) {
                String tempfile = null;
                if (basemessage.msgType == 2) {
                    tempfile = ((PictureMessage) basemessage).pictureThumb;
                } else if (basemessage.msgType == 6) {
                    tempfile = ((VoiceMessage) basemessage).voiceUrl;
                } else if (basemessage.msgType == 4) {
                    tempfile = ((FileMessage) basemessage).fileUrl;
                } else if (basemessage.msgType == 8) {
                    tempfile = ((VideoMessage) basemessage).videoUrl;
                }
                if (tempfile == null) {
                    this.uploadMedia(chatsession.messageRouter, basemessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the open parameters as JSON under the keys loadSettings reads back, then stores them
     * off the calling thread through SessionInfoSaver on the shared pool.
     */
    public void saveSessionInfo(final String chatsessionid, final String settingid, final String settingname, final String kfuid, final ChatParams chatParamsBody) {
        try {
            final JSONObject json = new JSONObject();
            json.put("chatsessionid", chatsessionid);
            json.put("settingid", settingid);
            json.put("settingname", settingname);
            json.put("kfuid", kfuid);
            json.put("kfname", kfuid);
            if (chatParamsBody != null) {
                json.put("chatWindowClassName", chatParamsBody.activityClassName);
                json.put("customerconent", chatParamsBody.customerContent);
                json.put("erpparam", chatParamsBody.erpParam);
                json.put("headurl", chatParamsBody.headUrl);
                json.put("headlocaldir", chatParamsBody.headLocalDir);
                json.put("clickurltoshow_type", chatParamsBody.clickUrlToShowType);
                json.put("appgoodsinfo_type", chatParamsBody.goodsInfo.sortType);
                json.put("clientgoodsinfo_type", chatParamsBody.goodsInfo.keyword);
                json.put("clicktoshow_type", chatParamsBody.goodsInfo.pageSize);
                json.put("goods_id", chatParamsBody.goodsInfo.total);
                json.put("goods_name", chatParamsBody.goodsInfo.url);
                json.put("goods_price", chatParamsBody.goodsInfo.errorCode);
                json.put("goods_image", chatParamsBody.goodsInfo.title);
                json.put("goods_url", chatParamsBody.goodsInfo.content);
                json.put("goods_showurl", chatParamsBody.goodsInfo.coverUrl);
            }
            ThreadPool.SingletonHolder.instance.getExecutor().execute(new SessionInfoSaver(this, settingid, json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The greeting goes out one second later on configHandler's thread as a sticky notice with
     * size 20 and color "0x000000"; location is used only in logs.
     */
    public final void sendGreetingIfNeeded(final TChatSession chatsession, final int location) {
        DebugLog.logInfoDetail("询问语问题，currentChatWindowStatus=" + this.windowStatus + ",location=" + location);
        // Only sessions with greetMode 1 and a non-blank greeting send one.
        if (chatsession.greetMode != 1) {
            return;
        }
        if (chatsession.greetDetail == null || chatsession.greetDetail.trim().length() == 0) {
            return;
        }
        final NoticeInfo notice = new NoticeInfo();
        notice.title = chatsession.greetDetail;
        notice.type = 20;
        notice.time = "0x000000";
        notice.sticky = true;
        this.configHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.logInfo("发送问候语 location=" + location);
                sendMessage(notice);
            }
        }, 1000L);
    }

    /**
     * Sends a visitor's leave message to the current session's manage server. The listener gets 1
     * for success and 0 for failure. Nothing is sent without a current session or manage server,
     * and a null leaveMsg throws and is only logged.
     */
    public void sendLeaveMessage(final LeaveInfo leaveMsg) {
        try {
            final TChatSession chatsession = this.currentSession;
            if (chatsession == null) {
                return;
            }
            if (leaveMsg.parentPageTitle == null) {
                leaveMsg.parentPageTitle = "";
            }
            if (leaveMsg.parentPageUrl == null) {
                leaveMsg.parentPageUrl = "";
            }
            final String params = AppUtils.buildQueryString("msg_name", leaveMsg.name, "msg_tel", leaveMsg.tel, "msg_email", leaveMsg.email, "msg_content", leaveMsg.content, "charset", "UTF-8", "parentpagetitle", leaveMsg.parentPageTitle, "parentpageurl", leaveMsg.parentPageUrl, "myuid", SessionManager.getInstance().uid, "destuid", chatsession.kfId, "ntkf_t2d_sid", "", "source", "AndroidSDK2.6.6.4_1109");
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 10: {
                            DebugLog.logInfo("发送留言  成功   msg: " + msg.obj.toString());
                            if (listener != null) {
                                listener.onLeaveMessageResult(1);
                            }
                            break;
                        }
                        case 20: {
                            DebugLog.logError("发送留言  失败   msg: " + msg.obj.toString());
                            if (listener != null) {
                                listener.onLeaveMessageResult(0);
                            }
                            break;
                        }
                    }
                }
            };
            if (chatsession.serverInfo.manageServer == null || chatsession.serverInfo.manageServer.trim().length() == 0) {
                return;
            }
            // The seller id is the part extractIdPrefix takes from tenantId, and the encoded form
            // fields are appended after "&".
            final String url = chatsession.serverInfo.manageServer + "queryservice.php?m=Index&a=queryService&t=leaveMsg&siteid=" + SessionManager.getInstance().siteId + "&sellerid=" + XmlUtils.extractIdPrefix(chatsession.tenantId) + "&" + params + "&from=AndroidSDK" + "&version=2.6.6.4_1109";
            DebugLog.logInfo("发送留言  url&params: " + url);
            ApiClient.ApiClientHolder.instance.get(url, handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts one statistic action for the current session. It is skipped on platform 1 and when
     * there is no current session, server info or manage server; the reply is ignored.
     */
    public void reportStatistic(final int action) {
        try {
            if (SessionManager.getInstance().platform == 1) {
                return;
            }
            final TChatSession chatsession = this.currentSession;
            if (chatsession == null) {
                return;
            }
            final String params = "&guestid=" + SessionManager.getInstance().uid + "&action=" + action + "&htmlsid=" + ChatManager.lastOpenTime + "&chatsession=" + chatsession.sessionState.sessionId + "&settingid=" + chatsession.tenantId;
            if (chatsession.serverInfo == null) {
                return;
            }
            final String manageserver = chatsession.serverInfo.manageServer;
            if (manageserver == null || manageserver.trim().length() == 0) {
                return;
            }
            String url = null;
            // When tenantId contains the site id, sellerid is left out; otherwise the seller part
            // from extractIdPrefix is added.
            if (chatsession.tenantId.contains(SessionManager.getInstance().siteId)) {
                url = manageserver + "statistic.php?m=Count&a=collection&type=chatjs" + "&siteid=" + SessionManager.getInstance().siteId + params + "&from=AndroidSDK" + "&version=2.6.6.4_1109";
            } else {
                url = manageserver + "statistic.php?m=Count&a=collection&type=chatjs" + "&siteid=" + SessionManager.getInstance().siteId + "&sellerid=" + XmlUtils.extractIdPrefix(chatsession.tenantId) + params + "&from=AndroidSDK" + "&version=2.6.6.4_1109";
            }
            DebugLog.logInfo("发送统计   参数: action: " + action + " url: " + url);
            ApiClient.ApiClientHolder.instance.post(url, null, this.statHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a type 5 evaluation message whose subtype follows api.sortType for the listed values;
     * any other sortType is sent with the default subtype. Always returns 0. A null api throws,
     * and a null session gets no message, since dispatchToSession returns 0 for it.
     */
    public int buildAndSendMessage(final GoodsApi api) {
        try {
            final TChatSession chatsession = this.currentSession;
            final EvaluateMessage evaluate = new EvaluateMessage();
            evaluate.msgId = String.valueOf(this.nextMsgId());
            evaluate.clientMsgId = this.nextSessionId();
            evaluate.msgType = 5;
            // Subtype 53 carries api.url, pageSize, total, payUrl and orderNo as proposal,
            // satisfaction level, problem status, title and satisfaction text.
            if (api.sortType == 53) {
                evaluate.subType = 53;
                evaluate.proposal = api.url;
                evaluate.satisfactionLevel = api.pageSize;
                evaluate.problemStatus = api.total;
                evaluate.evaluateTitle = api.payUrl;
                evaluate.satisfactionText = api.orderNo;
            }
            if (api.sortType == 51) {
                evaluate.subType = 51;
                // Subtypes 51, 533 and 56 also record the new client id as the session's
                // sessionKey.
                chatsession.sessionKey = evaluate.clientMsgId;
            }
            if (api.sortType == 533) {
                evaluate.subType = 533;
                chatsession.sessionKey = evaluate.clientMsgId;
            }
            if (api.sortType == 58) {
                evaluate.subType = 58;
                evaluate.agentRemark = api.coverUrl;
                evaluate.customerRemark = api.startTime;
                if (api.coverUrl != null) {
                    // The "&amp;" replacement runs first, so double-escaped text is decoded twice.
                    // For example, "&amp;lt;" becomes "<".
                    evaluate.agentRemark = api.coverUrl.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
                }
                // customerRemark was taken from startTime before this default, so it stays null
                // when startTime is null; extraInfo gets endTime, or "" when that was null.
                if (api.startTime == null) {
                    api.startTime = "";
                }
                if (api.endTime == null) {
                    api.endTime = "";
                }
                evaluate.extraInfo = api.endTime;
            }
            if (api.sortType == 522) {
                evaluate.subType = 522;
                evaluate.loading = api.loading;
                evaluate.finished = api.finished;
            }
            if (api.sortType == 660) {
                evaluate.subType = 660;
                evaluate.loading = api.loading;
                evaluate.finished = api.finished;
            }
            if (api.sortType == 662) {
                evaluate.subType = 662;
                evaluate.loading = api.loading;
                evaluate.finished = api.finished;
            }
            if (api.sortType == 663) {
                evaluate.subType = 663;
            }
            if (api.sortType == 661) {
                evaluate.subType = 661;
                evaluate.loading = api.loading;
                evaluate.finished = api.finished;
            }
            if (api.sortType == 55) {
                // Subtype 55 carries errorCode, title, content and remark as the evaluate flag,
                // leave message, close reason and tag text.
                evaluate.subType = 55;
                evaluate.evaluateFlag = api.errorCode;
                evaluate.leaveMessage = api.title;
                evaluate.closeReason = api.content;
                evaluate.tagText = api.remark;
            }
            if (api.sortType == 57) {
                evaluate.subType = 57;
                evaluate.inviteMessage = api.keyword;
            }
            if (api.sortType == 513) {
                evaluate.subType = 513;
            }
            if (api.sortType == 56) {
                // Subtype 56 resets the reply and invite status to 0 and clears the evaluation
                // detail.
                evaluate.subType = 56;
                evaluate.replyStatus = 0;
                evaluate.inviteStatus = 0;
                evaluate.evaluateDetail = null;
                chatsession.sessionKey = evaluate.clientMsgId;
            }
            this.dispatchToSession(chatsession, evaluate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
