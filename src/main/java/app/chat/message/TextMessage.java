/*
 * Models a text chat message and moves it between three forms: a stored JSON record that toJson
 * writes and fromJson reads back under matching keys, and a server field map that fromMap parses.
 * fromMap decodes entities and splits an inline link tag into its parts. It also resolves the
 * sender's name and local icon path from a user-info object and updates shared session flags in
 * SessionManager. When card display is on and the text holds exactly one URL, it asks the server
 * for page details and passes the message to the MessageSender only from the main-thread handler
 * that receives the answer; otherwise the message is enqueued at once. Errors are printed and end
 * in a null result or a partly filled message.
 */
package app.chat.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.SessionManager;
import app.http.ApiClient;
import app.chat.send.MessageSender;
import app.chat3.DebugLog;
import base.net.ServerConfig;

/**
 * Message type 1. Text styling, link-tag parts and URL-card data all live in public fields that
 * sit alongside their accessors.
 */
public class TextMessage extends ChatMessage {
    public int fontSize;
    public String color;
    public boolean italic;
    public boolean bold;
    public boolean underline;
    /**
     * Copied from the map's "systype" in fromMap, where the values 3, 4 and 5 also change session
     * flags. toJson does not write it.
     */
    public int sysType;

    public boolean card;//是否是文字卡片
    public String cardUrl;//文字卡片的url
    public String cardTitle;//文字卡片的标题
    public String description;//文字卡片的简介内容
    public String imageUrl;//文字卡片的图片地址
    /**
     * Round-trips through toJson and fromJson under "resid", and defaults to 0 when the stored
     * record lacks it.
     */
    public int resId;

    public boolean onlyUrl;//是否是消息中包含单个URL
    public String foreContent;//文字卡片显示的文本
    public String behindContent;//链接之后的文本

    public boolean hasLink = false;  //是否有自定义链接
    public String clickText;  //自定义链接之前的文本
    public String clickText2;  //自定义链接的文本
    public boolean xnLink;  //存在自定义链接是否需要点击的标记
    /**
     * Text after the closing "[/link]" tag. Only fromMap fills it, and toJson does not write it.
     */
    public String tailContent;

    /**
     * Not written by toJson, so a message rebuilt by fromJson always has it false, as set by the
     * constructor.
     */
    public boolean otherFlag;
    /**
     * Not written by toJson, so a message rebuilt by fromJson starts with it false.
     */
    public boolean statisticReported;

    /**
     * Defaults give 12-point black plain text with no link. Both factories overwrite most of these
     * values.
     */
    public TextMessage() {
        super();
        msgType = 1;
        fontSize = 12;
        color = "0x000000";
        italic = false;
        bold = false;
        underline = false;

        otherFlag = false;  //默认false

        clickText = null;
        clickText2 = null;
        xnLink = false;
    }

