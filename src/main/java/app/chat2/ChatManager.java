/*
 * A process-wide singleton that puts the chat SDK's public calls behind one object: it initializes
 * the SDK, logs a user in, opens chat sessions, builds the default toolbar tools and asks for
 * runtime permissions. initSdk must run first, since login returns 404 unless SessionManager
 * reports initialized and it looks up its cached user under the siteId that initSdk stores.
 * startChat gets or creates a ChatSession per tenantId in the sessions map, makes it
 * currentSession and, unless preloading or running in the background, launches the chat activity.
 * The memory callbacks that initSdk registers read currentSession and set SessionManager's trim
 * flags, and a full login clears the sessions map.
 */
package app.chat2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util.AppUtils;

import app.model.ChatParams;

import app.media.ChatCallback;
import app.media.DefaultIcon;
import app.media.MediaSpec;

import app.chat.SessionManager;

import app.chat3.DebugLog;

import app.chat.util.SdkUtils;
import app.chat.util.GalroRenReceiver;

import app.push.notify.NotificationHelper;

import app.watchdog.Watchdog;

import android.support.v4.app.ActivityCompat;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.video.RecordVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外方法实现类
 */
public class ChatManager implements ChatCallback {

    /**
     * Created lazily by getInstance; the same object then serves every later call, so sessions,
     * currentSession and siteId are state shared by all callers.
     */
    public static ChatManager instance;                 //实例对象
    public ChatActivity chatActivity = null;            //当前聊天窗口activity
    /**
     * Set by startChat to the session it just updated; the trim-memory callback registered in
     * registerMemoryCallbacks reads it and returns early while it is null.
     */
    public ChatSession currentSession = null;           //当前聊天会话
    /**
     * Keyed by tenantId; filled by getSession and startChat, and emptied by login before a full
     * login.
     */
    public Map<String,ChatSession> sessions=new HashMap<>();   //聊天会话Map
    public ChatManager(){    }
    //返回类的一个实例
    public static ChatManager getInstance(){
        // The first call creates the object and later calls return the stored one.
        if (null==instance){
            instance=new ChatManager();
        }
        return instance;
    }

