/*
 * Holds the settings of a chat scene and refreshes them from a JSON string, telling the caller
 * whether any field took a new value.
 */
package app.chat.send;

import org.json.JSONObject;

public class SceneConfig {
    public String name = null;
    /**
     * 会话id
     */
    public String sessionId = null;
    public JSONObject productInfo = null;
    /**
     * Default source; a refresh without a "source" key replaces it with an empty string.
     */
    public String source = "input";
    public int enableEvaluation = 0;
    public int score = 0;
    public int evaluable = 0;
    public int deviceType = 0;

    /**
     * 场景模式
     */
    public int sceneMode = 0;

    /**
     * do update scene config
     *
     * @param data json string
     * @return if something updated
     */
    public boolean updateFromJson(String data) {
        try {
            // A null data throws here and is caught below, so the method returns false.
            if (data.trim().length() == 0) {
                return false;
            }
            boolean isUpdate = false;
            final JSONObject jobj = new JSONObject(data);
            // Each missing integer key resets its field to 0, so a partial JSON can still count as
            // an update.
            int tmp = jobj.has("scenemode") ? jobj.getInt("scenemode") : 0;
            if (tmp != sceneMode) {
                sceneMode = tmp;
                isUpdate = true;
            }
            tmp = jobj.has("enableevaluation") ? jobj.getInt("enableevaluation") : 0;
            if (tmp != enableEvaluation) {
                enableEvaluation = tmp;
                isUpdate = true;
            }
            tmp = jobj.has("score") ? jobj.getInt("score") : 0;
            if (tmp != score) {
                score = tmp;
                isUpdate = true;
            }
            tmp = jobj.has("evaluable") ? jobj.getInt("evaluable") : 0;
            if (tmp != evaluable) {
                evaluable = tmp;
                isUpdate = true;
            }

            final String source = jobj.has("source") ? jobj.getString("source") : "";
            // && binds before ||, so a non-blank source always counts as an update even when
            // unchanged, while a blank one is taken only if it differs, e.g. "" over "input".
            if (source != null && source.trim().length() != 0 || !source.equals(this.source)) {
                this.source = source;
                isUpdate = true;
            }

            tmp = jobj.has("devicetype") ? jobj.getInt("devicetype") : 0;
            if (tmp != deviceType) {
                deviceType = tmp;
                isUpdate = true;
            }

            final String sessionId = jobj.has("sessionid") ? jobj.getString("sessionid") : "";
            // Same test as for source; since sessionId starts null, the first refresh always
            // updates it, even to "".
            if (sessionId != null && sessionId.trim().length() != 0 || !sessionId.equals(this.sessionId)) {
                this.sessionId = sessionId;
                isUpdate = true;
            }
            final String productinfo = jobj.has("productinfo") ? jobj.getString("productinfo") : "";
            // A missing or blank product info keeps the last one.
            if (productinfo != null && productinfo.trim().length() != 0
                    && (productInfo == null || !productinfo.equals(productInfo.toString()))) {
                this.productInfo = new JSONObject(productinfo);
                // Returns early, but all other fields were already compared and set above.
                return true;
            }
            return isUpdate;
        } catch (Exception ex) {
            // Malformed JSON or a non-integer value stops the refresh here; fields set before the
            // failure keep their new values while the result is false.
            ex.printStackTrace();
        }
        return false;
    }
}
