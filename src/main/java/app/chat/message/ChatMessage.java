/*
 * Plain data class whose fields are all public. The getters and setters only read or store a
 * field, with no check, copy or default, so a null stays null. Several accessor names differ from
 * their fields: getMsgSubType reads subType, getTextMsg reads content, getUsignature reads
 * signature, and setTimestamp writes time. Other classes, such as ConnectResultTask, read subType
 * directly instead of going through the accessors.
 */
package app.chat.message;

/**
 * The base of the chat message types: who sent it, where it belongs and how far its sending got.
 */
public class ChatMessage {
    public String msgId;
    public String clientMsgId;
    public int msgType;
    public int subType;
    /** sender */
    public String uid;
    public String uname;
    public String uicon;
    public String uiconLocal;
    public String signature;
    public String receiverId;
    public String receiverAvatar;
    public String fromUser;
    public String toUser;
    public String content;
    /**
     * Set through setTimestamp. There is no getter, so readers take the field.
     */
    public long time;
    /**
     * Set through setSelf and, like time, read only as a field.
     */
    public boolean isSelf;
    public boolean history;
    public String settingId;
    public String settingName;
    public String settingIcon;
    public String sessionId;
    /** 0 new, 1 sending, 2 sent, 3 failed */
    public int sendStatus;
    public int retryCount;
    public long lastSendTime;
    /**
     * These flags are plain booleans that default to false; nothing in this class sets them.
     */
    public boolean queued;
    public boolean saved;
    public boolean resubmit;
    public boolean reloaded;
    public boolean unread;
    public boolean read;
    public boolean isSent;
    public boolean isSystem;
    public boolean sticky;
    public boolean saveToDb;
    public boolean showInList;
    public boolean silent;
    public boolean visible;
    /** a local stand-in that the real message of the same subtype replaces */
    public boolean isPlaceholder;

    public String toJson() {
        return null;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * ConnectResultTask finds its tips by this value: 660 for the queue tip and 661 for the
     * leave-message tip.
     */
    public int getMsgSubType() {
        return subType;
    }

    public void setMsgSubType(int subType) {
        this.subType = subType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUicon() {
        return uicon;
    }

    public void setUicon(String uicon) {
        this.uicon = uicon;
    }

    public String getUiconLocal() {
        return uiconLocal;
    }

    public void setUiconLocal(String uiconLocal) {
        this.uiconLocal = uiconLocal;
    }

    /**
     * Returns the signature field despite the U prefix; setUsignature writes the same field.
     */
    public String getUsignature() {
        return signature;
    }

    public void setUsignature(String signature) {
        this.signature = signature;
    }

    /**
     * The message text lives in content, and getTextMsg and setTextMsg are its accessors.
     */
    public String getTextMsg() {
        return content;
    }

    public void setTextMsg(String content) {
        this.content = content;
    }

    public void setTimestamp(long time) {
        this.time = time;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getSettingIcon() {
        return settingIcon;
    }

    public void setSettingIcon(String settingIcon) {
        this.settingIcon = settingIcon;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    /**
     * Stores any int, so values outside 0 to 3 are kept as given.
     */
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }
}
