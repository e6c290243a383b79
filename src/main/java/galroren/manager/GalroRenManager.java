/*
 * Keeps the push login identity (siteId, userId, clientId) in static fields backed by preference
 * keys, and starts, registers, stops and clears push work according to the device's PushPlatform.
 * loginGalroRen saves or restores the identity and sends the start broadcast.
 * startGalroRenInReceiver checks user rights and then calls loginGalroRenServer before
 * registerGalroRenServer. Each entry point resolves deviceType once through AppUtils.getPushType
 * and reuses it afterwards. The NONE platform is handled here directly with JobWakeService,
 * PushService and ImClient. Notification clicks reopen an activity with the same extras, and
 * unread-count changes reach appAliveListener through reflection.
 */
package galroren.manager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.chat3.DebugLog;

import app.push.callback.HuaweiBadgeCallback;
import app.push.callback.HuaweiLoginCallback;
import app.push.notify.NotificationHelper;
import app.push.platform.PushPlatform;
import app.push.service.ImClient;
import app.push.service.JobWakeService;
import app.push.service.PushService;

import app.util.AppUtils;

import generated.outline.string.util.StringBuilderUtil;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galroren.siteconfig.SiteConfigStore;

/**
 * @Describe XPush的登录、注册、停止与通知处理入口
 */

public class GalroRenManager {
    /**
     * Cached push platform, filled lazily by whichever method runs first and never reset in this
     * class, so the platform is decided once per process.
     */
    public static PushPlatform deviceType;

    /**
     * Identity shared by every method here; each method that needs it refills it from the
     * xiaonengsiteid, xiaonenguserid and xiaonengclientid preferences whenever one of them is
     * null.
     */
    public static String userId;
    public static String siteId;
    public static String serverHost;
    public static String serverKey;
    public static String clientId;
    public static Context appContext;
    /**
     * Set only by onNotificationClick, and only when the click names an explicit target class.
     */
    public static String clickSettingId;
    /**
     * Any object exposing a public onNotifyUnreadMessage method; while it is null,
     * notifyUnreadMessage drops every update.
     */
    public static Object appAliveListener;
    /**
     * Overwritten by every notifyUnreadMessage call with whichever overload was found last.
     */
    public static Method unreadMessageMethod;

    public static boolean initialized = false;

