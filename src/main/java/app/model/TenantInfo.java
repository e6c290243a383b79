/*
 * Describes a chat user on top of BaseUser and moves its data in two steps. fromJson builds a
 * fresh instance from a server JSON string and marks with -1 the numeric fields it did not see.
 * update merges such an instance into a stored one, copying only non-blank strings and
 * non-negative numbers, and reports whether anything changed. Both read the picture directory from
 * SessionManager's config map to build avatarPath from the icon URL. Errors are caught and
 * printed, so callers get null or false rather than an exception.
 */
package app.model;

import org.json.JSONObject;

import app.chat.SessionManager;

//聊天用户信息
public class TenantInfo extends BaseUser {

    //好友标签
    public String tag             = null;

    //好友备注
    public String externalName    = null;

    //新请求数量
    public int pendingCount       = -1;

    //用户类型
    public int userType           = 0;


    /**
     * A new instance has tag and externalName null, pendingCount -1 (which update skips) and
     * userType 0.
     */
    public TenantInfo() {
    }

    /**
     *  create TenantInfo from json string
     * @param jsonString
     * @return
     */
    public static TenantInfo fromJson(String jsonString) {

        // Returns null for null, blank or unparsable input, or when a present key has the wrong
        // type. Absent keys keep the BaseUser defaults, but sex, age and hasConnTchat become -1,
        // which update() skips.
        try {
            // Blank input is turned away before the JSONObject constructor sees it, since that
            // constructor throws on empty text.
            if (jsonString == null || jsonString.trim().length() == 0)
                return null;

            JSONObject json = new JSONObject(jsonString);

            TenantInfo info = new TenantInfo();
            // status is not reset here, so an absent key leaves it at BaseUser's default.
            info.sex = info.age = info.chatConnected = -1;
            if (json.has("userid")) {
                info.userId = json.getString("userid");
                boolean fromMyself = SessionManager.getInstance().uid.equals(info.userId);
            }
            // The display name comes from "externalname", then "nickname", then "username". A
            // blank value falls through to the next key.
            if (json.has("externalname")) {
                // For example, externalname " " with nickname "n1" gives the user name "n1".
                info.userName = json.getString("externalname");
            }
            if (info.userName == null || info.userName.trim().length() == 0) {
                if (json.has("nickname")) {
                    info.userName = json.getString("nickname");
                }
            }
            if (info.userName == null || info.userName.trim().length() == 0) {
                if (json.has("username")) {
                    info.userName = json.getString("username");
                }
            }
            if (json.has("usericon")) {
                info.iconUrl = json.getString("usericon");
                // avatarPath is the picture directory plus the last path segment of the icon URL.
                // For example, "a/b/face.png" gives picDir + "face.png", and a URL with no slash
                // is used whole.
                String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                String faceName = info.iconUrl.substring(info.iconUrl.lastIndexOf("/") + 1);
                // No separator is added between the two parts, so the config value must supply any
                // trailing slash.
                info.avatarPath = picDir + faceName;
            }
            if (json.has("signature")) {
                info.signature = json.getString("signature");
            }
            if (json.has("sex")) {
                // getInt also accepts a numeric string such as "1"; any other text throws, and the
                // whole parse then returns null.
                info.sex =  json.getInt("sex");
            }
            if (json.has("age")) {
                info.age =  json.getInt("age");
            }
            if (json.has("status")) {
                info.status =  json.getInt("status");
            }
            if (json.has("hasConnTchat")) {
                info.chatConnected =  json.getInt("hasConnTchat");
            }
            // This runs after status is parsed. With status 3, num 4 gives 5, and an absent num
            // gives 1 because optInt returns 0.
            if (info.status == 3) {
                info.pendingCount = 1 + json.optInt("num");
            }

            if (json.has("usertype")) {
                // userType is not preset to -1, so an absent key keeps 0.
                info.userType =  json.getInt("usertype");
            }

            return info;


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     *  update user info
     * @param org
     * @param update
     * @return
     */
    public static boolean update(TenantInfo org, TenantInfo update) {

        // Copies changed fields from update into org and returns true if any changed. Blank
        // strings and negative numbers count as "no value"; sex accepts only 0 or 1.
        try {
            // A null org always ends in false through the catch, because org's fields are read
            // further down.
            if (update == null)
                return false;

            // An update with a null userId is treated as the same user. A different id leaves org
            // untouched.
            if (update.userId != null && ! update.userId.equals(org.userId))
                return false;

            // refresh records whether any of the independent checks below changed a field. Fields
            // copied before a later step throws stay copied, though the method then returns false.
            boolean refresh = false;
            if (update.userName != null && update.userName.trim().length() != 0
                    && ! update.userName.equals(org.userName)) {
                org.userName = update.userName;
                refresh = true;
            }

            if (update.iconUrl != null && update.iconUrl.trim().length() != 0
                    && ! update.iconUrl.equals(org.iconUrl)) {
                org.iconUrl = update.iconUrl;
                String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                // update's own avatarPath is never read; the path is rebuilt from org's new URL.
                String faceName = org.iconUrl.substring(org.iconUrl.lastIndexOf("/") + 1);
                // avatarPath is recomputed only when the icon URL changes.
                org.avatarPath = picDir + faceName;
                refresh = true;
            }

            // fromJson never sets tag or externalName, so an update it parsed leaves these two
            // alone.
            if (update.tag != null && update.tag.trim().length() != 0
                    && !update.tag.equals(org.tag)) {
                org.tag = update.tag;
                refresh = true;
            }

            if (update.externalName != null && update.externalName.trim().length() != 0
                    && !update.externalName.equals(org.externalName)) {
                org.externalName = update.externalName;
                refresh = true;
            }

            if (update.signature != null && update.signature.trim().length() != 0
                    && ! update.signature.equals(org.signature)) {
                org.signature = update.signature;
                refresh = true;
            }

            // For example, an update with sex 2 or -1 is ignored, while sex 0 replaces a stored 1.
            if (org.sex != update.sex
                    && update.sex >= 0 && update.sex <= 1) {
                org.sex = update.sex;
                refresh = true;
            }

            // age has no upper bound; only negative values, such as fromJson's -1 marker, are
            // filtered out.
            if (org.age != update.age
                    && update.age >= 0) {
                org.age = update.age;
                refresh = true;
            }

            if (org.chatConnected != update.chatConnected
                    && update.chatConnected >= 0) {
                org.chatConnected = update.chatConnected;
                refresh = true;
            }

            // fromJson does not mark status with -1, so an update parsed without status carries
            // BaseUser's default, which is copied here whenever it is non-negative and differs
            // from org's.
            if (org.status != update.status
                    && update.status >= 0) {
                org.status = update.status;
                refresh = true;
            }

            // pendingCount defaults to -1, so it changes only when the update had status 3.
            if (org.pendingCount != update.pendingCount
                    && update.pendingCount >= 0) {
                org.pendingCount = update.pendingCount;
                refresh = true;
            }

            return refresh;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public String toString() {

        // The debug string leaves out tag, pendingCount and userType.
        StringBuilder userinfo = new StringBuilder("");

        // Each part starts with a space, so the result starts with one too, and null fields print
        // as null.
        userinfo.append(" uid:" + userId);
        userinfo.append(" status:" + status);
        userinfo.append(" uname:" + userName);
        userinfo.append(" usericon:" + iconUrl);
        userinfo.append(" externalname:" + externalName);
        userinfo.append(" usignature:" + signature);
        userinfo.append(" isenter:" + chatConnected);
        userinfo.append(" sex:" + sex);
        userinfo.append(" age:" + age);

        return userinfo.toString();
    }

}
