/*
 * Represents a file-transfer chat message of type 4 and converts it between three forms. fromMap
 * builds a live message from the server's string parameters and the user's info JSON. fromJson
 * rebuilds a stored history message from the JSON that toJson writes. fromJson reads exactly the
 * keys toJson writes, apart from msgid, msgtype, uid, sessionid and settingid, which fromJson
 * takes from its arguments instead.
 */
package app.chat.message;

import java.util.Map;

import org.json.JSONObject;

import app.chat3.DebugLog;
import app.chat.SessionManager;

public class FileMessage extends ChatMessage {
    /**
     * File metadata is kept as plain text; fileSize holds whatever string the server or the stored
     * JSON supplied. In this class, fileLocal is set only by fromJson.
     */
    public String fileName = null;
    public String fileType = null;
    public String fileUrl = null;
    public String fileLocal = null;
    public String fileSize = null;

    public FileMessage() {
        // Fixes msgType at 4 for each instance; fromMap relies on this because it never assigns
        // msgType.
        super.msgType = 4;
    }

    /**
     * Marks the result as history. Each key is copied only if present, so absent keys keep the
     * field defaults. If the JSON cannot be parsed or a value has the wrong type, the error is
     * printed and the message is still returned, with whatever was set up to that point, rather
     * than null.
     */
    public static FileMessage fromJson(String msgId, String uid, String settingId, String sessionId, String json, long time) {
        FileMessage message;
        try {
            message = new FileMessage();
            message.msgId = msgId;
            message.msgType = 4;
            message.uid = uid;
            message.settingId = settingId;
            message.sessionId = sessionId;
            message.time = time;
            message.history = true;

            try {
                JSONObject object = new JSONObject(json);
                if (object.has("sendstatus")) {
                    message.sendStatus = object.getInt("sendstatus");
                }

                if (object.has("settingname")) {
                    message.settingName = object.getString("settingname");
                }

                if (object.has("settingicon")) {
                    message.settingIcon = object.getString("settingicon");
                }

                if (object.has("textmsg")) {
                    message.content = object.getString("textmsg");
                }

                if (object.has("filename")) {
                    message.fileName = object.getString("filename");
                }

                if (object.has("filetype")) {
                    message.fileType = object.getString("filetype");
                }

                if (object.has("filelocal")) {
                    message.fileLocal = object.getString("filelocal");
                }

                if (object.has("fileurl")) {
                    message.fileUrl = object.getString("fileurl");
                }

                if (object.has("filesize")) {
                    message.fileSize = object.getString("filesize");
                }

                if (object.has("uname")) {
                    message.uname = object.getString("uname");
                }

                if (object.has("uiconlocal")) {
                    message.uiconLocal = object.getString("uiconlocal");
                }

                if (object.has("uicon")) {
                    message.uicon = object.getString("uicon");
                }

                if (object.has("usignature")) {
                    message.signature = object.getString("usignature");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a live message from server parameters. It returns null for an empty map, a "type"
     * other than 4, or any exception. The map's "type" is not copied: msgType stays 4 from the
     * constructor.
     */
    public static FileMessage fromMap(String uid, JSONObject userInfo, long time, Map<String, String> paramsMap) {
        FileMessage message;
        try {
            message = new FileMessage();
            if (paramsMap.size() <= 0) {
                return null;
            }

            int type = Integer.valueOf(paramsMap.get("type"));
            if (type != 4) {
                return null;
            }

            message.uid = uid;
            message.time = time;
            message.msgId = paramsMap.get("msgid");
            // settingid is overwritten only when the key exists, so its absence keeps the value
            // the message already had. The other keys are copied even when absent, giving null.
            if (paramsMap.containsKey("settingid")) {
                message.settingId = paramsMap.get("settingid");
            }

            message.settingName = paramsMap.get("settingname");
            message.sessionId = paramsMap.get("sessionid");
            // A blank msg is not copied, so content keeps its prior value instead of becoming
            // empty text.
            if (paramsMap.get("msg") != null && paramsMap.get("msg").trim().length() != 0) {
                message.content = paramsMap.get("msg");
            }

            // Only the &amp; entity is decoded. A missing "url" throws, and the whole message
            // becomes null.
            message.fileUrl = paramsMap.get("url").replace("&amp;", "&");
            // The original file name, extension and size are taken as given; missing keys give
            // null.
            message.fileName = paramsMap.get("oldfile");
            message.fileType = paramsMap.get("extension");
            message.fileSize = paramsMap.get("size");
            // The name falls back from externalname to nickname to username, each tried only while
            // the name is null or blank. Signature and usericon are copied in all three branches.
            if (userInfo.has("externalname")) {
                message.uname = userInfo.getString("externalname");
            }

            if (message.uname == null || message.uname.trim().length() == 0) {
                if (userInfo.has("nickname")) {
                    message.uname = userInfo.getString("nickname");
                }

                if (message.uname == null || message.uname.trim().length() == 0) {
                    if (userInfo.has("username")) {
                        message.uname = userInfo.getString("username");
                    }

                    if (userInfo.has("signature")) {
                        message.signature = userInfo.getString("signature");
                    }

                    if (userInfo.has("usericon")) {
                        message.uicon = userInfo.getString("usericon");
                    }

                    String iconName;
                    // The icon name is the part after the last '/', e.g. "img/u/7.png" gives
                    // "7.png". An empty icon gets a name made from the current millis and
                    // "_kf_icon".
                    if (message.uicon != null && message.uicon.trim().length() != 0) {
                        int separatorIndex = message.uicon.lastIndexOf("/");
                        iconName = message.uicon.substring(separatorIndex + 1);
                    } else {
                        iconName = "" + System.currentTimeMillis() + "_kf_icon";
                    }

                    // xn_pic_dir is joined directly with the icon name, with no separator added in
                    // between.
                    String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                    message.uiconLocal = picDir + iconName;
                    return message;
                } else {
                    if (userInfo.has("signature")) {
                        message.signature = userInfo.getString("signature");
                    }

                    if (userInfo.has("usericon")) {
                        message.uicon = userInfo.getString("usericon");
                    }

                    String iconName;
                    if (message.uicon != null && message.uicon.trim().length() != 0) {
                        int separatorIndex = message.uicon.lastIndexOf("/");
                        iconName = message.uicon.substring(separatorIndex + 1);
                    } else {
                        iconName = "" + System.currentTimeMillis() + "_kf_icon";
                    }

                    String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                    message.uiconLocal = picDir + iconName;
                    return message;
                }
            } else {
                if (userInfo.has("signature")) {
                    message.signature = userInfo.getString("signature");
                }

                if (userInfo.has("usericon")) {
                    message.uicon = userInfo.getString("usericon");
                }

                String iconName;
                if (message.uicon != null && message.uicon.trim().length() != 0) {
                    int separatorIndex = message.uicon.lastIndexOf("/");
                    iconName = message.uicon.substring(separatorIndex + 1);
                } else {
                    iconName = "" + System.currentTimeMillis() + "_kf_icon";
                }

                String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                message.uiconLocal = picDir + iconName;
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes every field under the keys fromJson reads. org.json's put removes a key whose value
     * is null, so null fields are left out and come back as defaults through fromJson. The full
     * JSON is logged before it is returned, and any exception gives null.
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("msgid", this.msgId);
            object.put("sendstatus", this.sendStatus);
            object.put("msgtype", this.msgType);
            object.put("uid", this.uid);
            object.put("uname", this.uname);
            object.put("uicon", this.uicon);
            object.put("uiconlocal", this.uiconLocal);
            object.put("usignature", this.signature);
            object.put("textmsg", this.content);
            object.put("sessionid", this.sessionId);
            object.put("settingid", this.settingId);
            object.put("settingname", this.settingName);
            object.put("settingicon", this.settingIcon);
            object.put("filename", this.fileName);
            object.put("filetype", this.fileType);
            object.put("fileurl", this.fileUrl);
            object.put("filelocal", this.fileLocal);
            object.put("filesize", this.fileSize);
            DebugLog.logInfo("文件消息   msg = " + object.toString());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
