/*
 * Public profile fields shared by chat users. Text fields start null, status starts at -1 and the
 * other numbers start at 0.
 */
package app.model;

//聊天用户基础信息
public abstract class BaseUser {

    //用户ID
    public String userId         = null;

    //用户名
    public String userName       = null;

    //头像URL
    public String iconUrl        = null;

    //头像本地缓存路径
    public String avatarPath     = null;

    //个性签名
    public String signature      = null;


    //用户状态
    public int status            = -1;

    //用户年龄
    public int age               = 0;

    //用户性别
    public int sex                = 0;

    //用户聊天服务器连接状态
    public int chatConnected      = 0;

    public BaseUser() {
    }
}