    /**
     * ** 与api关联的部分 ***
     * **/
    /**
     * loginGalroren
     * 与api交互逻辑，必要时先停止推送，然后保存或从本地读取siteId,userId,clientId，最后发送广播启动推送服务
     * ==参数==
     * @param context
     * @param siteId
     * @param userId
     * @param clientId
     */
    public static void loginGalroRen(Context context, String siteId,
                                 String userId, String clientId)
    {
        try
        {
            appContext = context;
            DebugLog.logInfoDetail("GalroRen", "loginGalroRen1");
            // Switching to a different user stops the running push before the new identity is
            // stored, so the comparison must read the old static userId before it is overwritten.
            // Example: stored "u1", call with "u2" stops first; a repeat of "u1" or a null userId
            // does not.
            if(userId != null && GalroRenManager.userId != null &&
                    !userId.equals(GalroRenManager.userId))
            {
                stopGalroRen(context);
            }

            // One missing argument makes all three come from preferences, with each given argument
            // passed as that read's default; nothing is saved on this path, so a partial set never
            // replaces the stored identity.
            if(siteId == null || userId == null || clientId == null)
            {
                GalroRenManager.siteId = AppUtils.getPrefString(context, "xiaonengsiteid", siteId);
                GalroRenManager.userId = AppUtils.getPrefString(context, "xiaonenguserid", userId);
                GalroRenManager.clientId = AppUtils.getPrefString(context, "xiaonengclientid", clientId);
            }
            else
            {
                // A complete set replaces both the static copy and the stored copy, so later
                // refills from preferences see this identity.
                GalroRenManager.siteId = siteId;
                GalroRenManager.userId = userId;
                GalroRenManager.clientId = clientId;
                AppUtils.saveStringPref(context, "xiaonengsiteid", siteId);
                AppUtils.saveStringPref(context, "xiaonenguserid", userId);
                AppUtils.saveStringPref(context, "xiaonengclientid", clientId);
            }

            //开启service，完成xpush的登录
            Context applicationContext = context.getApplicationContext();
            // Only a broadcast is sent here; the actual login happens wherever that broadcast is
            // received.
            startGalroRenService(applicationContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loginGalroRenServer
     * 与APi 接口开放的刷新方法。
     * 会读取siteId,userId,clientId
     * ==参数==
     * @param context
     */
    public static void loginGalroRenServer(Context context) {
        try {
            // All three fields are reassigned together, so a field that was already set is also
            // replaced by its stored value, or by null if nothing is stored.
            if (siteId == null || userId == null || clientId == null) {
                siteId = AppUtils.getPrefString(context,"xiaonengsiteid", null);
                userId = AppUtils.getPrefString(context,"xiaonenguserid", null);
                clientId = AppUtils.getPrefString(context,"xiaonengclientid", null);
            }
            DebugLog.logInfoDetail("GalroRen", "loginGalroRenServer 1");
            //如果三个其中一个为空，不进行链接
            if (siteId == null || userId == null || clientId == null) {
                return;
            }
            DebugLog.logInfoDetail("GalroRen", "loginGalroRenServer 3");

            if (deviceType == null) {
                deviceType = AppUtils.getPushType(context);
            }

            DebugLog.logInfoDetail("GalroRen", "loginGalroRenServer devicetype", "0:"+deviceType.code);
            //只有华为读取配置信息后进行登录
            if (deviceType == PushPlatform.HUAWEI) {
                context = context.getApplicationContext();
                SiteConfigStore.fetchSiteConfig(context, siteId,
                        new HuaweiLoginCallback(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registerGalroRenServer
     * 进行App应用级别的推送服务注册
     * ==参数==
     * @param context
     */
    public static void registerGalroRenServer(Context context) {
        try {
            DebugLog.logInfoDetail("GalroRen", "registerGalroRenServer 1");
            // Unlike loginGalroRenServer, there is no check after this refill, so registration
            // goes ahead even when the identity is still incomplete.
            if (siteId == null || userId == null || clientId == null) {
                siteId = AppUtils.getPrefString(context, "xiaonengsiteid", null);
                userId = AppUtils.getPrefString(context, "xiaonenguserid", null);
                clientId = AppUtils.getPrefString(context, "xiaonengclientid", null);
            }
            if (deviceType == null) {
                deviceType = AppUtils.getPushType(context);
            }
            DebugLog.logInfoDetail("GalroRen", "registerGalroRenServer devicetype", "1:"+deviceType.code);
            // NONE starts the built-in push path, HUAWEI delegates to AppUtils.registerHuaweiPush,
            // and every other platform does nothing.
            switch (deviceType) {
                case NONE:
                	try
		            {
		                // From Android 8.0 a background app may not start a service directly, so
		                // the work goes through a scheduled JobWakeService job; older versions
		                // start PushService instead.
		                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  //8.0以上
		                {
		                    JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		                    ComponentName component = new ComponentName(context.getApplicationContext(), JobWakeService.class);
		                    JobInfo jobinfo;
		                    // Job id 8199 must match the id that stopGalroRen cancels; scheduling
		                    // again with the same id replaces any pending job.
		                    JobInfo.Builder builder = new JobInfo.Builder(8199, component);
		                    // Equal minimum latency and deadline of 5000 ms make the job run about
		                    // five seconds after scheduling on any network; it is not persisted,
		                    // so it does not survive a reboot.
		                    builder.setPersisted(false)
			                     .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
			                     .setMinimumLatency(5 * 1000)//延迟5秒
			                     .setOverrideDeadline(5 * 1000)
			                     .build();
			                jobinfo = builder.build();
		                    if(jobScheduler!=null) {
		                    	jobScheduler.schedule(jobinfo);
		                    }
		                }
		                //8.0以下
		                else
		                {
		                    Intent intent = new Intent(context, PushService.class);
		                    intent.setPackage(context.getPackageName());
		                    context.startService(intent);
		                }
		            }
		            catch(Exception error)
		            {
		                // A failed schedule or start ends registration silently; nothing is
		                // retried.
		                return;
		            }
                    break;
                case HUAWEI:
                	AppUtils.registerHuaweiPush(context);
                    break;
                default:
                        break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * onNotificationClick
     * 点击通知栏的方法
     * ==参数==
     * @param context
     * @param intent
     */
    public static void onNotificationClick(Context context, Intent intent) {
        try {
        	DebugLog.logInfoDetail("点击通知栏 setNotifyUI");
            String settingid = intent.getStringExtra("extraId");
            String name = intent.getStringExtra("extraName");
            String username = intent.getStringExtra("extraUname");
            String message = intent.getStringExtra("extraMsg");
            int unreadCount = intent.getIntExtra("extraNum", 0);
            String ns = intent.getStringExtra("extraNums");
            long messageTime = intent.getLongExtra("extraMsgTime", 0);
            String className = intent.getStringExtra("onClickClass"); // 完整类名

            DebugLog.logInfoDetail("点击通知栏 setNotifyUI2");
            // Without a target class, or with the literal string "null", the app's own launch
            // activity is opened instead, and extraId is not forwarded.
            if ((className == null) || ("null".equals(className)))
            {
                DebugLog.logInfoDetail("点击通知栏 setNotifyUI31");
                PackageManager packageManager = context.getPackageManager();
                // If the package has no launch activity this is null, the next call throws, and
                // the click ends in the catch below.
                Intent intentMainActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());
                // The context passed in need not be an Activity, and starting an activity from
                // such a context requires FLAG_ACTIVITY_NEW_TASK.
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The action is the same string as the start broadcast in startGalroRenService.
                intentMainActivity.setAction(context.getPackageName() + ".galroren.service");
                intentMainActivity.putExtra("extraName", name);
                intentMainActivity.putExtra("extraUname", username);
                intentMainActivity.putExtra("extraMsg", message);
                intentMainActivity.putExtra("extraNum", unreadCount);
                intentMainActivity.putExtra("extraNums", ns);

                context.startActivity(intentMainActivity);
            } else {
            	DebugLog.logInfoDetail("点击通知栏 setNotifyUI32 onClickClass=" + className + ",settingid=" + settingid);
                clickSettingId = settingid;

                // The full class name is resolved at runtime; an unknown name throws
                // ClassNotFoundException, which is only logged below.
                Intent intentMainActivity = new Intent(context, Class.forName(className));
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intentMainActivity.setAction(context.getPackageName() + ".galroren.service");
                intentMainActivity.putExtra("extraId", settingid);
                intentMainActivity.putExtra("extraName", name);
                intentMainActivity.putExtra("extraUname", username);
                intentMainActivity.putExtra("extraMsg", message);
                intentMainActivity.putExtra("extraNum", unreadCount);
                intentMainActivity.putExtra("extraNums", ns);
                context.startActivity(intentMainActivity);
            }

        } catch (Exception e) {
        	DebugLog.logInfoDetail(StringBuilderUtil.newBuilder("Exception setNotifyUI ").append(e.toString()).toString());
        }
    }

    /**
     * stopGalroRen
     * 停止推送服务
     * ==参数==
     * @param context
     */
    public static void stopGalroRen(Context context) {
        try {

            if (deviceType == null) {
                deviceType = AppUtils.getPushType(context);
            }
            DebugLog.logInfoDetail("stopGalroRen devicetype", "2:"+deviceType.code);
            // Only NONE needs stopping here. It mirrors registerGalroRenServer's version split, so
            // the job or the service that was started is the one undone, after ImClient.destroy.
            // Other platforms do nothing.
            switch (deviceType) {
                case NONE:
                    try
		            {
		                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		                {
		                	 ImClient.destroy();
		                    JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		                    if(jobScheduler!=null) {
		                    	jobScheduler.cancel(8199);
		                    }
		                }
		                else
		                {
		                	 ImClient.destroy();
		                    Intent intent = new Intent(context, PushService.class);
		                    intent.setPackage(context.getPackageName());
		                    context.stopService(intent);
		                }
		            }
		            catch(Exception error)
		            {
		                // 停止失败时忽略
		            }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void startGalroRenService(Context context) {
        try {
            // The broadcast carries GalroRenAction=start under the action
            // "<package>.galroren.service"; a failure to send is only logged.
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".galroren.service");
            intent.putExtra("GalroRenAction", "start");
            context.sendBroadcast(intent);
        } catch (Exception e) {
        	DebugLog.logInfoDetail("Exception sendBroadCastToStartGalroRen ", e.toString());
        }
    }

    /**
     * clearUnreadCount
     * 清零，掉起sdk的对应方法
     * @param context
     * @param settingid
     */
    public static void clearUnreadCount(Context context, String settingid) {
        try {
	    	DebugLog.logInfoDetail("清零返回  1");
            if (deviceType == null) {
                deviceType = AppUtils.getPushType(context);
            }
            DebugLog.logInfoDetail("clearSettingUnReadMsgCount devicetype", "3:"+deviceType.code);
            // NONE clears locally: it cancels the notification, reports a zero count to the app
            // listener and tells ImClient. HUAWEI reads the site configuration into
            // HuaweiBadgeCallback, and XIAOMI passes settingid to AppUtils.registerXiaomiPush.
            switch (deviceType) {
                case NONE:
                    NotificationHelper.cancelNotification();
                    // Zero unread, a zero time and null texts tell the app listener that this
                    // setting's count was cleared.
                    GalroRenManager.notifyUnreadMessage(
                            settingid, null, null, null, 0, 0, null);
                    ImClient.clearUnreadCount(context, settingid);
                    break;
                case HUAWEI:
                    // Uses the static siteId as it stands, which is null if no login or refill has
                    // run in this process.
                    SiteConfigStore.fetchSiteConfig(context, siteId,
                            new HuaweiBadgeCallback(settingid));
                    break;
                case XIAOMI:
                    AppUtils.registerXiaomiPush(context, settingid);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGalroRenInReceiver(Context context) {
        try {
        	DebugLog.logInfoDetail("GalroRen", "startXPushInReceiver001");

        	// 检查失败时仍继续启动
        	boolean flag = true;
        	// The flag starts true so that an exception in the rights check still lets startup
        	// continue; only an explicit false stops it.
        	try
        	{
	        	flag = AppUtils.checkUserRight(context);
        	}
        	catch(Exception error)
        	{
        		error.printStackTrace();
        	}
        	
        	if(flag == false)
        	{
        		return;	
        	}
        	
            DebugLog.logInfoDetail("GalroRen", "startXPushInReceiver1");
            //进行初始化
            loginGalroRenServer(context);
            DebugLog.logInfoDetail("GalroRen", "startXPushInReceiver2");
            //进行注册服务
            registerGalroRenServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void roomDisconnect(Context context, String roomid) {
        // Nothing is sent without a live ImClient.client. The request looks like
        // {"method":"roomDisconnect","params":["c1","u1"]} for clientId "c1" and userId "u1";
        // siteId is not refilled because it is not sent.
        if (ImClient.client != null) {
            if (userId == null || clientId == null) {
                userId = AppUtils.getPrefString(context, "xiaonenguserid", null);
                clientId = AppUtils.getPrefString(context, "xiaonengclientid", null);
            }
            JSONObject request = new JSONObject();
            try {
            	request.put("method", "roomDisconnect");
            	JSONArray paramsArray = new JSONArray();
            	paramsArray.put(clientId);
            	paramsArray.put(userId);
            	request.put("params", paramsArray);
           } catch (JSONException e) {
                e.printStackTrace();
           }
           String sendMsg = request.toString();
           ImClient.client.sendMessage(sendMsg);
        }
    }
    
 /**
  * Calls the listener's seven-argument onNotifyUnreadMessage, which takes ns. If looking it up or
  * invoking it throws, the six-argument overload without ns is tried instead; a failure there
  * reaches the outer catch and is logged.
  */
 public static void notifyUnreadMessage(String destid, String name,
                                    String username, String message, int unreadCount, long messageTime,
                                    String ns) { 
        try {
        	DebugLog.logInfoDetail("收到刷新 2 appAliveListener="+appAliveListener);
            if (appAliveListener == null) {
                return;
            }
            DebugLog.logInfoDetail("收到刷新 3 appAliveListener="+appAliveListener);

            try
            {
                // getMethod finds only public methods, including inherited ones, and the lookup is
                // repeated on every call.
                unreadMessageMethod = appAliveListener.getClass().getMethod("onNotifyUnreadMessage",
                        String.class, String.class, String.class, String.class, int.class, long.class,
                        String.class);
                if (unreadMessageMethod == null) {
                    return;
                }
                DebugLog.logInfoDetail("收到刷新 4");

                unreadMessageMethod.setAccessible(true);
                unreadMessageMethod.invoke(appAliveListener,
                        destid, name, username, message, unreadCount, messageTime, ns);
            }
            catch (Exception e) {
                // 回退到不带ns参数的方法
                unreadMessageMethod = appAliveListener.getClass().getMethod("onNotifyUnreadMessage",
                        String.class, String.class, String.class, String.class, int.class, long.class);
  
                if (unreadMessageMethod == null) {
                    return;
                }
                DebugLog.logInfoDetail("收到刷新 5"+unreadCount);
                unreadMessageMethod.setAccessible(true);
                unreadMessageMethod.invoke(appAliveListener,
                        destid, name, username, message, unreadCount, messageTime);
            }
        } catch (Exception e) {
        	DebugLog.logInfoDetail(StringBuilderUtil.newBuilder("Exception xnimpush 反射未读 remoteNotifyUnReadMessage ").append(e.toString()).toString());
        }
    }
}
