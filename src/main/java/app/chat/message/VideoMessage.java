/*
 * Models a video chat message, type 8, that carries a video URL, a preview picture URL, their
 * local file paths, a length and a size. fromJson rebuilds a message this client stored from the
 * JSON that toJson writes. fromMap builds one from a server field map plus a user-info object,
 * deriving local paths from the message id and the session's configured directories. Both
 * factories print errors instead of throwing them.
 */
package app.chat.message;

import java.util.Map;

import org.json.JSONObject;

import app.chat.SessionManager;
import app.chat3.DebugLog;

public class VideoMessage extends ChatMessage {
    public String videoName;
    public String videoType;
    public String videoUrl;
    public String videoLocal;

    public String pictureUrl;
    public String pictureLocal;

    public int videoLength;
    public String fileSize;

    /**
     * Starts at 0, and uploadType below starts at null. Neither factory sets these two fields and
     * toJson does not write them, so only their setters change them.
     */
    public int uploadCount;
    public String uploadType;

    public VideoMessage() {
        super();
        msgType = 8;

        videoName = null;
        videoType = null;
        videoUrl = null;
        videoLocal = null;

        pictureUrl = null;
        pictureLocal = null;

        videoLength = 0;
        fileSize = null;

        uploadCount = 0;
        uploadType = null;
    }

    /**
     * Identity comes from the arguments, and the message is marked as self-sent. Keys are read in
     * order with has and get. A value of the wrong type throws at its key, the inner catch stops
     * reading, and every later field keeps its constructor default while the message is still
     * returned.
     */
    public static VideoMessage fromJson(String msgId, String uid, String settingId,
                                        String sessionId, String json, long timestamp) {
        try {
            VideoMessage msg = new VideoMessage();

            msg.setMsgId(msgId);
            msg.setMsgType(8);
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

                if (obj.has("videoname"))
                    msg.setVideoName(obj.getString("videoname"));
                if (obj.has("videotype"))
                    msg.setVideoType(obj.getString("videotype"));
                if (obj.has("videolocal"))
                    msg.setVideoLocal(obj.getString("videolocal"));
                if (obj.has("videourl"))
                    msg.setVideoUrl(obj.getString("videourl"));

                if (obj.has("pictureurl"))
                    msg.setPictureUrl(obj.getString("pictureurl"));
                if (obj.has("picturelocal"))
                    msg.setPictureLocal(obj.getString("picturelocal"));

                if (obj.has("filesize"))
                    msg.setFileSize(obj.getString("filesize"));
                if (obj.has("videolength"))
                    msg.setVideoLength(obj.getInt("videolength"));

                if (obj.has("uname"))
                    msg.setUname(obj.getString("uname"));
                if (obj.has("uicon"))
                    msg.setUicon(obj.getString("uicon"));
                if (obj.has("uiconlocal"))
                    msg.setUiconLocal(obj.getString("uiconlocal"));
                if (obj.has("usignature"))
                    msg.setUsignature(obj.getString("usignature"));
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
     * Returns null for an empty map, for a "type" other than 8, or for any exception, for example
     * a missing or non-numeric "type". Unlike the text factory, it does not set the self flag,
     * enqueue anything or change session state.
     */
    public static VideoMessage fromMap(final String uid, final JSONObject userInfo, final long timestamp,
                                       Map<String, String> dataMap) {
        try {
            VideoMessage msg = new VideoMessage();
            if (dataMap.size() > 0) {
                int msgType = Integer.valueOf(dataMap.get("type"));
                if (msgType != 8) return null;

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

                // A missing or non-integer length becomes 0, so a value such as "12s" gives 0
                // instead of failing the whole message.
                String tmpLength = dataMap.get("length");
                if (tmpLength == null) {
                    msg.setVideoLength(0);
                } else {
                    try {
                        msg.setVideoLength(Integer.parseInt(tmpLength));
                    } catch (Exception e) {
                        msg.setVideoLength(0);
                    }
                }


                // Both "url" and "pictureurl" must be present: if either is missing, replace
                // throws and fromMap returns null. Only "&amp;" is decoded here.
                msg.setVideoUrl(dataMap.get("url").replace("&amp;", "&"));
                msg.setPictureUrl(dataMap.get("pictureurl").replace("&amp;", "&"));
                msg.setVideoType(dataMap.get("extension"));
                msg.setFileSize(dataMap.get("size"));

                // The video and its preview both go under the session config's xn_audio_dir and
                // are named by message id, so id "a/b" gives "a_b.mp4" and "a_b.jpg".
                String videoLocal = SessionManager.getInstance().getConfigMap().get("xn_audio_dir") + localNameOf(msg.getMsgId()) + ".mp4";
                msg.setVideoLocal(videoLocal);

                String pictureLocal = SessionManager.getInstance().getConfigMap().get("xn_audio_dir") + localNameOf(msg.getMsgId()) + ".jpg";
                msg.setPictureLocal(pictureLocal);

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
                // is the URL's last path segment, so "a/b/face.png" becomes "face.png" under
                // xn_pic_dir.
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
     * Turns an id into a flat file name by replacing both kinds of slash with "_", so "x\y/z"
     * becomes "x_y_z". A null id becomes the text "null" through String.valueOf.
     */
    private static String localNameOf(String id) {
        return String.valueOf(id).replace('/', '_').replace('\\', '_');
    }

    /**
     * Writes every field fromJson reads, plus msgid, msgtype, uid, sessionid and settingid, which
     * fromJson takes from its arguments. morelength is always false, and uploadCount and
     * uploadType are not stored. The JSON is logged, and null is returned if building it throws.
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

            msg.put("videoname", getVideoName());
            msg.put("videotype", getVideoType());
            msg.put("videourl", getVideoUrl());
            msg.put("pictureurl", getPictureUrl());
            msg.put("picturelocal", getPictureLocal());
            msg.put("videolocal", getVideoLocal());

            msg.put("videolength", getVideoLength());
            msg.put("filesize", getFileSize());
            msg.put("morelength", false);

            DebugLog.logInfo("视频消息   msg = " + msg.toString());
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoLocal() {
        return videoLocal;
    }

    public void setVideoLocal(String videoLocal) {
        this.videoLocal = videoLocal;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureLocal() {
        return pictureLocal;
    }

    public void setPictureLocal(String pictureLocal) {
        this.pictureLocal = pictureLocal;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
