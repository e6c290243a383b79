/*
 * Models a voice chat message, type 6, holding a source URL, an MP3 URL, a local file path, a
 * duration, a size and a moreLength flag. fromJson rebuilds a message this client stored from the
 * JSON that toJson writes. fromMap builds one from a server field map and a user-info object,
 * placing the local audio file under the session's configured directory and naming it by message
 * id. Both factories print errors instead of throwing them.
 */
package app.chat.message;

import java.util.Map;

import org.json.JSONObject;

import app.chat.SessionManager;
import app.chat3.DebugLog;

public class VoiceMessage extends ChatMessage {
    public String voiceName;
    public String voiceType;
    public String voiceUrl;
    public String voiceMp3Url;
    public String voiceLocal;

    public int voiceLength;
    public String fileSize;

    /**
     * Restored by fromJson and written by toJson under "morelength". fromMap leaves it at the
     * constructor's false.
     */
    public boolean moreLength;

    public VoiceMessage() {
        super();
        msgType = 6;

        voiceName = null;
        voiceType = null;
        voiceUrl = null;
        voiceMp3Url = null;
        voiceLocal = null;

        voiceLength = 0;
        fileSize = null;

        moreLength = false;
    }

    /**
     * Identity comes from the arguments, and the message is marked as self-sent. Keys are read in
     * order with has and get. A value of the wrong type, such as a non-numeric "voicelength",
     * throws at that key, the inner catch stops reading, and later fields keep their defaults
     * while the message is still returned.
     */
    public static VoiceMessage fromJson(String msgId, String uid, String settingId, String sessionId, String json, long timestamp) {
        try {
            VoiceMessage msg = new VoiceMessage();
            msg.setMsgId(msgId);
            msg.setMsgType(6);
            msg.setUid(uid);
            msg.setSettingId(settingId);
            msg.setSessionId(sessionId);
            msg.setTimestamp(timestamp);
            msg.setSelf(true);

            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("sendstatus"))
                    msg.setSendStatus(obj.getInt("sendstatus"));
                if (obj.has("settingname"))
                    msg.setSettingName(obj.getString("settingname"));
                if (obj.has("settingicon"))
                    msg.setSettingIcon(obj.getString("settingicon"));

                if (obj.has("textmsg"))
                    msg.setTextMsg(obj.getString("textmsg"));

                if (obj.has("voicename"))
                    msg.setVoiceName(obj.getString("voicename"));
                if (obj.has("voicetype"))
                    msg.setVoiceType(obj.getString("voicetype"));
                if (obj.has("voicelocal"))
                    msg.setVoiceLocal(obj.getString("voicelocal"));
                if (obj.has("voiceurl"))
                    msg.setVoiceUrl(obj.getString("voiceurl"));
                if (obj.has("voicemp3"))
                    msg.setVoiceMp3Url(obj.getString("voicemp3"));

                if (obj.has("filesize"))
                    msg.setFileSize(obj.getString("filesize"));
                if (obj.has("voicelength"))
                    msg.setVoiceLength(obj.getInt("voicelength"));

                if (obj.has("uname"))
                    msg.setUname(obj.getString("uname"));
                if (obj.has("uicon"))
                    msg.setUicon(obj.getString("uicon"));
                if (obj.has("uiconlocal"))
                    msg.setUiconLocal(obj.getString("uiconlocal"));
                if (obj.has("usignature"))
                    msg.setUsignature(obj.getString("usignature"));
                if (obj.has("morelength"))
                    msg.setMoreLength(obj.getBoolean("morelength"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for an empty map, for a "type" other than 6, or for any exception, such as a
     * missing or non-numeric "type". It does not set the self flag, enqueue the message or change
     * session state.
     */
    public static VoiceMessage fromMap(final String uid, final JSONObject userInfo, final long timestamp,
                                       Map<String, String> dataMap) {
        try {
            VoiceMessage msg = new VoiceMessage();
            if (dataMap.size() > 0) {
                int msgType = Integer.valueOf(dataMap.get("type"));
                if (msgType != 6) return null;

                msg.setUid(uid);
                msg.setTimestamp(timestamp);
                msg.setMsgType(msgType);
                msg.setMsgId(dataMap.get("msgid"));
                if (dataMap.containsKey("settingid"))
                    msg.setSettingId(dataMap.get("settingid"));

                msg.setSettingName(dataMap.get("settingname"));
                msg.setSessionId(dataMap.get("sessionid"));

                // Blank or whitespace-only text is not stored.
                if (dataMap.get("msg") != null && dataMap.get("msg").trim().length() != 0)
                    msg.setTextMsg(dataMap.get("msg"));

                // A missing or non-integer length becomes 0 instead of failing the message. For
                // example, "7" gives 7 and "7.5" gives 0.
                String tmpLength = dataMap.get("length");
                if (tmpLength == null) {
                    msg.setVoiceLength(0);
                } else {
                    try {
                        msg.setVoiceLength(Integer.parseInt(tmpLength));
                    } catch (Exception e) {
                        msg.setVoiceLength(0);
                    }
                }

                // "sourceurl" becomes voiceUrl and "url" becomes voiceMp3Url. Both keys must be
                // present, or replace throws and fromMap returns null.
                msg.setVoiceUrl(dataMap.get("sourceurl").replace("&amp;", "&"));
                msg.setVoiceMp3Url(dataMap.get("url").replace("&amp;", "&"));
                msg.setVoiceType(dataMap.get("extension"));
                msg.setFileSize(dataMap.get("size"));

                // The file is named by message id under xn_audio_dir with an ".amr" suffix, so id
                // "a/b" gives "a_b.amr".
                String voiceLocal = SessionManager.getInstance().getConfigMap().get("xn_audio_dir") + localNameOf(msg.getMsgId()) + ".amr";
                msg.setVoiceLocal(voiceLocal);

                // The name falls back from externalname to nickname to username, and moves on only
                // while the current value is null or blank.
                if (userInfo.has("externalname")) msg.setUname(userInfo.getString("externalname"));
                if (msg.getUname() == null || msg.getUname().trim().length() == 0) {
                    if (userInfo.has("nickname")) msg.setUname(userInfo.getString("nickname"));
                }
                if (msg.getUname() == null || msg.getUname().trim().length() == 0) {
                    if (userInfo.has("username")) msg.setUname(userInfo.getString("username"));
                }
                if (userInfo.has("signature")) msg.setUsignature(userInfo.getString("signature"));
                if (userInfo.has("usericon")) msg.setUicon(userInfo.getString("usericon"));

                // With no icon URL the file name is made unique by the current time. Otherwise it
                // is the URL's last path segment, stored under xn_pic_dir.
                String imageName;
                if (msg.getUicon() == null || msg.getUicon().trim().length() == 0) {
                    imageName = System.currentTimeMillis() + "_kf_icon";
                } else {
                    imageName = msg.getUicon().substring(msg.getUicon().lastIndexOf("/") + 1);
                }
                String uiLocal = SessionManager.getInstance().getConfigMap().get("xn_pic_dir") + imageName;
                msg.setUiconLocal(uiLocal);
            } else {

                return null;
            }

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces both kinds of slash with "_" so the id can serve as a single file name. A null id
     * becomes "null".
     */
    private static String localNameOf(String id) {
        return String.valueOf(id).replace('/', '_').replace('\\', '_');
    }

    /**
     * Writes every field fromJson reads, plus msgid, msgtype, uid, sessionid and settingid, which
     * fromJson takes from its arguments. The JSON is logged, and null is returned if building it
     * throws.
     */
    @Override
    public String toJson() {
        try {
            JSONObject msg = new JSONObject();

            msg.put("msgid", getMsgId());
            msg.put("sendstatus", getSendStatus());
            msg.put("msgtype", getMsgType());
            msg.put("uid", getUid());
            msg.put("uname", getUname());
            msg.put("uicon", getUicon());
            msg.put("uiconlocal", getUiconLocal());
            msg.put("usignature", getUsignature());
            msg.put("textmsg", getTextMsg());

            msg.put("sessionid", getSessionId());
            msg.put("settingid", getSettingId());
            msg.put("settingname", getSettingName());
            msg.put("settingicon", getSettingIcon());

            msg.put("voicename", getVoiceName());
            msg.put("voicetype", getVoiceType());
            msg.put("voiceurl", getVoiceUrl());
            msg.put("voicemp3", getVoiceMp3Url());
            msg.put("voicelocal", getVoiceLocal());

            msg.put("voicelength", getVoiceLength());
            msg.put("filesize", getFileSize());
            msg.put("morelength", isMoreLength());

            DebugLog.logInfo("语音消息   msg = " + msg.toString());
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVoiceMp3Url() {
        return voiceMp3Url;
    }

    public void setVoiceMp3Url(String voiceMp3Url) {
        this.voiceMp3Url = voiceMp3Url;
    }

    public String getVoiceLocal() {
        return voiceLocal;
    }

    public void setVoiceLocal(String voiceLocal) {
        this.voiceLocal = voiceLocal;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isMoreLength() {
        return moreLength;
    }

    public void setMoreLength(boolean moreLength) {
        this.moreLength = moreLength;
    }
}
