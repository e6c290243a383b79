package app.model;

//聊天会话消息
public class NoticeInfo {

    //消息类型
    public int type;

    //消息标题
    public String title;

    //消息时间
    public String time;

    //是否已读
    public boolean read;

    //粘顶
    public boolean sticky;
}