    /**
     * Rebuilds a message this client stored. Identity comes from the arguments, the rest comes
     * from the JSON that toJson wrote, and the message is always marked as sent by self. A JSON
     * parse failure is caught by the inner try, so the caller still gets a message with only the
     * argument-derived fields set.
     */
    public static TextMessage fromJson(String msgId, String uid, String settingId, String sessionId, String json, long timestamp) {
        try {
            TextMessage msg = new TextMessage();
            msg.setMsgId(msgId);
            msg.setMsgType(1);
            msg.setUid(uid);
            msg.setSettingId(settingId);
            msg.setSessionId(sessionId);
            msg.setTimestamp(timestamp);
            msg.setSelf(true);

            try {
                JSONObject obj = new JSONObject(json);
                // optInt, optString and optBoolean return 0, "" or false for missing keys, so
                // absent values become those defaults rather than keeping the constructor's.
                msg.setSendStatus(obj.optInt("sendstatus"));
                msg.setSettingName(obj.optString("settingname"));
                msg.setSettingIcon(obj.optString("settingicon"));

                msg.setTextMsg(obj.optString("textmsg"));
                // For example, a record without "fontsize" yields fontSize 0, not the
                // constructor's 12, and a missing "color" yields an empty string.
                msg.setFontSize(obj.optInt("fontsize"));
                msg.setColor(obj.optString("color"));
                msg.setItalic(obj.optBoolean("italic"));
                msg.setBold(obj.optBoolean("bold"));
                msg.setUnderline(obj.optBoolean("underline"));

                msg.setUname(obj.optString("uname"));
                msg.setUicon(obj.optString("uicon"));
                msg.setUiconLocal(obj.optString("uiconlocal"));
                msg.setUsignature(obj.optString("usignature"));

                msg.setCard(obj.optBoolean("isCard"));

                msg.setCardUrl(obj.optString("cUrl"));
                msg.setCardTitle(obj.optString("cardTitle"));
                msg.setDescription(obj.optString("description"));
                msg.setImageUrl(obj.optString("imageurl"));

                msg.setHasLink(obj.optBoolean("isrobotlink"));
                // These two keep null as their default, so a message with no link tag reads back
                // with null parts, as the constructor leaves them. behindContent defaults to an
                // empty string instead.
                msg.setClickText(obj.optString("clicktext", null));
                msg.setClickText2(obj.optString("clicktext2", null));
                msg.setForeContent(obj.optString("foreContent"));
                msg.setBehindContent(obj.optString("behindContent", ""));
                msg.setOnlyUrl(obj.optBoolean("onlyUrl"));

                msg.setMsgSubType(obj.optInt("msgsubtype", 0));
                msg.setResId(obj.optInt("resid", 0));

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
     * Builds a text message from a server field map and userInfo, and returns it right away even
     * while a card lookup is still pending. It returns null for an empty map, for a "type" other
     * than 1, or for any exception, including a missing or non-numeric "type", which
     * Integer.valueOf rejects. The sender gets the message either directly here or from the
     * handler after the card request answers.
     */
    public static TextMessage fromMap(final String uid, final JSONObject userInfo, final long timestamp, Map<String, String> dataMap, final MessageSender sender, boolean isSelf) {
        try {
            final TextMessage msg = new TextMessage();

            if (dataMap.size() > 0) {
                int msgType = Integer.valueOf(dataMap.get("type"));
                if (msgType != 1) return null;

                msg.setSelf(isSelf);
                msg.setUid(uid);
                msg.setTimestamp(timestamp);
                msg.setMsgType(msgType);
                msg.setMsgId(dataMap.get("msgid"));

                // sysType 3 or 5 sets the session's pending flag. 4 sets autoSave and leaves
                // pending alone, and any other value clears pending. Without a "systype" key,
                // neither flag is touched.
                if (dataMap.containsKey("systype")) {
                    int sysType = Integer.valueOf(dataMap.get("systype"));
                    msg.setSysType(sysType);
                    if (sysType == 3 || sysType == 5) SessionManager.getInstance().pending = true;
                    else if (sysType == 4) SessionManager.getInstance().autoSave = true;
                    else SessionManager.getInstance().pending = false;
                }
                if (dataMap.containsKey("settingid")) msg.setSettingId(dataMap.get("settingid"));

                msg.setSettingName(dataMap.get("settingname"));
                msg.setSessionId(dataMap.get("sessionid"));

                if (!TextUtils.isEmpty(dataMap.get("msg"))) {
                    // "&amp;" is decoded last, so "&amp;lt;" ends up as "&lt;".
                    msg.setTextMsg(dataMap.get("msg")
                            .replace("&apos;", "'")
                            .replace("&quot;", "\"")
                            .replace("&lt;", "<")
                            .replace("&gt;", ">")
                            .replace("&amp;", "&"));
                }

                // Font size is fixed at 12 whatever the map holds, while color is taken as sent
                // and may be null.
                msg.setFontSize(12);
                msg.setColor(dataMap.get("color"));

                // Each style flag, and xnlink below, is true only for a case-insensitive "true". A
                // missing key or any other text gives false.
                String tmpItalic = dataMap.get("italic");
                if (tmpItalic != null && tmpItalic.toLowerCase().equals("true")) msg.setItalic(true);
                else msg.setItalic(false);

                String tmpBold = dataMap.get("bold");
                if (tmpBold != null && tmpBold.toLowerCase().equals("true")) msg.setBold(true);
                else msg.setBold(false);

                String tmpUnderline = dataMap.get("underline");
                if (tmpUnderline != null && tmpUnderline.toLowerCase().equals("true")) msg.setUnderline(true);
                else msg.setUnderline(false);

                String tmpxn = dataMap.get("xnlink");  //存在自定义链接，是否需要点击
                if (tmpxn != null && tmpxn.toLowerCase().equals("true")) msg.setXnLink(true);
                else msg.setXnLink(false);

                if (msg.getTextMsg().contains("[link")) { //判断是否存在自定义链接
                    msg.setHasLink(true);
                    // Expects the form "before[link ...]label[/link]after". With "See [link
                    // manual x]here[/link] now", clickText is "See ", clickText2 is "here" and
                    // tailContent is " now". The first "]" must close the opening tag, so the text
                    // before it must not contain "]".
                    String tmp1 = msg.getTextMsg().substring(0, msg.getTextMsg().indexOf("[link"));
                    // indexOf("]") finds the first "]" anywhere in the text. The text must also
                    // contain "[/link]" after that point for these substring bounds to hold.
                    String tmp2 = msg.getTextMsg().substring(msg.getTextMsg().indexOf("]") + 1, msg.getTextMsg().indexOf("[/link]"));
                    // lastIndexOf lands on the "]" of "[/link]" only when no later "]" appears in
                    // the trailing text.
                    String tmp3 = msg.getTextMsg().substring(msg.getTextMsg().lastIndexOf("]") + 1, msg.getTextMsg().length());

                    msg.setClickText(tmp1);
                    msg.setClickText2(tmp2);
                    msg.setTailContent(tmp3);

                    // The tag markup is dropped from textMsg. With the example above, the text
                    // becomes "See here now".
                    msg.setTextMsg(msg.getClickText() + msg.getClickText2() + msg.getTailContent());
                } else {
                    msg.setHasLink(false);
                }


                // The display name falls back from externalname to nickname to username, and moves
                // on only while the current value is null or blank.
                if (userInfo.has("externalname")) msg.setUname(userInfo.getString("externalname"));
                if (msg.getUname() == null || msg.getUname().trim().length() == 0) {
                    if (userInfo.has("nickname")) msg.setUname(userInfo.getString("nickname"));
                }
                if (msg.getUname() == null || msg.getUname().trim().length() == 0) {
                    if (userInfo.has("username")) msg.setUname(userInfo.getString("username"));
                }
                if (userInfo.has("signature")) msg.setUsignature(userInfo.getString("signature"));
                if (userInfo.has("usericon")) msg.setUicon(userInfo.getString("usericon"));

                String imageName;
                // With no icon URL, the local file name is made unique by the current time.
                // Otherwise it is the URL's last path segment, so "a/b/face.png" becomes
                // "face.png", placed under the session config's xn_pic_dir.
                if (msg.getUicon() == null || msg.getUicon().trim().length() == 0) {
                    imageName = System.currentTimeMillis() + "_kf_icon";
                } else {
                    imageName = msg.getUicon().substring(msg.getUicon().lastIndexOf("/") + 1);
                }
                String uiLocal = SessionManager.getInstance().getConfigMap().get("xn_pic_dir") + imageName;
                msg.setUiconLocal(uiLocal);

                // Cleared before the lookup, so the card flag turns true only in the handler, once
                // the server returns card details.
                msg.setCard(false);
                // URL detection and card lookup run only while showCard is set.
                // Otherwise the message is enqueued as plain text.
                if (SessionManager.getInstance().showCard) {
                    List<String> urlList = new ArrayList<>();
                    Pattern p = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?" +
                            "(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]|[\u4e00-\u9fa5]))", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(msg.getTextMsg());
                    while (m.find()) {
                        urlList.add(m.group());
                    }
                    // Only a text with exactly one URL gets a card lookup. Zero or several URLs go
                    // straight to the sender below.
                    if (urlList.size() == 1) {
                        String url = urlList.get(0);
                        String textBeforeUrl = msg.getTextMsg().substring(0, msg.getTextMsg().indexOf(url));
                        // onlyUrl is true only when the whole text is the detected URL, with
                        // nothing before or after it.
                        if (msg.getTextMsg().toString().equals(url)) {

                            msg.setOnlyUrl(true);

                        } else {

                            msg.setOnlyUrl(false);
                        }


                        if (!TextUtils.isEmpty(textBeforeUrl)) {
                            int start = textBeforeUrl.length() + url.length();
                            msg.setForeContent(msg.getTextMsg());
                            msg.setBehindContent(msg.getForeContent().substring(start));
                            if (TextUtils.isEmpty(msg.getBehindContent())) {
                                msg.setBehindContent("");
                            }
                        } else {
                            int start = url.length();
                            // Here the URL opens the text, so behindContent is everything after
                            // it. That is "" when the text is the URL alone.
                            msg.setForeContent(url);
                            msg.setBehindContent(msg.getTextMsg().substring(start));
                            if (TextUtils.isEmpty(msg.getBehindContent())) {
                                msg.setBehindContent("");
                            }
                        }
                        // foreContent ends up as the whole text on both branches, replacing the
                        // URL stored just above.
                        msg.setForeContent(msg.getTextMsg());

                        msg.setCardUrl(url);
                        // Query for the server's web-info lookup of this URL. The URL is
                        // form-encoded so that its own "?" and "&" characters don't split the
                        // query.
                        String urlService = ServerConfig.imServerUrl +
                                "?query=getwebinfo" +
                                "&sessionid=" + msg.getSessionId() +
                                "&weburl=" + URLEncoder.encode(url) +
                                "&ctype=2" +
                                "&callbackname=" +
                                "&machineid=" + SessionManager.getInstance().clientId +
                                "&siteid=" + SessionManager.getInstance().siteId +
                                "&messageid=" + msg.getMsgId() +
                                "&batch=0" +
                                "&from=AndroidSDK" +
                                "&version=2.6.6.4_1109";

                        // Bound to the main looper, so the card fields are filled and the message
                        // is enqueued on the main thread, after fromMap has already returned msg
                        // to its caller.
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message response) {
                                super.handleMessage(response);
                                switch (response.what) {
                                    // what 10 carries page details. The URL falls back to the
                                    // detected one when absent, and the message becomes a card
                                    // only if title, description or image URL is non-empty.
                                    case 10:
                                        try {
                                            if (!TextUtils.isEmpty(response.obj.toString())) {
                                                JSONObject json = new JSONObject(response.obj.toString());
                                                msg.setCardUrl(json.optString("url", msg.getCardUrl()));
                                                msg.setCardTitle(json.optString("title"));
                                                msg.setDescription(json.optString("description"));
                                                msg.setImageUrl(json.optString("imageurl"));

                                                if (!TextUtils.isEmpty(msg.getCardTitle()) || !TextUtils.isEmpty(msg.getDescription()) || !TextUtils.isEmpty(msg.getImageUrl()))
                                                    msg.setCard(true);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    // what 20 carries only a URL. It replaces cardUrl, becomes an
                                    // empty string when the response omits it, and leaves card
                                    // false.
                                    case 20:
                                        try {
                                            String jsonData = response.obj.toString();
                                            if (!TextUtils.isEmpty(jsonData)) {
                                                // 只需获取url即可
                                                JSONObject json = new JSONObject(response.obj.toString());
                                                msg.setCardUrl(json.optString("url", ""));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                                // Reached for every response code, including unhandled ones and
                                // failed JSON parses, so the message is still delivered, just
                                // without card data.
                                sender.enqueueMessage(msg);
                            }
                        };

                        // On this path nothing enqueues the message until a response reaches the
                        // handler above.
                        ApiClient.ApiClientHolder.instance.get(urlService, handler);
                    } else {


                        sender.enqueueMessage(msg);
                    }
                } else {


                    sender.enqueueMessage(msg);
                }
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
     * Writes every field fromJson reads back, plus msgtype, uid, sessionid and settingid, which
     * fromJson takes from its arguments instead. tailContent, xnLink, sysType, otherFlag and
     * statisticReported are not written. The JSON is logged before it is returned, and null is
     * returned if building it throws.
     */
    @Override
    public String toJson() {
        try {
            JSONObject msg = new JSONObject();

            msg.put("sendstatus", getSendStatus());
            msg.put("msgtype", getMsgType());
            msg.put("uid", getUid());
            msg.put("uname", getUname());
            msg.put("usignature", getUsignature());
            msg.put("uicon", getUicon());
            msg.put("uiconlocal", getUiconLocal());
            msg.put("sessionid", getSessionId());
            msg.put("settingid", getSettingId());
            msg.put("settingname", getSettingName());
            msg.put("settingicon", getSettingIcon());

            msg.put("textmsg", getTextMsg());
            msg.put("fontsize", getFontSize());
            msg.put("color", getColor());
            msg.put("italic", isItalic());
            msg.put("bold", isBold());
            msg.put("underline", isUnderline());

            msg.put("isCard", isCard());

            msg.put("cUrl", getCardUrl());
            msg.put("cardTitle", getCardTitle());
            msg.put("description", getDescription());
            msg.put("imageurl", getImageUrl());

            msg.put("foreContent", getForeContent());
            msg.put("behindContent", getBehindContent());
            msg.put("onlyUrl", isOnlyUrl());
            msg.put("isrobotlink", isHasLink());
            msg.put("clicktext", getClickText());
            msg.put("clicktext2", getClickText2());
            msg.put("msgsubtype", getMsgSubType());
            msg.put("resid", getResId());

            DebugLog.logInfo("文本消息   msg = " + msg.toString());
            return msg.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }


    /**
     * Stores only the number. The session flags tied to sysType are set in fromMap, not here.
     */
    public int getSysType() {
        return sysType;
    }

    public void setSysType(int sysType) {
        this.sysType = sysType;
    }

    /**
     * True only after a card response that brought a title, description or image, because fromMap
     * sets it false before the lookup.
     */
    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isOnlyUrl() {
        return onlyUrl;
    }

    public void setOnlyUrl(boolean onlyUrl) {
        this.onlyUrl = onlyUrl;
    }

    public String getForeContent() {
        return foreContent;
    }

    public void setForeContent(String foreContent) {
        this.foreContent = foreContent;
    }

    public String getBehindContent() {
        return behindContent;
    }

    public void setBehindContent(String behindContent) {
        this.behindContent = behindContent;
    }

    public boolean isHasLink() {
        return hasLink;
    }

    public void setHasLink(boolean hasLink) {
        this.hasLink = hasLink;
    }

    public String getClickText() {
        return clickText;
    }

    public void setClickText(String clickText) {
        this.clickText = clickText;
    }

    public String getClickText2() {
        return clickText2;
    }

    public void setClickText2(String clickText2) {
        this.clickText2 = clickText2;
    }

    public boolean isXnLink() {
        return xnLink;
    }

    public void setXnLink(boolean xnLink) {
        this.xnLink = xnLink;
    }

    public String getTailContent() {
        return tailContent;
    }

    public void setTailContent(String tailContent) {
        this.tailContent = tailContent;
    }

    public boolean isOtherFlag() {
        return otherFlag;
    }

    public void setOtherFlag(boolean otherFlag) {
        this.otherFlag = otherFlag;
    }


    public boolean isStatisticReported() {
        return statisticReported;
    }

    public void setStatisticReported(boolean statisticReported) {
        this.statisticReported = statisticReported;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