    //设置是否开启debug模式
    public int setDebugMode(boolean debug) {
        // Returns 0 after setting DebugLog.enabled and logging the new state, or 101 if setting
        // the flag throws, in which case nothing is logged.
        try{
            if( debug ){
                DebugLog.enabled = true;
            }else{
                DebugLog.enabled = false;
            }
        }catch( Exception e ){
            e.printStackTrace();
            Objects.requireNonNull(ChatDispatcher.getInstance());
            Objects.requireNonNull(ChatDispatcher.getInstance());
            return 101;
        }
        if( debug ){
            DebugLog.logInfo("开启debug模式");
        }else{
            DebugLog.logInfo("关闭debug模式");
        }
        return 0;
    }
    /**
     * Stored by initSdk; login looks for its cached user under this key, so before initSdk runs no
     * cached entry can match and login takes the full path.
     */
    public String siteId = null;
    public KeyguardManager keyguardManager=null;                  //系统锁屏管理
    public List<MediaSpec> defaultTools = null;                    //默认工具栏列表
    /**
     * Stays -1 until initSdk runs one of its init branches, then holds whatever AppUtils.initSdk
     * returned.
     */
    public int initResult = -1;                                 //SDK初始化结果
    /**
     * 获取默认工具栏列表
     * @param ctx 上下文环境
     * @return 默认工具列表
     */
    public List<MediaSpec> getDefaultTools(Context ctx){
        // Built once and cached, so later calls return the same list and ignore both ctx and any
        // later change to showVideo. A null ctx makes every createTool call return null, so an
        // empty list gets cached. Tools are added in the order picture, camera, evaluate, then
        // optionally video.
        if(null==defaultTools){
            defaultTools = new ArrayList<MediaSpec>();
            MediaSpec tool = createTool(ctx,DefaultIcon.DEFAULT_PICTRUE);
            if( null!=tool )    defaultTools.add(tool);

            tool = createTool(ctx,DefaultIcon.DEFAULT_CAMERA);
            if( null!=tool )    defaultTools.add(tool);

            tool = createTool(ctx,DefaultIcon.DEFAULT_EVALUATE);
            if( null!=tool )    defaultTools.add(tool);
            // The video tool is added only when SessionManager has showVideo set.
            if( SessionManager.getInstance().showVideo ) {
                tool = createTool(ctx,DefaultIcon.DEFAULT_VIDEO);
                if( null!=tool )    defaultTools.add(tool);
            }
        }
        return defaultTools;
    }
    /**
     * 快速入口启动入口
     * @param ctx 上下文环境
     * @param preload 是否静默启动(true:不打开聊天窗口)
     * @param isBackgroundChat 是否启用后台会话逻辑控制处理
     * @param tenantId //技能组id
     * @param settingName //技能组名称
     * @param kfUid //指定客服id
     * @param kfName //指定客服名称
     * @param chatParams 自定义用户参数
     * @param hostclass 聊天窗口预启动的activity class
     * @return 错误码
     */
    public int startChat(Context ctx,boolean preload,boolean isBackgroundChat,String tenantId,String settingName,String kfUid ,String kfName,ChatParams chatParams,Class hostclass){
        // Return codes: 604 when openChatWindow gives null or "initsdkfailed" or when anything
        // throws, 602 for "settingiderror", and 0 otherwise, including preload and background
        // starts that return before any activity is launched.
        try{
            //参数赋值处理
            if( null == chatParams ) chatParams = new ChatParams();
            if(null == hostclass) hostclass = ChatActivity.class; //赋默认值
            // The host activity's class name goes into the params before openChatWindow so that
            // call receives it.
            chatParams.activityClassName = hostclass.getName();
            String resourceid = AppUtils.getInstance().openChatWindow(tenantId,settingName,kfUid,kfName,chatParams);
            if( null == resourceid ){
                Objects.requireNonNull(ChatDispatcher.getInstance());
                Objects.requireNonNull(ChatDispatcher.getInstance());
                return 604;
            }
            if( resourceid.equals("initsdkfailed")){
                Objects.requireNonNull(ChatDispatcher.getInstance());
                Objects.requireNonNull(ChatDispatcher.getInstance());
                return 604;
            }
            if( resourceid.equals("settingiderror")){
                return 602;
            }
            //获取(新创建)会话列表中会话对象
            ChatSession session = getSession(tenantId);
            //会话更新数据
            session.updateFrom(this, resourceid, tenantId, settingName, kfUid, kfName, chatParams);

            // Only reached with a real session: a blank or null tenantId makes getSession return
            // null, so updateFrom throws, the catch returns 604 and currentSession is left
            // unchanged.
            this.currentSession = session; //当前活跃会话实例
            //会话列表中添加/更新会话
            if( null != tenantId && tenantId.trim().length() != 0 ){
                // Same key getSession already used, so the map keeps pointing at this session
                // object.
                sessions.put(tenantId, session);
            }
            //判断是否静默启动聊天窗口
            if(preload)
                return 0;
            //判断是否启用后台会话逻辑控制处理
            if(isBackgroundChat)
                return 0;

            // Only the foreground path gets here; FLAG_ACTIVITY_NEW_TASK lets ctx be a
            // non-Activity context such as the application.
            Intent it = new Intent(ctx, hostclass);//前台启动聊天窗口
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("model", 0);
            // The extra named settingid carries tenantId, which is the key of the sessions map.
            it.putExtra("settingid", tenantId);
            ctx.startActivity(it);//启动聊天窗口
        }catch( Exception e ){
            e.printStackTrace();
            Objects.requireNonNull(ChatDispatcher.getInstance());
            Objects.requireNonNull(ChatDispatcher.getInstance());
            return 604;
        }
        return 0;
    }
    /**
     * 获得session 会话对象
     * @param tenantId 技能组id
     * @return ChatSession实例
     */
    public ChatSession getSession(String tenantId){
        // A null or blank id returns null without touching the map. Otherwise an existing session
        // is reused, or a new one with only tenantId set is created and stored, so repeated calls
        // with one id share one object.
        if (null==tenantId||tenantId.trim().length()==0){
            return null;
        }
        ChatSession session = sessions.get(tenantId);
        //获取(新创建)会话列表中会话对象
        if(null==session){
            session=new ChatSession(this,null,tenantId,null,null,null,null);
            sessions.put(tenantId,session);
        }
        return session;
    }


