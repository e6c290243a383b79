/*
 * Persists chat data in SQLite through the shared DatabaseManager singleton, which the constructor
 * replaces with one built on the given helper. saveBasicInfo stores the basicInfo JSON.
 * saveMessage serializes a message by its type and inserts or updates it in the table that
 * SessionManager picks for the setting id, and loadMessages reads that table back and rebuilds
 * typed messages from the stored JSON. loadSessionMap reads session JSON keyed by setting id, and
 * deleteSession removes it. Failures are printed and swallowed, so callers see null, false or no
 * write instead of an exception.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.chat.message.ChatMessage;
import app.chat.message.FileMessage;
import app.chat.message.PictureMessage;
import app.chat.message.RichTextMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;
import app.db.DatabaseManager;
import app.db.DbHelper;
import app.chat.SessionManager;
import app.chat3.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息持久化存储类
 * <p>
 * 负责将聊天消息和会话信息保存到SQLite数据库中，
 * 支持消息的增删改查操作。
 */
public class MessageStore {

    /**
     * Every other method reaches the database through DatabaseManager.getInstance(), so building a
     * MessageStore redirects them all to the new helper. Both static fields are swapped under the
     * DatabaseManager class lock, so another thread running this block cannot interleave its own
     * swap.
     */
    public MessageStore(DbHelper dbHelper) {
        synchronized (DatabaseManager.class) {
            DatabaseManager.dbHelper = null;
            DatabaseManager.dbHelper = dbHelper;
            DatabaseManager.instance = null;
            DatabaseManager.instance = new DatabaseManager();
        }
    }

