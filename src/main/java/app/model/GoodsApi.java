/*
 * Holds the state of a goods request, such as paging, sort, keyword and order details, and builds
 * the goods-info query URL from session settings and the server address saved in shared
 * preferences.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.SessionManager;
import app.chat3.DebugLog;
import app.chat3.XmlUtils;

/**
 * Goods API请求实体
 */
public class GoodsApi {

    public String  url      = null;

    public boolean loading  = false;

    public boolean finished = false;


    public int     sortType;
    public String  keyword;
    public int     pageSize;
    public int     total    = 0;


    public String  title;
    public String  orderNo;
    public String  content;
    public String  remark;
    public String  coverUrl;
    public String  payUrl;
    public String  startTime;
    public String  endTime;
    public int     errorCode;



    /***
     *  构建商品信息API地址
     *
     * @param sellerId          商家id
     * @param itemId            商品id
     * @param itemParam         商品属性
     * @return String
     */
    public static String buildGoodsInfoUrl(String sellerId, String itemId, String itemParam) {

        // Returns null for a null or blank sellerId. A null itemParam throws at trim() and is
        // caught below, so that also returns null.
        try {
            if (sellerId == null || sellerId.trim().length() == 0)
                return null;

            if (itemParam.trim().length() == 0) {
                itemParam = "";
            }

            StringBuilder url = new StringBuilder();

            String serverUrl = "";
            Context context = SessionManager.getInstance().context;
            String spname = SessionManager.getInstance().getConfigMap().get("xn_spname");
            // The preferences file name comes from the "xn_spname" config entry. Without a context
            // or a saved "manageserver" value, serverUrl stays "" and the result starts at
            // "/goodsinfo/api.php".
            SharedPreferences sp = (context==null?null:(context.getSharedPreferences(spname, Context.MODE_PRIVATE)));
            if (sp != null) {
                serverUrl = sp.getString("manageserver", "");
            }

            url.append(serverUrl);
            url.append("/goodsinfo/api.php");
            url.append("?siteid=");
            url.append(SessionManager.getInstance().siteId);
            url.append("&itemid=");
            url.append(itemId);
            url.append("&itemparam=");
            url.append(itemParam);
            url.append("&sellerid=");
            url.append(XmlUtils.extractIdPrefix(sellerId));
            url.append("&user_id=");
            url.append(SessionManager.getInstance().shortUid);
            url.append("&type=json");

            DebugLog.logInfo("商品消息    url&params = " + url.toString());
            return url.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
