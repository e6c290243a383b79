/*
 * Represents an image chat message of type 2, with an isEmotion flag, and converts it between the
 * server parameter map, a stored JSON string and the object. fromMap decodes the thumbnail and
 * source URLs and derives local paths for the full image and its thumbnail from two configured
 * picture directories. Both paths share one time-stamped name. fromJson restores a history message
 * from the JSON that toJson writes. lastPathSegment helps fromMap strip directories from the
 * original file name.
 */
package app.chat.message;

import java.util.Map;

import org.json.JSONObject;

import app.chat3.DebugLog;
import app.chat.SessionManager;

public class PictureMessage extends ChatMessage {
    /**
     * pictureThumb and pictureSource hold the remote URLs, and pictureThumbLocal and pictureLocal
     * the derived local paths. isEmotion stays 0 unless the server's emotion value parses as an
     * integer.
     */
    public String pictureName = null;
    public String pictureType = null;
    public String pictureThumb = null;
    public String pictureThumbLocal = null;
    public String pictureSource = null;
    public String pictureLocal = null;
    public int isEmotion = 0;
    public String fileSize = null;

    public PictureMessage() {
        // Fixes msgType at 2; fromJson and fromMap set it again to the same value.
        super.msgType = 2;
    }

    /**
     * Restores a stored message and marks it as history. Only keys that are present are copied.
     * The keys match toJson's, except msgid, msgtype, uid, sessionid and settingid, which come
     * from the arguments. A parse or type error is printed and the partly filled message is still
     * returned.
     */
    public static PictureMessage fromJson(String msgId, String uid, String settingId, String sessionId, String json, long time) {
        PictureMessage message;
        try {
            message = new PictureMessage();
            message.msgId = msgId;
            message.msgType = 2;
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

                if (object.has("picturename")) {
                    message.pictureName = object.getString("picturename");
                }

                if (object.has("picturetype")) {
                    message.pictureType = object.getString("picturetype");
                }

                if (object.has("picturelocal")) {
                    message.pictureLocal = object.getString("picturelocal");
                }

                if (object.has("uiconlocal")) {
                    message.uiconLocal = object.getString("uiconlocal");
                }

                if (object.has("picturethumblocal")) {
                    message.pictureThumbLocal = object.getString("picturethumblocal");
                }

                if (object.has("picturethumb")) {
                    message.pictureThumb = object.getString("picturethumb");
                }

                if (object.has("picturesource")) {
                    message.pictureSource = object.getString("picturesource");
                }

                if (object.has("filesize")) {
                    message.fileSize = object.getString("filesize");
                }

                if (object.has("isemotion")) {
                    // A non-integer isemotion throws and stops the copying here, so uname, uicon
                    // and the signature stay unset.
                    message.isEmotion = object.getInt("isemotion");
                }

                if (object.has("uname")) {
                    message.uname = object.getString("uname");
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
     * Returns null for an empty map, a type other than 2, or any exception, such as a missing or
     * non-numeric type or a missing url or sourceurl.
     */
    public static PictureMessage fromMap(String uid, JSONObject userInfo, long time, Map<String, String> paramsMap) {
        PictureMessage message;
        try {
            message = new PictureMessage();
            if (paramsMap.size() <= 0) {
                return null;
            }

            int type = Integer.valueOf(paramsMap.get("type"));
            if (type != 2) {
                return null;
            }

            message.uid = uid;
            message.time = time;
            message.msgType = type;
            message.msgId = paramsMap.get("msgid");
            // settingid is replaced only when the key is present; the other string keys are copied
            // even when absent.
            if (paramsMap.containsKey("settingid")) {
                message.settingId = paramsMap.get("settingid");
            }

            message.settingName = paramsMap.get("settingname");
            message.sessionId = paramsMap.get("sessionid");
            if (paramsMap.get("msg") != null && paramsMap.get("msg").trim().length() != 0) {
                message.content = paramsMap.get("msg");
            }

            // A missing, blank or non-numeric emotion value leaves isEmotion at 0; e.g. "1" gives
            // 1 and "yes" gives 0.
            String emotionStr = paramsMap.get("emotion");
            if (emotionStr != null && emotionStr.trim().length() != 0) {
                try {
                    message.isEmotion = Integer.parseInt(emotionStr);
                } catch (Exception e) {
                    message.isEmotion = 0;
                }
            } else {
                message.isEmotion = 0;
            }

            // Both URLs are required, and only the &amp; entity is decoded.
            message.pictureThumb = paramsMap.get("url").replace("&amp;", "&");
            message.pictureSource = paramsMap.get("sourceurl").replace("&amp;", "&");
            message.pictureName = paramsMap.get("oldfile");
            // One local name serves both the image and the thumbnail: the current millis, "_kf_",
            // then the original name without directories. For example, oldfile "pics/cat.jpg"
            // gives "<millis>_kf_cat.jpg", stored under xn_pic_dir as is and under
            // xn_pic_thumb_dir with a "thumb_" prefix. A missing oldfile makes the suffix the text
            // null, through string concatenation.
            String localName = System.currentTimeMillis() + "_kf_" + lastPathSegment(message.pictureName);
            String dir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
            message.pictureLocal = dir + localName;
            dir = SessionManager.getInstance().getConfigMap().get("xn_pic_thumb_dir");
            message.pictureThumbLocal = dir + "thumb_" + localName;
            message.pictureType = paramsMap.get("extension");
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
                    if (message.uicon != null && message.uicon.trim().length() != 0) {
                        // type is reused to hold the index of the last '/'. msgType was already
                        // assigned, so the message type does not change. With no '/', lastIndexOf
                        // gives -1 and the whole icon string becomes the name.
                        type = message.uicon.lastIndexOf("/");
                        iconName = message.uicon.substring(type + 1);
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
                        type = message.uicon.lastIndexOf("/");
                        iconName = message.uicon.substring(type + 1);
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
                    type = message.uicon.lastIndexOf("/");
                    iconName = message.uicon.substring(type + 1);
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
     * Strips everything up to the last '/' or '\', whichever comes later. With neither, the index
     * is -1 and the whole name is kept; e.g. "a/b\c.png" gives "c.png".
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    /**
     * Writes the keys fromJson reads, plus msgid, msgtype, uid, sessionid and settingid. Null
     * fields are dropped by put and come back as defaults. The JSON is logged, and any exception
     * gives null.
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
            object.put("picturename", this.pictureName);
            object.put("picturetype", this.pictureType);
            object.put("picturethumb", this.pictureThumb);
            object.put("picturethumblocal", this.pictureThumbLocal);
            object.put("picturesource", this.pictureSource);
            object.put("picturelocal", this.pictureLocal);
            object.put("isemotion", this.isEmotion);
            object.put("filesize", this.fileSize);
            DebugLog.logInfo("图片消息   msg = " + object.toString());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