    /**
     * 保存会话基本信息
     *
     * @param jsonString 基本信息的JSON字符串
     */
    public void saveBasicInfo(String jsonString) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
            // A null or blank string returns before any query or write.
            if (jsonString == null || jsonString.trim().length() == 0) {
                return;
            }
            boolean exists = false;
            // If the existence query throws, exists stays false and the JSON is inserted as a new
            // row.
            try {
                Cursor cur = DatabaseManager.getInstance().getReadableDatabase().rawQuery("select * from basicInfo", null);
                if (cur != null && cur.getCount() > 0) {
                    exists = true;
                    cur.close();
                } else if (cur != null) {
                    cur.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (exists) {
                ContentValues cv = new ContentValues();
                cv.put("basicinfojson", jsonString);
                // The null where clause updates every row in basicInfo, so all existing rows
                // receive the same JSON.
                db.update("basicInfo", cv, null, null);
            } else {
                db.execSQL("insert into basicInfo(basicinfojson)values(?)", new Object[]{jsonString});
            }
            // release is reached only after a successful write; an exception jumps to the catch
            // and skips it.
            DatabaseManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存消息；xpush消息会先直接插入一次，再按是否已存在插入或更新
     */
    public void saveMessage(ChatMessage chatMessage, String settingId, boolean isGalroRen) {


        // A null message stores nothing.
        if (chatMessage == null) {
            return;
        }
        try {

            String msgJson = null;
            Object[] args = null;
            // Types 1, 2, 4, 6, 7 and 8 are stored; any other type leaves args null, so the
            // message is skipped. Each case casts to the class for its type, so a message whose
            // class does not match its msgType throws and the catch drops it.
            switch (chatMessage.msgType) {
                case 1:
                    //聊天消息
                    TextMessage textMessage=(TextMessage) chatMessage;
                    msgJson = buildMessageJson(isGalroRen, textMessage.toJson(), chatMessage);
                    // The argument order must match the column list in the insert statements:
                    // msgid, uid, settingid, sessionid, msgjson, msgtime.
                    args = new Object[]{chatMessage.msgId, chatMessage.uid, chatMessage.settingId, chatMessage.sessionId, msgJson, chatMessage.time};
                    DebugLog.logInfoDetail("未读消息，从数据库中读取到的消息=msgjsonstr===="+msgJson+",message.uid="+chatMessage.uid);
                    break;
                case 2:
                    //图片消息
                    PictureMessage pictureMessage=(PictureMessage) chatMessage;
                    msgJson = buildMessageJson(isGalroRen, pictureMessage.toJson(), chatMessage);
                    args = new Object[]{chatMessage.msgId, chatMessage.uid, chatMessage.settingId, chatMessage.sessionId, msgJson, chatMessage.time};
                    break;
                case 8:
                    //视频消息
                    VideoMessage videoMessage=(VideoMessage) chatMessage;
                    msgJson = buildMessageJson(isGalroRen, videoMessage.toJson(), chatMessage);
                    args = new Object[]{chatMessage.msgId, chatMessage.uid, chatMessage.settingId, chatMessage.sessionId, msgJson, chatMessage.time};
                    break;
                case 4:
                    //文件消息
                    FileMessage fileMessage=(FileMessage) chatMessage;
                    // File messages always store their own JSON; buildMessageJson is not applied,
                    // so the isGalroRen flag does not change it.
                    msgJson = fileMessage.toJson();
                    args = new Object[]{chatMessage.msgId, chatMessage.uid, chatMessage.settingId, chatMessage.sessionId, msgJson, chatMessage.time};
                    break;
                case 7:
                    //富文本
                    RichTextMessage richTextMessage=(RichTextMessage) chatMessage;
                    msgJson = buildMessageJson(isGalroRen, richTextMessage.toJson(), chatMessage);
                    args = new Object[]{chatMessage.msgId, chatMessage.uid, chatMessage.settingId, chatMessage.sessionId, msgJson, chatMessage.time};
                    break;
                case 6:
                    //语音消息
                    VoiceMessage voiceMessage=(VoiceMessage) chatMessage;
                    msgJson = buildMessageJson(isGalroRen, voiceMessage.toJson(), chatMessage);
                    args = new Object[]{chatMessage.msgId, chatMessage.uid, chatMessage.settingId, chatMessage.sessionId, msgJson, chatMessage.time};
                    break;
            }
            // A blank JSON string is not stored.
            if (args != null && msgJson != null && msgJson.trim().length() != 0) {
                SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
                // The table comes from the settingId argument, not from the message's own
                // settingId field.
                String tableName = SessionManager.getInstance().getTableName(settingId);
                // After this direct insert the lookup below finds the new row, so a galroren
                // message then takes the update branch and rewrites msgjson with the same text.
                if (isGalroRen) {
                    DebugLog.logInfoDetail("存入数据的xpush消息的时间==" + chatMessage.time + ",内容=" + msgJson + ",message.msgid=" + chatMessage.msgId);
                    db.execSQL("insert into " + tableName + "(msgid,uid,settingid,sessionid,msgjson,msgtime)values(?,?,?,?,?,?)", args);
                }
                // A failed lookup reports false, so the row is then updated by msgid instead of
                // inserted, and an update that matches no row changes nothing.
                if (isNewMessage(chatMessage.msgId, tableName)) {
                    //新消息落单
                    db.execSQL("insert into " + tableName + "(msgid,uid,settingid,sessionid,msgjson,msgtime)values(?,?,?,?,?,?)", args);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("msgjson", msgJson);
                    // Only msgjson is replaced; the existing row keeps its uid, sessionid and
                    // msgtime.
                    db.update(tableName, cv, "msgid=?", new String[]{chatMessage.msgId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断消息是否为新消息
     *
     * @param msgid     消息ID
     * @param tableName 表名
     * @return true表示新消息，false表示已存在
     */
    public boolean isNewMessage(String msgid, String tableName) {
        // Any row with the same msgid counts as existing, whatever its other columns hold.
        try {
            String sql = "select * from " + tableName + " where msgid=?";
            Cursor cur = DatabaseManager.getInstance().getReadableDatabase().rawQuery(sql, new String[]{msgid});
            if (cur != null && cur.getCount() > 0) {
                cur.close();
                return false;
            }
            if (cur != null) {
                cur.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only when the query throws, so an error reads as already stored, not as new.
        return false;
    }

    /**
     * 将xpush消息体构建至一个jsonstr中
     *
     * @param isGalroRen     是否为xpush消息
     * @param originalJson 原始的消息json
     * @param chatMessage 当前的消息
     * @return xpush消息体构建后的jsonstr
     */
    public final String buildMessageJson(boolean isGalroRen, String originalJson, ChatMessage chatMessage) {
        // For galroren, the original JSON is replaced by an object with only msgtype, textmsg,
        // settingid, uname and uicon. org.json drops a key whose value is null.
        try {
            // When isGalroRen is false, or building the object throws, originalJson is returned
            // unchanged.
            if (isGalroRen) {
                JSONObject json = new JSONObject();
                // msgtype is kept so that loadMessages can choose the message class from the
                // stored JSON again.
                json.put("msgtype", chatMessage.msgType);
                json.put("textmsg", chatMessage.content);
                json.put("settingid", chatMessage.settingId);
                json.put("uname", chatMessage.uname);
                json.put("uicon", chatMessage.uicon);
                String jsonText = json.toString();
                if (!TextUtils.isEmpty(jsonText)) {
                    originalJson = jsonText;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originalJson;
    }


    public void deleteSession(String settingId) {
        try {
            // Removes the session info rows for this setting id only; messages in the message
            // tables stay in place.
            DatabaseManager.getInstance().getWritableDatabase().delete("chatSessionsInfo", "settingid=?", new String[]{settingId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> loadSessionMap() {
        try {
            Map<String, String> map = new HashMap();
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            String sql = "select * from chatSessionsInfo";
            Cursor cur = db.rawQuery(sql, null);
            // An empty or missing table yields null, not an empty map; when several rows share a
            // settingid, the row read last wins.
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    map.put(cur.getString(cur.getColumnIndex("settingid")), cur.getString(cur.getColumnIndex("chatinfojson")));
                }
                cur.close();
                return map;
            }
            if (cur != null) {
                cur.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ChatMessage> loadMessages(String tenantId) {
        try {
            List<ChatMessage> messageList = new ArrayList<ChatMessage>();
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            String sql = null;
            String tableName = SessionManager.getInstance().getTableName(tenantId);
            Cursor cur;
            // listMsg is filtered by settingid, while any other table returned for the id is read
            // in full; both are ordered by msgtime and then msgid ascending.
            if (tableName.equals("listMsg")) {
                sql = "select * from listMsg where settingid=? order by msgtime,msgid asc";
                cur = db.rawQuery(sql, new String[]{tenantId});
            } else {
                sql = "select * from " + tableName + " order by msgtime,msgid asc";
                cur = db.rawQuery(sql, null);
            }
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String msgId = cur.getString(cur.getColumnIndex("msgid"));
                    // Rows with a null or empty msgid are skipped.
                    if (TextUtils.isEmpty(msgId))
                        continue;
                    String uid = cur.getString(cur.getColumnIndex("uid"));
                    String settingId = cur.getString(cur.getColumnIndex("settingid"));
                    String sessionId = cur.getString(cur.getColumnIndex("sessionid"));
                    String strJson = cur.getString(cur.getColumnIndex("msgjson"));
                    // msgtime is parsed outside the inner try, so a non-numeric value aborts the
                    // whole load and the method returns null.
                    long msgTime = Long.parseLong(cur.getString(cur.getColumnIndex("msgtime")));
                    int msgType = 0;
                    try {
                        if (strJson != null && strJson.trim().length() != 0) {
                            JSONObject jsonObject = new JSONObject(strJson);
                            // The key check is a text search on the whole JSON, so getInt can
                            // still throw when the text appears only in a value; that case and
                            // unparsable JSON fall back to type 0.
                            if (jsonObject.toString().contains("msgtype"))
                                msgType = jsonObject.getInt("msgtype");
                        }
                    } catch (Exception e) {
                        msgType = 0;
                    }

                    // The types match those saveMessage writes. Type 0 or any unlisted type adds
                    // no message, so the list can be shorter than the row count, or even empty.
                    switch (msgType) {
                        case 1:
                            TextMessage textMessage = TextMessage.fromJson(msgId, uid, settingId, sessionId, strJson, msgTime);
                            messageList.add(textMessage);
                            break;
                        case 2:
                            PictureMessage pictureMessage = PictureMessage.fromJson(msgId, uid, settingId, sessionId, strJson, msgTime);
                            messageList.add(pictureMessage);
                            break;
                        case 8:
                            VideoMessage videoMessage = VideoMessage.fromJson(msgId, uid, settingId, sessionId, strJson, msgTime);
                            messageList.add(videoMessage);
                            break;
                        case 4:
                            FileMessage fileMessage = FileMessage.fromJson(msgId, uid, settingId, sessionId, strJson, msgTime);
                            messageList.add(fileMessage);
                            break;
                        case 6:
                            VoiceMessage voiceMessage = VoiceMessage.fromJson(msgId, uid, settingId, sessionId, strJson, msgTime);
                            messageList.add(voiceMessage);
                            break;
                        case 7:
                            RichTextMessage richTextMessage = RichTextMessage.fromJson(msgId, uid, settingId, sessionId, strJson, msgTime);
                            messageList.add(richTextMessage);
                            break;
                    }

                }
                cur.close();
                return messageList;
            }
            // Reached when the query has no rows; after closing, the method falls through to
            // return null instead of an empty list.
            if (cur != null) {
                cur.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
