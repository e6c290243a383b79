/*
 * Turns a server evaluation notice, given as a string parameter map plus user info, into a chat
 * message of type 5, and renders its display text. When the inner msgtype is 3, fromMap reads the
 * satisfaction rating, problem status and proposal by position from the "evaluate" JSON array. It
 * then fills the user name, signature and local icon path from userInfo. getEvaluateText later
 * reads subType, satisfactionLevel, problemStatus and proposal to build the Chinese line shown in
 * the chat.
 */
package app.chat.message;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.SessionManager;
import generated.outline.string.util.StringBuilderUtil;

/**
 * 服务器获取评价消息的map，构自己的bean
 */
public class EvaluateMessage extends ChatMessage {
    public int replyStatus;
    public int inviteStatus;

    public String evaluateTitle;
    public String evaluateDetail;
    public String evaluateNote;
    public String evaluateTip;
    /**
     * Set from the first evaluate entry. getEvaluateText has labels for 1 to 5 and shows an empty
     * label for anything else, including the default 0.
     */
    public int satisfactionLevel;//满意等级
    public String closeReason;
    public int evaluateFlag = 0;
    // 10 未解决, 20 跟进中, 30 已解决
    public int problemStatus;
    // 建议
    public String proposal;
    public String inviteMessage;
    public String leaveMessage;

    public String customerRemark;
    public String agentRemark;
    public String extraTag;
    public String extraInfo;
    public String tagText;
    public String orderNo;
    public boolean loading;
    public boolean finished;
    public String productInfoUrl;
    public String satisfactionText;

    public EvaluateMessage() {

    }

