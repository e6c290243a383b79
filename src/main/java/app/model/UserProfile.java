/*
 * Extends the base profile with a level and converts server JSON into profiles. fromJson builds a
 * fresh profile in which missing numeric keys stay negative. update() copies only the non-blank or
 * non-negative fields of a parsed profile onto an existing one and reports whether anything
 * changed. Both methods derive a local avatar path from the last segment of the icon URL.
 */
package app.model;

import org.json.JSONObject;

import app.chat.SessionManager;

//聊天用户信息
public class UserProfile extends BaseUser {


    //用户级别
    public int level              = 0;


    public UserProfile() {
    }

    /**
     *  create UserProfile from json string
     * @param jsonString
     * @return
     */
    public static UserProfile fromJson(String jsonString) {

        // Returns null for null, blank or unparsable input, or when a present key has the wrong
        // type. Absent keys keep their defaults, but sex, age, hasConnTchat and level become -1,
        // which update() skips.
        try {
            if (jsonString == null || jsonString.trim().length() == 0)
                return null;

            JSONObject json = new JSONObject(jsonString);

            UserProfile info = new UserProfile();
            // The -1 markers let update() tell a value the JSON left out from a real 0. status is
            // already -1 from the base class.
            info.sex = info.age = info.chatConnected = info.level = -1;
            if (json.has("userid")) {
                info.userId = json.getString("userid");
                boolean fromMyself = SessionManager.getInstance().uid.equals(info.userId);
            }
            if (json.has("username")) {
                info.userName = json.getString("username");
            }
            if (json.has("usericon")) {
                info.iconUrl = json.getString("usericon");
                String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                String faceName = info.iconUrl.substring(info.iconUrl.lastIndexOf("/") + 1);
                // Plain concatenation adds no separator, so xn_pic_dir must end with one. A
                // missing xn_pic_dir gives a path starting "null".
                info.avatarPath = picDir + faceName;
            }
            if (json.has("signature")) {
                info.signature = json.getString("signature");
            }
            if (json.has("sex")) {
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
            if (json.has("level")) {
                info.level =  json.getInt("level");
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
    public static boolean update(UserProfile org, UserProfile update) {

        try {
            // Returns false when update is null. A null org throws below and also ends in false
            // through the catch.
            if (update == null)
                return false;

            // An update with no userId may be applied to any profile. A different userId changes
            // nothing.
            if (update.userId != null && ! update.userId.equals(org.userId))
                return false;

            boolean refresh = false;
            // Null or blank strings in update never overwrite existing values.
            if (update.userName != null && update.userName.trim().length() != 0
                    && ! update.userName.equals(org.userName)) {
                org.userName = update.userName;
                refresh = true;
            }

            if (update.iconUrl != null && update.iconUrl.trim().length() != 0
                    && ! update.iconUrl.equals(org.iconUrl)) {
                org.iconUrl = update.iconUrl;
                String picDir = SessionManager.getInstance().getConfigMap().get("xn_pic_dir");
                String faceName = org.iconUrl.substring(org.iconUrl.lastIndexOf("/") + 1);
                // The avatar path is rebuilt only when the icon URL itself changes.
                org.avatarPath = picDir + faceName;
                refresh = true;
            }

            if (update.signature != null && update.signature.trim().length() != 0
                    && ! update.signature.equals(org.signature)) {
                org.signature = update.signature;
                refresh = true;
            }

            // Only 0 or 1 is copied for sex. The -1 from fromJson, and any other value, leaves org
            // unchanged.
            if (org.sex != update.sex
                    && update.sex >= 0 && update.sex <= 1) {
                org.sex = update.sex;
                refresh = true;
            }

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

            if (org.status != update.status
                    && update.status >= 0) {
                org.status = update.status;
                refresh = true;
            }


            if (org.level != update.level
                    && update.level >= 0) {
                org.level = update.level;
                refresh = true;
            }

            // True when at least one field changed, so a caller can skip a redraw when it is
            // false.
            return refresh;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public String toString() {

        // A one-line summary for logs that lists each field with a short label, starting with a
        // space.
        StringBuilder userinfo = new StringBuilder("");

        userinfo.append(" uid:" + userId);
        userinfo.append(" status:" + status);
        userinfo.append(" uname:" + userName);
        userinfo.append(" usericon:" + iconUrl);
        userinfo.append(" usignature:" + signature);
        userinfo.append(" isenter:" + chatConnected);
        userinfo.append(" level:" + level);
        userinfo.append(" sex:" + sex);
        userinfo.append(" age:" + age);

        return userinfo.toString();
    }

}