    /**
     * 返回当前应用进程名称
     * @param ctx 上下文环境
     * @return 获取当前进程的名字一般就是当前应用的包名
     */
    public final String getCurrentProcessName(Context ctx){
        try{
            // Scans the running processes for this pid, and the last match wins. The result is an
            // empty string when the service or list is missing, no entry matches, or the lookup
            // throws, and initSdk treats that empty result as leave to initialize.
            int pid = android.os.Process.myPid();//获取进程号
            String processName = ""; //进程名称
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if( null != manager && manager.getRunningAppProcesses() != null && manager.getRunningAppProcesses().size() != 0){
                for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        processName = process.processName;
                    }
                }
            }else{
                return "";
            }
            return processName;
        }catch( Exception e ){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 创建快速入口-默认工具按钮
     * @param ctx 上下文环境
     * @param code 类型(DefaultIcon中定义的类型)
     * @return 配置好的MediaSpec类型对象
     */
    public final MediaSpec createTool(Context ctx, DefaultIcon code){
        // Returns null for a null ctx or for a code that matches no case. Each case builds a new
        // MediaSpec holding its label from resources, the activity that handles it and its icon.
        if (ctx == null)
            return null;
        MediaSpec tool = null;
        switch( code ){
            case DEFAULT_PICTRUE:
                tool = new MediaSpec();
                tool.type = DefaultIcon.DEFAULT_PICTRUE;
                tool.label = ctx.getResources().getString(R.string.ntalker_menu_image);
                tool.targetClass = ShowAlbumActivity.class;
                tool.iconResId = R.drawable.nt_media_picture1;
                break;
            case DEFAULT_CAMERA:
                tool = new MediaSpec();
                tool.type = DefaultIcon.DEFAULT_CAMERA;
                tool.label = ctx.getResources().getString(R.string.ntalker_menu_camera);
                tool.targetClass = ShowCameraActivity.class;
                tool.iconResId = R.drawable.nt_media_cam1;
                break;
            case DEFAULT_EVALUATE:
                tool = new MediaSpec();
                tool.type = DefaultIcon.DEFAULT_EVALUATE;
                tool.label = ctx.getResources().getString(R.string.ntalker_menu_experience);
                tool.targetClass = ValuationActivity.class;
                tool.iconResId = R.drawable.nt_media_star;
                break;
            case DEFAULT_VIDEO:
                tool = new MediaSpec();
                tool.type = DefaultIcon.DEFAULT_VIDEO;
                tool.label = ctx.getResources().getString(R.string.ntalker_menu_video);
                tool.targetClass = RecordVideoActivity.class;
                tool.iconResId = R.drawable.nt_media_video;
                break;
        }
        return tool;
    }
    /**
     * 检查Android 6.0 系统权限是否同意,未同意则通过Activity回调重新申请
     * @param act Activity上下文环境
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @return 错误码
     */
    public int checkAndRequestPermissions(Activity act,int requestCode, String... permissions) {
        try{
            DebugLog.logInfo("调用6.0权限method");
            // Return codes: 2 when nothing needs asking (all granted, or every name null or
            // blank), 1 once a request is issued or queued, and 0 for a null act or any exception.
            // Null or blank names are skipped rather than treated as denied.
            if(null != act){
                List<String> unauthorizedPermissionsList = new ArrayList<String>();
                for (String permission : permissions) {
                    if (permission != null && permission.trim().length() != 0 ){
                        if (act.checkPermission(permission,
                                android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                            unauthorizedPermissionsList.add(permission);
                        }
                    }
                }
                if(unauthorizedPermissionsList.size() == 0){
                    return 2;//全部已授权
                }
                String[] permissionArr = unauthorizedPermissionsList.toArray(new String[0]);
                // Runtime requests exist only from API 23 (M); below that the request is posted to
                // the main looper, and only for OnRequestPermissionsResultCallback activities.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(act instanceof ActivityCompat.RequestPermissionsRequestCodeValidator){
                        ((ActivityCompat.RequestPermissionsRequestCodeValidator) act).validateRequestPermissionsRequestCode(requestCode);
                    }
                    act.requestPermissions(permissionArr, requestCode);
                }else{
                    if (act instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new ActivityCompat.RequestPermissionsRunnable(permissionArr,
                                act, requestCode));
                    }
                }
                // 1 is returned on older platforms even when act does not implement the callback
                // interface and nothing was posted.
                return 1;
            }else{
                DebugLog.logError("调用6.0权限method失败,参数为空");
            }
        }catch( Exception e ){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * [初始化]仅在主进程(或进程名未知时)执行
     * @param ctx  上下文环境
     * @param siteId  站点id
     * @param appKey 用户appkey
     * @param serverType 服务器类型
     * @param trailType  轨迹类型
     * @return  初始化结果
     */
    public int initSdk(Context ctx,String siteId, String appKey,int serverType,int trailType) {
        // Init runs when the process name is unknown or equals the package name; any other process
        // skips it and returns initResult unchanged, which stays -1 if init never ran.
        if( TextUtils.isEmpty(getCurrentProcessName(ctx)) ){
            //SDK配置初始化+注册内存警报回调
            SdkUtils.initConfig(ctx);
            // Each init run registers a new memory callback and a new receiver, so calling initSdk
            // again in the same process adds another of each.
            registerMemoryCallbacks(ctx);
            GalroRenReceiver galroren = new GalroRenReceiver();
            IntentFilter filter = new IntentFilter();
            // The action is prefixed with the package name, e.g. "com.example.app.galroren.service",
            // so only broadcasts for this app match.
            filter.addAction(ctx.getPackageName()+".galroren.service");
            ctx.registerReceiver(galroren,filter);
            //SDK初始化
            initResult = AppUtils.getInstance().initSdk(ctx,siteId, appKey,0,serverType,trailType);
            // From here on ChatDispatcher receives the SDK's message callbacks; siteId is stored
            // last, after the SDK call.
            AppUtils.getInstance().setMessageListener(ChatDispatcher.getInstance());   //添加监听，监听回调数据和方法
            AppUtils.saveStringPref(ctx, "notificationShowMsg", ctx.getResources().getString(R.string.xn_app_show_title));
            keyguardManager=(KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE) ;
            this.siteId = siteId;
        } else if( ctx.getPackageName().equals(getCurrentProcessName(ctx)) ){
            SdkUtils.initConfig(ctx);
            registerMemoryCallbacks(ctx);
            GalroRenReceiver galroren = new GalroRenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ctx.getPackageName()+".galroren.service");
            ctx.registerReceiver(galroren,filter);
            //SDK初始化
            initResult = AppUtils.getInstance().initSdk(ctx, siteId, appKey,0,serverType,trailType);
            AppUtils.getInstance().setMessageListener(ChatDispatcher.getInstance()); //添加监听，监听回调数据和方法
            AppUtils.saveStringPref(ctx, "notificationShowMsg", ctx.getResources().getString(R.string.xn_app_show_title));
            keyguardManager=(KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE) ;
            this.siteId = siteId;
        }
        return initResult;
    }

    /**
     * 登录用户,必须先调用initSdk才能调用这个方法
     * @param userid     用户唯一标识
     * @param username   用户昵称
     * @param level  用户等级
     * @return 错误码(2:与缓存中的登录信息一致,未重新登录)
     */
    public int login(String userid, String username, int level){
        //提前取uidInfo缓存中uid信息
        Context ctx = SessionManager.getInstance().context;
        // code stays 0 until either the cache match sets 2 or the full login path reassigns it.
        int code = 0;
        if(ctx!=null){
            SharedPreferences sharedPref = ctx.getSharedPreferences(
                    "xnuidinfo", Context.MODE_PRIVATE);
            // The cache is a JSON object mapping a siteId to "userid@@username@@level", e.g.
            // {"s1":"u1@@Tom@@3"}; with siteId "s1", login("u1","Tom",3) matches and returns 2
            // without clearing sessions or logging in again.
            String uidinfo = null==sharedPref?"":sharedPref.getString("uidinfo","");
            DebugLog.logInfoDetail("uidinfo================"+uidinfo);
            // A null or blank userid, or a null ctx, skips the cache check and goes straight to
            // the full login.
            if (userid!=null&&userid.trim().length()!=0) {
                try {
                    if(uidinfo!=null&&uidinfo.trim().length()!=0){
                        JSONObject uidObj = new JSONObject(uidinfo);
                        Iterator<String> iter = uidObj.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if(key!=null&&key.equals(this.siteId)){
                                String value = uidObj.getString(key);//userid@@username@@level
                                if (!TextUtils.isEmpty(value)) {
                                    String[] uidinfos = value.split("@@");            //分割字符串，判断拿到的缓存的时候是否和进来的参数一致，一致则跳过登录接口
                                    // Only a value with exactly three parts is compared. The level
                                    // is compared as text, so level 3 matches the cached "3", and
                                    // a null username never matches.
                                    if (uidinfos.length==3) {
                                        String cachedUserId = value.split("@@")[0];
                                        String cachedUsername = value.split("@@")[1];
                                        String cachedLevel = value.split("@@")[2];
                                        if (username != null&&cachedUserId!=null&&cachedUsername!=null&&cachedUserId.equals(userid)
                                                &&username.equals(cachedUsername)&&cachedLevel.equals(level+"")) {
                                            code = 2;
                                            return code;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the method then falls through to the
                    // full login.
                    e.printStackTrace();
                }
            }
        }
        //清空所有会话列表
        sessions.clear();
        //取消通知
        NotificationHelper.cancelNotification();
        // Everything from here runs only when the cache did not match. Sessions are cleared and
        // the notification is cancelled before the initialized check, so they are dropped even if
        // login then fails.
        app.chat.ChatManager chat = AppUtils.getInstance();
        // 404 is the default result; it is kept when the SDK is not initialized, and also when an
        // exception is thrown before code is reassigned.
        code = 404;
        try{
            // 如SDK初始化成功，则initialized应为true
            DebugLog.logInfoDetail("调用login方法   传入参数   userid :"+userid+" username: "+username+" userlevel: "+level);
            if ( !SessionManager.getInstance().initialized ) {
                //将未初始化错误回调出去
                if(null != chat.listener) chat.listener.onCode(404);//通知sdk未初始化
                DebugLog.logWarning("调用login方法  失败: 未初始化");
            } else {
                //SDK清理上一uid login缓存信息
                DebugLog.logInfoDetail("调用login方法  清理上一uid会话资源");
                // The previous account's sessions are cleared before the new login, so nothing
                // from the old uid carries over.
                chat.clearAllSessions(true);
                //执行登录帐号操作
                int result = SessionManager.getInstance().login(userid, username, level, chat.listener, "");
                // A non-zero result from SessionManager.login is returned as is.
                if ( result != 0 ){
                    //将参数错误回调出去
                    code = result;
                    DebugLog.logWarning("调用login方法  失败: 传入参数错误");
                } else {
                    //SDK内部登录账号操作
                    Watchdog.getInstance().start();
                    DebugLog.logInfoDetail("调用login方法  成功: 发送登录账号轨迹");
                    // On success the method returns reportAction's code. If reportAction throws,
                    // code is still 404, autoSave is not set, and the catch reports 404 to the
                    // listener.
                    code = chat.reportAction("登录账号" + SessionManager.getInstance().suid);//Report 登陆账号轨迹
                    SessionManager.getInstance().autoSave = true;
                }
            }
        }catch( Exception e ){
            e.printStackTrace();
            //将未初始化错误回调出去
            if(null != chat.listener)chat.listener.onCode(404);//通知sdk未初始化
        }
        return code;
    }

    //注册内存回调
    public int registerMemoryCallbacks(Context ctx){

        // A null ctx returns 0 without registering anything. The callback is registered on the
        // application context, so it is tied to the application rather than to the caller.
        if ( null==ctx )
            return 0;

        try{
            ctx.getApplicationContext().registerComponentCallbacks( new ComponentCallbacks2(){
                @Override
                public void onConfigurationChanged(Configuration configuration) {

                }
                //内存紧张时触发将销毁所有会话
                @Override
                public void onLowMemory() {
                    // 销毁所有会话
                    DebugLog.logInfoDetail("销毁所有会话 onLowMemory");
                    // Low memory destroys every session through AppUtils and marks memory as
                    // trimmed, whatever currentSession is.
                    AppUtils.getInstance().destroyAllSessions();
                    SessionManager.getInstance().memoryTrimmed = true;
                }
                //应用内存减少
                @Override
                public void onTrimMemory(int level) {
                    // The level argument is not consulted, so a trim callback of any level counts.
                    if( null == currentSession ) return;
                    // trimCount counts trim callbacks for the current session, e.g. with
                    // hasHistory true the first trim gives count 1 and sets nothing, the second
                    // gives 2 and sets the flags.
                    currentSession.trimCount++;
                    DebugLog.logInfoDetail(new StringBuilder().append("销毁所有会话 onTrimMemory").append(currentSession.hasHistory).append(",trimCount=").append(currentSession.trimCount).toString());
                    if( !currentSession.hasHistory || currentSession.trimCount > 1 ){
                        // Records when the trim happened together with the flag, both on
                        // SessionManager.
                        SessionManager.getInstance().memoryTrimTime = System.currentTimeMillis();
                        SessionManager.getInstance().memoryTrimmed = true;
                    }
                }
            });
        }catch( Exception e ){
            e.printStackTrace();
        }
        return 0;
    }
}
