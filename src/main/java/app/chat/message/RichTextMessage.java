/*
 * Represents a rich-text chat message of type 7 with a title, description, image and link, and
 * converts it between the server parameter map, a stored JSON string and the object. fromMap
 * decodes XML entities in those four fields, copies the decoded description into content, and
 * resolves the user's name and local icon path. fromJson restores the message with opt lookups
 * from the JSON that toJson writes.
 */
package app.chat.message;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import app.chat3.DebugLog;
import app.chat.SessionManager;

public class RichTextMessage extends ChatMessage {
    /**
     * These fields default to "" rather than null, so fromMap without desc, image, url or title
     * leaves them as empty strings.
     */
    public String desc = "";
    public String image = "";
    public String url = "";
    public String title = "";

    public RichTextMessage() {
        // Fixes msgType at 7; both factory methods set it again to the same value.
        super.msgType = 7;
    }

    /**
     * Uses optString and optInt, so each key is read whether or not it is present. Missing keys
     * give "" or 0, and uname, uicon and the other strings come back as "" rather than null.
     * Content is read from "msg", matching toJson, where the file and picture messages use
     * "textmsg". If the JSON cannot be parsed, the message keeps only its argument fields.
     */
    public static RichTextMessage fromJson(String msgId, String uid, String settingId, String sessionId, String json, long time) {
        RichTextMessage message;
        try {
            message = new RichTextMessage();
            message.msgId = msgId;
            message.msgType = 7;
            message.uid = uid;
            message.settingId = settingId;
            message.sessionId = sessionId;
            message.time = time;
            message.history = true;

            try {
                JSONObject object = new JSONObject(json);
                message.sendStatus = object.optInt("sendstatus");
                message.settingName = object.optString("settingname");
                message.settingIcon = object.optString("settingicon");
                message.title = object.optString("title");
                message.desc = object.optString("desc");
                message.image = object.optString("image");
                message.url = object.optString("url");
                message.content = object.optString("msg");
                message.uname = object.optString("uname");
                message.uicon = object.optString("uicon");
                message.uiconLocal = object.optString("uiconlocal");
                message.signature = object.optString("usignature");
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
     * history comes from the caller; the other fromMap methods in this package leave it unset.
     * Returns null for an empty map, a type other than 7, or any exception not caught inside.
     */
    public static RichTextMessage fromMap(String uid, JSONObject userInfo, long time, Map<String, String> paramsMap, boolean history) {
        RichTextMessage message;
        try {
            message = new RichTextMessage();
            if (paramsMap.size() <= 0) {
                return null;
            }
            // Logs the whole parameter map before the type is checked, so non-rich-text maps
            // passed here are logged too.
            DebugLog.logInfo("richtext_paramsmap=" + paramsMap);

            int type = Integer.valueOf(paramsMap.get("type"));
            if (type != 7) {
                return null;
            }

            message.history = history;
            message.uid = uid;
            message.time = time;
            message.msgType = type;
            message.msgId = paramsMap.get("msgid");
            if (paramsMap.containsKey("settingid")) {
                message.settingId = paramsMap.get("settingid");
            }

            message.settingName = paramsMap.get("settingname");
            message.sessionId = paramsMap.get("sessionid");
            // Decodes five XML entities in a fixed order, e.g. "a &lt;b&gt; &amp; c" gives "a <b>
            // & c". A null or empty value keeps the "" default.
            if (!TextUtils.isEmpty(paramsMap.get("desc"))) {
                // Because &amp; is decoded last, double-escaped text is decoded only once:
                // "&amp;lt;" becomes "&lt;", not "<".
                message.desc = paramsMap.get("desc").replace("&apos;", "\'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }

            if (!TextUtils.isEmpty(paramsMap.get("image"))) {
                message.image = paramsMap.get("image").replace("&apos;", "\'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }

            if (!TextUtils.isEmpty(paramsMap.get("url"))) {
                message.url = paramsMap.get("url").replace("&apos;", "\'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }

            // content mirrors the decoded description, or stays "" when desc was absent or empty.
            message.content = message.desc;

            // Title decoding has its own catch, which resets title to "" instead of discarding the
            // message.
            try {
                if (!TextUtils.isEmpty(paramsMap.get("title"))) {
                    message.title = paramsMap.get("title").replace("&apos;", "\'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                }
            } catch (Exception e) {
                message.title = "";
            }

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
                    String picDir;
                    // Any exception while building the icon path is caught here and leaves
                    // uiconLocal as "", so the message is still returned. The file and picture
                    // messages instead return null in that case.
                    try {
                        // The icon name is the part after the last '/', or the current millis plus
                        // "_kf_icon" when there is no icon, joined directly to xn_pic_dir.
                        if (message.uicon != null && message.uicon.trim().length() != 0) {
                            type = message.uicon.lastIndexOf("/");
                            iconName = message.uicon.substring(type + 1);
                        } else {
                            iconName = "" + System.currentTimeMillis() + "_kf_icon";
                        }

                        picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                        message.uiconLocal = picDir + iconName;
                    } catch (Exception e) {
                        message.uiconLocal = "";
                        e.printStackTrace();
                    }

                    return message;
                } else {
                    if (userInfo.has("signature")) {
                        message.signature = userInfo.getString("signature");
                    }

                    if (userInfo.has("usericon")) {
                        message.uicon = userInfo.getString("usericon");
                    }

                    String iconName;
                    String picDir;
                    try {
                        if (message.uicon != null && message.uicon.trim().length() != 0) {
                            type = message.uicon.lastIndexOf("/");
                            iconName = message.uicon.substring(type + 1);
                        } else {
                            iconName = "" + System.currentTimeMillis() + "_kf_icon";
                        }

                        picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                        message.uiconLocal = picDir + iconName;
                    } catch (Exception e) {
                        message.uiconLocal = "";
                        e.printStackTrace();
                    }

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
                String picDir;
                try {
                    if (message.uicon != null && message.uicon.trim().length() != 0) {
                        type = message.uicon.lastIndexOf("/");
                        iconName = message.uicon.substring(type + 1);
                    } else {
                        iconName = "" + System.currentTimeMillis() + "_kf_icon";
                    }

                    picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                    message.uiconLocal = picDir + iconName;
                } catch (Exception e) {
                    message.uiconLocal = "";
                    e.printStackTrace();
                }

                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Omits msgid, which fromJson takes from its argument. Content is written under "msg" next to
     * the four rich-text fields. Null values are dropped by put and come back as "" through
     * fromJson's optString.
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("sendstatus", this.sendStatus);
            object.put("msgtype", this.msgType);
            object.put("uid", this.uid);
            object.put("uname", this.uname);
            object.put("usignature", this.signature);
            object.put("uicon", this.uicon);
            object.put("uiconlocal", this.uiconLocal);
            object.put("sessionid", this.sessionId);
            object.put("settingid", this.settingId);
            object.put("settingname", this.settingName);
            object.put("settingicon", this.settingIcon);
            object.put("msg", this.content);
            object.put("desc", this.desc);
            object.put("image", this.image);
            object.put("url", this.url);
            object.put("title", this.title);
            DebugLog.logInfo("富文本消息   msg = " + object.toString());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