    /**
     * Returns null for an empty map, a type other than 5, or any exception. That includes a
     * missing or non-numeric "type" or "msgtype", since Integer.valueOf throws, and a malformed
     * "evaluate" array when msgtype is 3.
     */
    public static EvaluateMessage fromMap(String uid, JSONObject userInfo, long time, Map<String, String> paramsMap) {
        try {
            EvaluateMessage message = new EvaluateMessage();
            if (paramsMap.size() <= 0) {
                return null;
            }
            int type = Integer.valueOf(paramsMap.get("type"));
            if (type != 5) {
                return null;
            }
            message.uid = uid;
            message.time = time;
            message.msgType = 5;
            message.msgId = paramsMap.get("msgid");
            message.settingId = paramsMap.get("settingid");
            message.settingName = paramsMap.get("settingname");
            message.sessionId = paramsMap.get("sessionid");
            message.content = paramsMap.get("msg");
            message.visible = true;
            int innerType = Integer.valueOf(paramsMap.get("msgtype"));
            // Only inner msgtype 3 is parsed as a result, marked subType 511. Entry 0 holds the
            // rating under value.value, entry 1 is either a proposal or a problem status, and
            // entry 2, when present, overrides proposal. Example: [{value:{value:4}},
            // {name:"problem", value:{value:30}}, {value:"faster"}] gives level 4, status 30 and
            // proposal "faster".
            if (innerType == 3) {
                message.subType = 511;
                String evaluateJson = paramsMap.get("evaluate");
                JSONArray jsonArray = new JSONArray(evaluateJson);
                if (jsonArray.length() > 0) {
                    JSONObject levelEntry = jsonArray.getJSONObject(0);
                    JSONObject levelValue = levelEntry.getJSONObject("value");
                    message.satisfactionLevel = levelValue.getInt("value");
                }
                if (jsonArray.length() > 1) {
                    JSONObject jsonObject = jsonArray.getJSONObject(1);
                    if ("proposal".equals(jsonObject.optString("name"))) {
                        // -1 matches none of 10, 20 or 30, so getEvaluateText leaves the status
                        // label empty for a proposal entry.
                        message.problemStatus = -1;//不展示解决状态
                        message.proposal = jsonObject.optString("value");
                    }
                    if ("problem".equals(jsonObject.optString("name"))) {
                        JSONObject problemValue = jsonObject.getJSONObject("value");
                        // optInt gives 0 when the inner value is missing, but a missing "value"
                        // object throws and the whole message becomes null.
                        message.problemStatus = problemValue.optInt("value");
                    }
                }
                if (jsonArray.length() > 2) {
                    JSONObject jsonObject = jsonArray.getJSONObject(2);
                    message.proposal = jsonObject.optString("value");
                }
            }
            // The display name falls back from externalname to nickname to username, and each is
            // tried only while the name is still null or blank. username is taken as is, even when
            // blank. Signature and usericon are copied in every branch, so the three branches
            // differ only in where the name comes from.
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
                    String filename;
                    // The local icon name is the text after the last '/' of the icon URL, e.g.
                    // "img/head/b.png" gives "b.png". With no icon, a time-based name ending in
                    // _kf_icon is used, so each message still gets a path under xn_pic_dir.
                    if (message.uicon != null && message.uicon.trim().length() != 0) {
                        int indexSeparator = message.uicon.lastIndexOf("/");
                        filename = message.uicon.substring(indexSeparator + 1);
                    } else {
                        filename = "" + System.currentTimeMillis() + "_kf_icon";
                    }
                    // No separator is inserted: the configured xn_pic_dir value is joined directly
                    // with the file name.
                    String headDirPath = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                    message.uiconLocal = headDirPath + filename;
                    return message;
                } else {
                    if (userInfo.has("signature")) {
                        message.signature = userInfo.getString("signature");
                    }
                    if (userInfo.has("usericon")) {
                        message.uicon = userInfo.getString("usericon");
                    }
                    String filename;
                    if (message.uicon != null && message.uicon.trim().length() != 0) {
                        int indexSeparator = message.uicon.lastIndexOf("/");
                        filename = message.uicon.substring(indexSeparator + 1);
                    } else {
                        filename = "" + System.currentTimeMillis() + "_kf_icon";
                    }
                    String headDirPath = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                    message.uiconLocal = headDirPath + filename;
                    return message;
                }
            } else {
                if (userInfo.has("signature")) {
                    message.signature = userInfo.getString("signature");
                }
                if (userInfo.has("usericon")) {
                    message.uicon = userInfo.getString("usericon");
                }
                String filename;
                if (message.uicon != null && message.uicon.trim().length() != 0) {
                    int indexSeparator = message.uicon.lastIndexOf("/");
                    filename = message.uicon.substring(indexSeparator + 1);
                } else {
                    filename = "" + System.currentTimeMillis() + "_kf_icon";
                }
                String headDirPath = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                message.uiconLocal = headDirPath + filename;
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps subType to fixed display text: 51 means the invitation was sent, 53 means the
     * evaluation was submitted, 56 means the visitor was accepted, 511 builds the full result
     * line, and any other value gives an empty string.
     */
    public String getEvaluateText() {
        String evaluateText = "";
        if (this.subType == 51) {
            evaluateText = "您的评价邀请已成功发出";
        } else if (this.subType == 53) {
            evaluateText = "您的评价已提交！";
        } else if (this.subType == 511) {
            StringBuilder problemBuilder = new StringBuilder();
            // The status label is 跟进中, 未解决 or 已解决 for 20, 10 and 30, and empty otherwise,
            // including -1 after a proposal entry. It goes through
            // StringBuilderUtil.appendAndBuild with ";", and a null or blank result is replaced by
            // "".
            String problemText = StringBuilderUtil.appendAndBuild(problemBuilder,
                    this.problemStatus == 20 ? "跟进中"
                    : this.problemStatus == 10 ? "未解决" : this.problemStatus == 30 ? "已解决" : "", ";");
            if (problemText == null || problemText.trim().length() == 0) {
                problemText = "";
            }
            // The proposal starts on a new line and is dropped entirely when proposal is null or
            // blank.
            String proposalText = StringBuilderUtil.newBuilder("\n建议：").append(this.proposal).toString();
            if (this.proposal == null || this.proposal.trim().length() == 0) {
                proposalText = "";
            }
            StringBuilder resultBuilder = StringBuilderUtil.newBuilder("评价结果：");
            String satisfactionText = "";
            if (this.satisfactionLevel == 5) {
                satisfactionText = "非常满意";
            } else if (this.satisfactionLevel == 4) {
                satisfactionText = "满意";
            } else if (this.satisfactionLevel == 3) {
                satisfactionText = "一般";
            } else if (this.satisfactionLevel == 2) {
                satisfactionText = "不满意";
            } else if (this.satisfactionLevel == 1) {
                satisfactionText = "非常不满意";
            }
            // Built in this order: prefix, rating label, ";", status text, then proposal. For
            // example, level 2 puts 不满意 right after the 评价结果： prefix, followed by ";".
            evaluateText = resultBuilder.append(satisfactionText).append(";").append(problemText).append(proposalText).toString();
        } else if (this.subType == 56) {
            evaluateText = "您已经接收访客, 可进行咨询会话";
        } else {
            evaluateText = "";
        }

        return evaluateText;
    }
}
