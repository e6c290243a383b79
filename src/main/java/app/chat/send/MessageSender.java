/*
 * Queues outgoing chat messages, turns each one into a JSON request with an XML body, and
 * publishes it over the session connection, retrying until the message is confirmed or given up.
 * submitMessage, dispatchMessage, sendMediaMessage and sendTextMessage decide whether a message
 * can go; media messages need their upload URLs. addToQueue records the message in messageIndex
 * and pendingQueue, and sends it at once when it is the only one queued. Each run pass sends
 * held-back messages, resends one timed-out message, and drops messages that are confirmed (status
 * 2) or failed after five attempts. sentMessages holds every known message by id and is seeded
 * from stored history by a thread started in the constructor. saveToDatabase persists each message
 * through SaveMessageTask on its own thread.
 */
package app.chat.send;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.message.ChatMessage;
import app.chat.message.EvaluateMessage;
import app.chat.message.FileMessage;
import app.chat.message.PictureMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;
import app.model.BaseUser;
import app.mqtt.AppConnection;
import app.chat.SessionManager;
import app.chat3.DebugLog;
import app.chat3.XmlUtils;
import app.watchdog.Watchdog;
import galroren.manager.GalroRenManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender implements Runnable {
    /**
     * Milliseconds since lastSendTime after which run resends a message that is still pending. A
     * message sent at t=0 and still unconfirmed is resent on the first run pass after t=5000.
     */
    private static final long SEND_TIME_OUT = 5000;
    /**
     * run marks a message failed once its retryCount reaches this value. sendToServer increments
     * retryCount on every call, so after five calls the next run pass sets status 3 and removes
     * the message.
     */
    private static final int MAX_REST_SENDTIMES = 5;
    /**
     * Owning session. It supplies tenantId, sessionState, the connection and its status, and the
     * notifyMessages and notifyUser callbacks used throughout this class.
     */
    public TChatSession service = null;
    /**
     * Every message known by id: loaded history, and every message passed to enqueueMessage,
     * sendMediaMessage or sendTextMessage. Nothing in this class removes entries, so this map
     * serves as the long-lived duplicate check.
     */
    public Map<String, ChatMessage> sentMessages = new HashMap<String, ChatMessage>();
    /**
     * Messages awaiting confirmation, in send order except that evaluate messages (type 5) go to
     * the head. 100 is only the initial capacity; the Vector grows past it.
     */
    public Vector<ChatMessage> pendingQueue = new Vector<ChatMessage>(100);
    /**
     * Ids added by addToQueue. Queued messages leave it through removeMessage; type 533 messages
     * are indexed but never queued.
     */
    public Map<String, ChatMessage> messageIndex = new HashMap<String, ChatMessage>();
    /**
     * History loaded by the constructor's thread. It is null until loading finishes, or for good
     * when there is no DAO or tenantId. It is handed to notifyMessages on the first run pass after
     * the session starts.
     */
    public List<ChatMessage> storedMessages = null;

    /**
     * Returns before loading finishes, so sentMessages and storedMessages may be filled while
     * other methods already run.
     */
    public MessageSender(TChatSession owner) {
        try {
            service = owner;
            // Loads the stored history in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DebugLog.logInfoDetail("GalroRen.notifysettingid000==" + GalroRenManager.clickSettingId);
                        if (SessionManager.getInstance().messageDao != null && service.tenantId != null) {
                            // History is loaded per tenant, so tenantId must be set on the owner
                            // before this thread runs.
                            storedMessages = SessionManager.getInstance().messageDao.loadMessages(service.tenantId);
                        }

                        // Without a DAO, a tenant or stored rows, the read-position bookkeeping
                        // below is skipped.
                        if (storedMessages == null) {
                            return;
                        }
                        int noReadCnt = 0;
                        for (int i = 0; i < storedMessages.size(); i++) {
                            // stored messages that were not sent count as failed
                            if (storedMessages.get(i).sendStatus != 2) {
                                storedMessages.get(i).sendStatus = 3;
                            }
                            // Indexing history by msgId lets enqueueMessage and the send methods
                            // recognise a message already on record; a repeated id in history
                            // keeps the later row.
                            sentMessages.put(storedMessages.get(i).msgId, storedMessages.get(i));
                        }
                        Context c = SessionManager.getInstance().context;
                        SharedPreferences preferences = null;
                        SharedPreferences.Editor editor = null;
                        if (c != null) {
                            // Read position is kept in the private preferences file "HMC" under
                            // the key "historylocation".
                            preferences = c.getSharedPreferences("HMC", c.MODE_PRIVATE);
                            editor = preferences.edit();
                        }

                        // When dbOpened is set, every message from the saved position onward is
                        // marked read. For example, with a saved position of 3 and 5 loaded
                        // messages, messages 3 and 4 get unread=false.
                        if (SessionManager.getInstance().dbOpened) {
                            noReadCnt = preferences.getInt("historylocation", 0);
                            for (int i = noReadCnt; i < storedMessages.size(); i++) {
                                storedMessages.get(i).unread = false;
                            }

                        } else {
                            // remember how far the history reaches
                            noReadCnt = storedMessages.size();
                            editor.putInt("historylocation", noReadCnt);
                            editor.commit();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for a new outgoing message. Null messages and messages without an id are
     * ignored. A media message lacking its URL is marked failed (3), shown and stored instead of
     * queued.
     */
    public void submitMessage(ChatMessage msg) {
        if (msg == null || msg.msgId == null) {
            return;
        }

        try {
            // Skips only a message that is both already queued and already confirmed; a queued but
            // unconfirmed message is submitted again.
            if (messageIndex.containsKey(msg.msgId) && msg.sendStatus == 2) {
                return;
            }

            // Resetting to 0 lets a message that previously failed (3) start again as pending.
            msg.sendStatus = 0;

            // media messages can only be sent once their upload url is known
            boolean result = true;
            // The casts tie the type codes to classes: 2 picture, 6 voice, 8 video, 4 file. Any
            // other type always passes the URL check.
            if (msg.msgType == 2) {
                PictureMessage pm = (PictureMessage) msg;
                if (pm.pictureThumb == null) {
                    result = false;
                }
            } else if (msg.msgType == 6) {
                VoiceMessage vm = (VoiceMessage) msg;
                if (vm.voiceUrl == null) {
                    result = false;
                }
            } else if (msg.msgType == 8) {
                VideoMessage vm = (VideoMessage) msg;
                String url = vm.videoUrl;
                String url1 = vm.pictureUrl;
                // A video with uploadType "2" is never queued. It is only saved, and only while it
                // has a picture URL but no video URL.
                if (("2").equals(vm.uploadType)) {
                    if (url1 != null && url == null) {
                        saveToDatabase(msg);
                    }
                    return;
                } else {
                    // An ordinary video needs both its video URL and its preview picture URL
                    // before it can be queued.
                    if (url == null || url1 == null) {
                        result = false;
                    }
                }
            } else if (msg.msgType == 4) {
                FileMessage fileMsg = (FileMessage) msg;
                if (fileMsg.fileUrl == null) {
                    result = false;
                }
            }
            DebugLog.logInfo("\u4e0a\u4f20\u6587\u4ef6    result = " + result);

            // Example: a picture with pictureThumb null gets status 3, is pushed to the UI through
            // notifyMessages and saved, and never enters pendingQueue.
            if (result) {
                addToQueue(msg);
            } else {
                msg.sendStatus = 3;
                service.notifyMessages(null, msg, 1);
                saveToDatabase(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records a message not seen before with status 2, the value run treats as done, then stores
     * it and notifies. A known id only gets resubmit=true, and its status and storage stay
     * unchanged. Watchdog.feed is called for every non-null message, including duplicates.
     */
    public void enqueueMessage(ChatMessage msg) {

        if (msg == null) {
            return;
        }

        try {
            Watchdog.getInstance().feed();
            if (sentMessages.containsKey(msg.msgId)) {
                msg.resubmit = true;
                return;
            }
            msg.sendStatus = 2;
            sentMessages.put(msg.msgId, msg);
            saveToDatabase(msg);
            service.notifyMessages(null, msg, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops dest's id from the index and the first queue entry with the same id; matching is by
     * id, so another object with that id is also removed. Returning right after the removal keeps
     * the for-each loop from advancing over the modified Vector, which would throw
     * ConcurrentModificationException.
     */
    public final void removeMessage(Vector queue, Map index, ChatMessage dest) {
        if (queue == null || index == null || dest == null || dest.msgId == null) {
            return;
        }
        try {
            index.remove(dest.msgId);
            for (ChatMessage msg : (Vector<ChatMessage>) queue) {
                if (msg != null) {
                    if (msg.msgId.equals(dest.msgId)) {
                        queue.remove(msg);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call that passes the saved check starts its own thread, so saves run in the background
     * and can finish in any order relative to one another.
     */
    public void saveToDatabase(final ChatMessage msg) {
        try {
            if (msg.saved) {
                return;
            }

            DebugLog.logInfo("\u5b58\u50a8msg \u5230 db");
            Thread t = new Thread(new SaveMessageTask(MessageSender.this, msg));
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Types 8, 2, 6 and 4 take the media path; every other type, including 533, takes the text
     * path.
     */
    public void dispatchMessage(ChatMessage msg) {
        try {
            if ((msg.msgType == 8) || (msg.msgType == 2)
                    || (msg.msgType == 6) || (msg.msgType == 4)) {
                sendMediaMessage(msg);
            } else {
                sendTextMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Indexes a message whose id is new. Type 533 is sent immediately without entering the queue,
     * and type 5 jumps to the head.
     */
    public final void addToQueue(ChatMessage msg) {
        try {
            if (messageIndex.containsKey(msg.msgId) == false) {
                messageIndex.put(msg.msgId, msg);

                if (msg.msgType == 533) {
                    sendToServer(msg);
                    return;
                }

                // evaluate messages go to the front of the queue
                if (msg.msgType == 5) {
                    pendingQueue.add(0, msg);
                } else {
                    pendingQueue.add(msg);
                }
            }
            // Runs even for an id that was already indexed. Example: with an empty queue, adding A
            // gives size 1, so A is sent now. Adding B before A is confirmed gives size 2, so only
            // busy is set; the next run pass then sends both, which also adds one to A's
            // retryCount.
            if (pendingQueue.size() >= 2) {
                busy = true;
            } else {
                busy = false;
                sendToServer(msg);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set by addToQueue when two or more messages are queued, and cleared by run after it has sent
     * every queued message once.
     */
    public boolean busy = false;

    /**
     * Unlike submitMessage, this records the message in sentMessages. A video here needs only its
     * videoUrl. A media message without its URL is not queued but is still saved and shown, with
     * status 0 rather than 3.
     */
    public final void sendMediaMessage(ChatMessage msg) {
        try {
            // A message already recorded and confirmed is left alone, so calling this again for it
            // has no effect.
            if (sentMessages.containsKey(msg.msgId) && msg.sendStatus == 2) {
                return;
            }
            msg.sendStatus = 0;

            if (sentMessages.containsKey(msg.msgId) == false) {
                sentMessages.put(msg.msgId, msg);
            }
            String url = null;
            if (msg.msgType == 2) {
                PictureMessage pm = (PictureMessage) msg;
                url = pm.pictureThumb;
            } else if (msg.msgType == 6) {
                VoiceMessage vm = (VoiceMessage) msg;
                url = vm.voiceUrl;
            } else if (msg.msgType == 4) {
                FileMessage fm = (FileMessage) msg;
                url = fm.fileUrl;
            } else if (msg.msgType == 8) {
                VideoMessage vm = (VideoMessage) msg;
                url = vm.videoUrl;
            }

            // The URL checked is the same field the XML builder in sendToServer puts into the url
            // attribute.
            if (url != null) {
                addToQueue(msg);
            }
            saveToDatabase(msg);
            // For a picture sent while dbOpened is set, the global flag is cleared and the message
            // is flagged reloaded with status 0 before it is shown.
            if (msg.msgType == 2) {
                if (SessionManager.getInstance().dbOpened) {
                    SessionManager.getInstance().dbOpened = false;
                    msg.reloaded = true;
                    msg.sendStatus = 0;
                }

            }

            service.notifyMessages(null, msg, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 533 is queued or sent, but not stored or shown. Other messages are queued unless queued
     * is already true, then stored and shown in either case.
     */
    public final void sendTextMessage(ChatMessage msg) {
        try {
            if (sentMessages.containsKey(msg.msgId) && msg.sendStatus == 2) {
                return;
            }
            msg.sendStatus = 0;

            if (sentMessages.containsKey(msg.msgId) == false) {
                sentMessages.put(msg.msgId, msg);
            }

            // predict messages are only sent, neither stored nor shown
            if (msg.msgType == 533) {

                addToQueue(msg);
                return;
            }
            // A message whose queued flag is true skips addToQueue here and is only saved and
            // shown.
            if (msg.queued == false) {
                addToQueue(msg);
            }

            if (msg.msgType != 533) {
                saveToDatabase(msg);
                DebugLog.logInfo("custom notifyChatMessage2UI,msg = " + msg.content);
                service.notifyMessages(null, msg, 1);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** A file's or picture's name escaped for the XML payload, as a text message's text is; null stays null. */
    static String escapeName(String name) {
        // "&" is replaced first so the entities added by later replacements are not escaped again.
        // Example: a<b&c becomes a&lt;b&amp;c.
        return name == null ? null : name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /*
     * Builds the payload for a message and sends it over the connection.
     */
    public final void sendToServer(ChatMessage msg) {
        // These updates happen before any check, so even an attempt that returns early counts
        // toward MAX_REST_SENDTIMES and restarts the SEND_TIME_OUT clock.
        msg.retryCount++;
        msg.lastSendTime = System.currentTimeMillis();

        SceneConfig baseUser = service.sessionState;
        // sessionId and name address the payload below. Without them the call stops here and
        // sendStatus keeps its previous value.
        if (baseUser.sessionId == null || baseUser.name == null) {
            return;
        }

        // Set before the request is built. It stays 1 even when publishing is skipped below,
        // leaving the message for run to resend after the timeout.
        msg.sendStatus = 1;

        // escape the text for the XML payload; it is restored after sending
        if (msg.msgType == 1) {
            // "&" goes first so that the "&" inside "&lt;" and "&gt;" is not escaped twice. The
            // same replacements are undone after publishing, at the end of this method.
            msg.content = msg.content.replace("&", "&amp;");
            msg.content = msg.content.replace("<", "&lt;");
            msg.content = msg.content.replace(">", "&gt;");
        }

        if (msg.msgType == 5) {
            EvaluateMessage em = (EvaluateMessage) msg;
            // For subtype 55, productInfoUrl is closeReason as given when evaluateFlag is 2, or a
            // URL built from host when it is 1. A blank host leaves it null. Example: flag 1 with
            // leaveMessage "123" gives host +
            // "/goodsinfo/api.php?siteid=...&itemid=123&itemparam=...&type=2".
            if (msg.subType == 55) {
                String settingId = service.tenantId;
                String host = service.serverInfo.host;
                String itemparam = em.tagText;
                String productInfoUrl = null;
                try {
                    if (host != null && host.trim().length() != 0) {
                        if (em.evaluateFlag == 2) {
                            if (em.closeReason != null && em.closeReason.trim().length() != 0) {
                                productInfoUrl = em.closeReason;
                            }
                        }

                        if (em.evaluateFlag == 1) {
                            if (em.leaveMessage != null && em.leaveMessage.trim().length() != 0) {
                                productInfoUrl = host + "/goodsinfo/api.php?siteid=" + SessionManager.getInstance().siteId + "&itemid=" + em.leaveMessage
                                        + "&itemparam=" + itemparam + "&sellerid=" + XmlUtils.extractIdPrefix(settingId)
                                        + "&user_id=" + SessionManager.getInstance().uid + "&type=2";
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                em.productInfoUrl = productInfoUrl;
            }
        }

        Context c = SessionManager.getInstance().context;
        String xmlStr = null;
        // The XML body depends on the type. URL attributes have "&" escaped and become "" when
        // null, and file and picture names go through escapeName. A type 5 message whose subType
        // matches no branch keeps xmlStr null.
        if (msg.msgType == 1) {
            TextMessage tm = (TextMessage) msg;
            String text = tm.content;
            xmlStr = "<msg type=\"1\" msgid=\"" + tm.msgId + "\" fontsize=\"" + tm.fontSize + "\" color=\"" + tm.color
                    + "\" italic=\"" + tm.italic + "\" bold=\"" + tm.bold + "\" underline=\"" + tm.underline + "\">"
                    + text + "</msg>";
        } else if (msg.msgType == 2) {
            PictureMessage im = (PictureMessage) msg;
            String sourceUrl = im.pictureSource;
            String url = im.pictureThumb;
            xmlStr = "<msg type=\"2\" msgid=\"" + im.msgId + "\" url=\"" + (url == null ? "" : url).replace("&", "&amp;")
                    + "\" emotion=\"" + im.isEmotion + "\" oldfile=\""
                    + escapeName(im.pictureName) + "\" size=\"" + im.fileSize
                    + "\" extension=\"" + im.pictureType + "\" sourceurl=\""
                    + (sourceUrl == null ? "" : sourceUrl).replace("&", "&amp;") + "\">\u56fe\u7247\u6d88\u606f</msg>";
        } else if (msg.msgType == 6) {
            VoiceMessage vm = (VoiceMessage) msg;
            String mp3Url = vm.voiceMp3Url;
            String wavUrl = vm.voiceUrl;
            String size = vm.fileSize;
            int voiceLength = vm.voiceLength;
            // The url attribute carries the MP3 URL and sourceurl carries voiceUrl, the URL that
            // submitMessage requires.
            xmlStr = "<msg type=\"6\" url=\"" + (mp3Url == null ? "" : mp3Url).replace("&", "&amp;") + "\" size=\"" + size
                    + "\" length=\"" + voiceLength + "\" sourceurl=\"" + (wavUrl == null ? "" : wavUrl).replace("&", "&amp;")
                    + "\" msgid=\"" + vm.msgId + "\">\u8bed\u97f3\u6d88\u606f</msg>";
        } else if (msg.msgType == 4) {
            FileMessage fm = (FileMessage) msg;
            String fileUrl = fm.fileUrl;
            String oldFile = escapeName(fm.fileName);
            String fileSize = fm.fileSize;
            String extension = fm.fileType;
            xmlStr = "<msg type=\"4\" msgid=\"" + fm.msgId + "\" url=\"" + (fileUrl == null ? "" : fileUrl).replace("&", "&amp;")
                    + "\" oldfile=\"" + oldFile + "\" size=\"" + fileSize + "\" extension=\"" + extension + "\">"
                    + oldFile + "</msg>";
        } else if (msg.msgType == 8) {
            VideoMessage em = (VideoMessage) msg;

            String vurl = em.videoUrl;
            String vpurl = em.pictureUrl;

            String videoName = em.videoName;
            String videoLen = em.fileSize;
            int videolength = em.videoLength;
            String videoType = em.videoType;

            xmlStr = "<msg type=\"8\" msgid=\"" + em.msgId + "\" url=\"" + (vurl == null ? "" : vurl).replace("&", "&amp;")
                    + "\" pictureurl=\"" + (vpurl == null ? "" : vpurl).replace("&", "&amp;") + "\" oldfile=\"" + videoName
                    + "\" size=\"" + videoLen + "\" length=\"" + videolength + "\" extension=\"" + videoType
                    + "\" from=\"1\">\u89c6\u9891\u6d88\u606f</msg>";
        } else if (msg.msgType == 5) {
            EvaluateMessage em = (EvaluateMessage) msg;

            if (em.subType == 55) {
                String productInfoUrl = em.productInfoUrl;
                // Ampersands in the URL are escaped for the XML body. A URL built above from host
                // always contains "&"; with none built the element is empty.
                xmlStr = "<msg type=\"5\" msgid=\"" + msg.msgId + "\"><msgtype>5</msgtype><productInfoURL>"
                        + (productInfoUrl == null ? "" : productInfoUrl).replace("&", "&amp;")
                        + "</productInfoURL></msg>";
            } else if (em.subType == 58) {
                String sence = em.extraInfo;
                String parentPageUrl = em.customerRemark;
                String parentPageTitle = em.agentRemark;
                int level = SessionManager.getInstance().userLevel;
                // Subtype 58 sends msgtype 2 with the page title and URL escaped, the session's
                // user level and extraInfo as given.
                xmlStr = "<msg type=\"5\" msgid=\"" + msg.msgId + "\"><msgtype>2</msgtype><parentpagetitle>"
                        + (parentPageTitle == null ? "" : parentPageTitle).replace("&", "&amp;")
                        + "</parentpagetitle><parentpageurl>"
                        + (parentPageUrl == null ? "" : parentPageUrl).replace("&", "&amp;")
                        + "</parentpageurl><userlevel>" + level + "</userlevel><sences>" + sence + "</sences></msg>";
            } else if (em.subType == 57) {
                String inviteMessage = em.inviteMessage;
                // Subtype 57 sends msgtype 7, with the invite text followed by a fixed language
                // parameter.
                xmlStr = "<msg type=\"5\" msgid=\"" + msg.msgId + "\"><msgtype>7</msgtype><param>" + inviteMessage
                        + "|lang=zh-CN</param></msg>";
            } else if (em.subType == 53) {
                int level = em.satisfactionLevel;
                int solve = em.problemStatus;
                String suggestion = em.proposal;
                String satisfiedMessage = em.satisfactionText;
                String solveMessage = em.evaluateTitle;
                // Subtype 53 embeds a JSON array of three named entries (evaluation, problem,
                // proposal) as element text; only the proposal value has "&" escaped.
                String jsonStr = "[{\"name\":\"evaluation\",\"title\":" + "\"" + "\u611f\u8c22\u60a8\u7684\u652f\u6301\uff0c\u8bf7\u5bf9\u6211\u7684\u670d\u52a1\u8fdb\u884c\u8bc4\u4ef7" + "\"" + ","
                        + "\"value\":" + "{\"value\":\"" + level + "\"" + ",\"text\":\"" + satisfiedMessage + "\"}" + "},"
                        + "{\"name\":\"problem\",\"title\":\"\u662f\u5426\u89e3\u51b3\u95ee\u9898\","
                        + "\"value\":{\"value\":\"" + solve + "\"" + ",\"text\":\"" + solveMessage + "\"}},"
                        + "{\"name\":\"proposal\",\"title\":\"\u5efa\u8bae\"," + "\"value\":\"" + (suggestion == null ? "" : suggestion).replace("&", "&amp;")
                        + "\"}" + "]";
                xmlStr = "<msg type=\"5\" msgid=\"" + msg.msgId + "\"><msgtype>3</msgtype><evaluate>" + jsonStr
                        + "</evaluate></msg>";
            }
        }
        String topic = null;
        String string = null;
        JSONObject obj = null;
        // Every branch wraps its arguments as {"method": name, "params": [...]}. For an ordinary
        // message the params are the uid, sessionState.sessionId, the topic, the XML body and the
        // send time in ms.
        if (msg.msgType == 533) {
            // The predict request carries the session name, the uid and the company id taken from
            // msg.content; no XML body is sent.
            topic = service.sessionState.name;
            String uid = SessionManager.getInstance().uid;
            String companyId = msg.content;
            try {
                obj = new JSONObject();
                obj.put("method", "onPredictMessage");
                JSONArray params = new JSONArray();
                params.put(topic);
                params.put(uid);
                params.put(companyId);
                obj.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = obj.toString();
        } else if (msg.subType == 56) {
            if (service.sessionKey == null) {
                return;
            }
            service.sessionKey = null;
            EvaluateMessage em = (EvaluateMessage) msg;
            String uid = SessionManager.getInstance().uid;
            String sessionKey = SessionManager.getInstance().deviceId;
            // no request is built for this subtype; it always ends with a NullPointerException
            throw new NullPointerException();
        } else if (msg.subType == 51) {
            // The request needs a session key and consumes it, so it goes out once per key value.
            // A repeat returns here with status already set to 1.
            if (service.sessionKey == null) {
                return;
            }
            service.sessionKey = null;
            String to = service.sessionState.sessionId;
            topic = service.sessionState.name;
            String uid = SessionManager.getInstance().uid;
            String userName = SessionManager.getInstance().uname;
            try {
                obj = new JSONObject();
                obj.put("method", "remoteRequestEvalute");
                JSONArray params = new JSONArray();
                params.put(to);
                params.put(topic);
                params.put(uid);
                params.put(userName);
                obj.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = obj.toString();
        } else if (msg.subType == 513) {
            // The user-manager request sends the uid, deviceId, two zeros and tenantId.
            String uid = SessionManager.getInstance().uid;
            String sessionKey = SessionManager.getInstance().deviceId;
            EvaluateMessage em = (EvaluateMessage) msg;
            String settingId = service.tenantId;
            try {
                obj = new JSONObject();
                obj.put("method", "remoteRequestUserManager");
                JSONArray params = new JSONArray();
                params.put(uid);
                params.put(sessionKey);
                params.put(0);
                params.put(0);
                params.put(settingId);
                obj.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = obj.toString();
        } else {
            String to = service.sessionState.sessionId;
            String form = SessionManager.getInstance().uid;
            topic = service.sessionState.name;
            long currentTimeMillis = System.currentTimeMillis();
            try {
                obj = new JSONObject();
                obj.put("method", "remoteSendMessage");
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(form);
                jsonArray.put(to);
                jsonArray.put(topic);
                jsonArray.put(xmlStr);
                jsonArray.put(currentTimeMillis);
                obj.put("params", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = obj.toString();
        }
        try {
            AppConnection connection = service.chatSession;
            // Publishing happens only when a connection exists and the session status is 9.
            // Otherwise nothing goes out and run's timeout check resends later. Exceptions are
            // caught so the text restore below still runs.
            if (connection != null && service.status == 9) {
                connection.publish(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Undoes the escaping so the stored and displayed text keeps its original characters.
        if (msg.msgType == 1) {
            msg.content = msg.content.replace("&amp;", "&");
            msg.content = msg.content.replace("&lt;", "<");
            msg.content = msg.content.replace("&gt;", ">");
        }
    }

    /**
     * Applies only to users whose id contains the marker string. Each recorded message addressed
     * to that user, or with no receiver, gets the user's icon and is saved. The loop stops at the
     * first such message whose icon already matches.
     */
    public void updateSessionId(BaseUser baseUser) {
        try {
            if (baseUser.userId.contains("_ISME9754_T2D_") == false) {
                return;
            }
            String userId = baseUser.userId;
            Collection<ChatMessage> msgs = sentMessages.values();
            // HashMap values come in no set order, so which messages are updated before the break
            // depends on the map's layout.
            for (ChatMessage msg : msgs) {
                if (userId == null || msg.receiverId == null || msg.receiverId.equals(userId)) {

                    if (msg != null && msg.uicon != null && baseUser.iconUrl != null && msg.uicon.equals(baseUser.iconUrl)) {
                        break;
                    }
                    msg.uicon = baseUser.iconUrl;
                    saveToDatabase(msg);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On the first pass after the session starts, this delivers kfInfo and the stored history
     * once. It then works on the queue only while the queue is nonempty.
     */
    @Override
    public void run() {
        try {
            Map<String, ChatMessage> sents = null;
            Map<String, ChatMessage> failedMsg = null;
            DebugLog.logInfoDetail("GalroRen.notifysettingid==00011");
            if (service.isStarted) {
                service.isStarted = false;
                if (service.kfInfo != null) {
                    service.notifyUser(service.kfInfo, 1, false);
                    service.kfInfo = null;
                }
                service.notifyMessages(storedMessages, null, 0);
            }

            if (service == null) {
                return;
            }

            if (pendingQueue.size() <= 0) {
                return;
            }

            DebugLog.logInfo("\u6d88\u606f\u961f\u5217      size = " + pendingQueue.size());

            // With two or more queued messages, addToQueue only set busy, so this pass sends every
            // queued message once; later passes resend them only on timeout.
            if (busy) {
                Iterator<ChatMessage> it = pendingQueue.iterator();
                while (it.hasNext()) {
                    ChatMessage msg = it.next();
                    if (msg == null) {
                        continue;
                    }
                    sendToServer(msg);
                }
                busy = false;
            }

            // Outcomes are gathered first and acted on after the scan, so pendingQueue is not
            // modified while its iterator is in use.
            sents = new HashMap<String, ChatMessage>();
            failedMsg = new HashMap<String, ChatMessage>();
            long cur = System.currentTimeMillis();
            Iterator<ChatMessage> it = pendingQueue.iterator();
            while (it.hasNext()) {
                ChatMessage msg = it.next();
                if (msg == null) {
                    continue;
                }
                // Each entry is checked in order: confirmed, then out of retries, then timed out.
                // Example: queue [A status 1, last sent 6 s ago, retry 2; B status 2]. A is resent
                // and the scan breaks, so B is not collected until a later pass.
                if (msg.sendStatus == 2) {
                    sents.put(msg.msgId, msg);
                } else if (msg.retryCount >= MAX_REST_SENDTIMES) {
                    msg.sendStatus = 3;
                    failedMsg.put(msg.msgId, msg);
                    DebugLog.logError("\u6d88\u606f\u53d1\u9001\u5931\u8d25    msgid=" + msg.msgId);
                } else if ((cur - msg.lastSendTime) > SEND_TIME_OUT) {
                    // resend the first message that timed out
                    DebugLog.logError("\u6d88\u606f\u53d1\u9001\u5931\u8d25    msgid=" + msg.msgId);
                    sendToServer(msg);
                    break;
                }
            }

            // Passes that only resent a message, or found nothing, end here.
            if (sents.size() <= 0 && failedMsg.size() <= 0) {
                return;
            }

            Iterator<ChatMessage> it2 = sents.values().iterator();
            while (it2.hasNext()) {
                ChatMessage msg = it2.next();
                if (msg == null) {
                    continue;
                }
                // Confirmed and failed messages leave the queue and the index and are shown again
                // with their new status; they remain in sentMessages.
                removeMessage(pendingQueue, messageIndex, msg);
                service.notifyMessages(null, msg, 1);
            }
            it2 = failedMsg.values().iterator();
            while (it2.hasNext()) {
                ChatMessage msg = it2.next();
                if (msg == null) {
                    continue;
                }
                removeMessage(pendingQueue, messageIndex, msg);
                service.notifyMessages(null, msg, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
