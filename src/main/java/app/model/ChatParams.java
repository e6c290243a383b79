/*
 * Holds one chat window's options as plain public fields. goodsInfo starts as an empty GoodsApi,
 * so a new instance has one, while evaluate starts null.
 */
package app.model;

/**
 * Options of one chat window, given to openChatWindow and saved with the session.
 */
public class ChatParams {
    public String navBarText;
    public String customerContent;
    public String erpParam;
    public String headUrl;
    public String headLocalDir;
    public String activityClassName;
    public int clickUrlToShowType;
    public GoodsApi goodsInfo = new GoodsApi();
    public EvaluateSetting evaluate;
    public String keyword;
    public String iconName;
    public String iconPath;
    public int callbackType;
}
