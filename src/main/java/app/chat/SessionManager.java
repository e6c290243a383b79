/*
 * Holds the shared chat session state in public fields of one lazily created instance: site and
 * user identity, validation flags, config values and per-site ServerInfo entries. init must run
 * first: it checks siteId and appKey, records platform and server type, and gathers device ids and
 * network type. login then validates the user, saves or restores it in SharedPreferences, builds
 * the full uid, opens the per-user database and saves a basic-info record. Server addresses come
 * from an override or the config map. cacheFlashServer turns a flash-server XML reply into a
 * ServerInfo through parseConfig, persists it and caches it per site with a fifteen-minute expiry.
 * Failures come back as int codes and through errorListener.onCode.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.chat.message.ChatMessage;
import app.chat3.DebugLog;
import app.chat3.IdUtils;
import app.chat3.XmlUtils;
import app.db.DatabaseManager;
import app.db.DbHelper;
import app.model.ApiCallback;
import app.store.MessageStore;
import app.util.AppUtils;
import base.net.ServerConfig;
import galroren.manager.GalroRenManager;
import galroren.siteconfig.SiteConfigStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话管理器
 */
public class SessionManager {
	
	/**
	 * Shared instance returned by getInstance; being public, it can also be assigned directly.
	 */
	public static SessionManager instance;
	
	/**
	 * 每个siteId对应1个ServerInfo
	 */
	public Map<String,ServerInfo> sessions = new HashMap<String,ServerInfo>();
	
	/**
	 * Receives the numeric codes 201, 202, 401 and 403. login replaces it on every call, so codes
	 * raised earlier by init reach only a listener assigned beforehand.
	 */
	public ApiCallback errorListener;
	
	public boolean initialized = false;
	
	/**
	 * Set by init. It is the fallback key in getCachedSession, the key of the stored uid record
	 * and the head of the uid built at login.
	 */
	public String siteId = null;
	
	public String appKey = null;
	
	public String deviceId = null;
	
	public String clientId =null;
	
	/**
	 * Full id built by buildUid as siteId + "_ISME9754_" + user or client id, at most 60
	 * characters. It also names the database file opened by initDatabase.
	 */
	public String uid = null;
	
	/**
	 * The caller's uid without the head, or empty when login fell back to the client id; set only
	 * on platform 0.
	 */
	public String shortUid = null;
	
	/**
	 * uid with the "_ISME9754_" head stripped by login; for a client-id user this is the client
	 * id.
	 */
	public String suid = null;
	
	public String uname = null;
	
	/**
	 * Kept within 0..5 by clampLevel.
	 */
	public int userLevel = 0;
	
	public int networkType = 0;
	
	public String sdkVersion = null;
	
	public String extra = null;
	
	/**
	 * When non-blank, this replaces the configured flash-server base. It is used as is with
	 * func/getflashserver.php appended, so the value needs its own trailing slash.
	 */
	public String serverUrlOverride = null;
	
	/**
	 * "0" for a user level of 0 or below, "1" for level 1 and above; set by login.
	 */
	public String sessionType = null;
	
	public boolean autoSave = true;
	
	/**
	 * login replaces this on platform 0, and only when a non-empty trace id is passed.
	 */
	public String traceId="0";
	
	public boolean pending = false;
	
	public long serverTimeOffset = 0;
	
	public boolean memoryTrimmed = false;
	
	public long memoryTrimTime = 0;
	
	public long visitStartTime = 0;
	
	public boolean firstRun=false;
	
	public DbHelper dbHelper = null;
	
	/**
	 * Recreated by initDatabase. login writes the basic-info record through it, so it must exist
	 * by then.
	 */
	public MessageStore messageDao = null;
	
	public Context context = null;
	
	public Map<String,ChatMessage> uploadCache = new HashMap<String,ChatMessage>();
	
	public String platformInfo = "";
	
	/**
	 * 最近一次请求得到的ServerInfo
	 */
	public ServerInfo currentSession = null;
	
	/**
	 * init resets the site and appkey flags, and login resets the uid, session and level flags;
	 * each check that fails clears its flag.
	 */
	public boolean siteIdValid = true;
	
	public boolean appKeyValid = true;
	
	public boolean uidValid = true;
	
	public boolean sessionValid = true;
	
	public boolean levelValid = true;
	
	public String lastUname = "";
	
	public String logFlag = "0";
	
	/**
	 * 平台类型 0：AndroidSDK 1：AndroidAPP
	 */
	public int platform=0;
	
	/**
	 * 0：online 1：rd 2：test
	 */
	public int serverType = 0;
	
	/**
	 * Filled lazily from AppUtils.getConfigMap by getConfigMap; an empty map counts as not loaded.
	 */
	public Map<String,String> configMap = new HashMap<String,String>();
	
	public int reconnectCount = 0;
	
	public boolean loggedIn = false;
	
	public boolean chatWindowOpen = false;
	
	/**
	 * 300000 ms, that is five minutes.
	 */
	public long pollInterval = 300000L;
	
	public long refreshInterval = 300000L;
	
	public boolean debugMode = false;

	/** visit id of the trail reports */
	public String sid = null;

	/** restored settings: issingle, isShowCard, isShowVideo, isUseHttps, timeInMinuteBySet */
	public int isSingle = 0;

	public boolean showCard = false;

	public boolean showVideo = false;

	public boolean useHttps = false;

	/** minutes without messages before a chat sleeps */
	public int timeInMinute = 10;

	public int userRank = 0;
	
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static SessionManager getInstance()
	{
		if (instance == null)
			instance = new SessionManager();	
				
		return instance;
	}
	
	public SessionManager()
	{
		
	}
	
	public String sessionKey = "";
	
	/**
	 * The 'if not exists' form lets initDatabase run this on an existing database without an
	 * error.
	 */
	public String createTableSql(String tName){
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists "); 
		sb.append(tName);
		sb.append("(");
		sb.append("id integer primary key autoincrement,");
		sb.append("msgid varchar(50),");
		sb.append("uid varchar(50),");
		sb.append("settingid varchar(50),");
		sb.append("sessionid varchar(50),");
		sb.append("msgjson varchar(200),");
		sb.append("msgtime varchar(20)");
		sb.append(")");
		String createsql = sb.toString();
		return createsql;
	}
	

	/**
	 * Appends siteid, from, version and appkey to the flash-server base. from is AndroidSDK for
	 * platform 0, AndroidAPP for 1, and the text "null" for any other value; version reads "null"
	 * until init sets sdkVersion.
	 */
	public String buildFlashServerUrl(String siteIdOrUID)
	{
		try
		{
			String from = null;
			
			if (platform == 0)
				from = "AndroidSDK";
			if (platform == 1)
				from = "AndroidAPP";
			
			String url = getFlashServerUrl(serverType);
			
			// Without a base address the caller gets null rather than a partial query string.
			if (url == null)
				return null;
			
			url = url+"?siteid="+siteIdOrUID+"&from="+from+"&version="+sdkVersion+"&appkey="+appKey;
			
			return url;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the base address of the flash-server lookup for the given server type.
	 */
	public final String getFlashServerUrl(int serverType2) {

		try {
			String url = null;
			
			// A non-blank override wins over the config map for every server type.
			if (serverUrlOverride != null && serverUrlOverride.trim().length() != 0) {
				return serverUrlOverride.trim() + "func/getflashserver.php";
			}
			
			Map<String,String> configMap = this.getConfigMap();
			
			if (configMap == null) return null;
			
			// The key is chosen by type: 0 online, 1 rd, 2 test. For any other type url stays
			// null, the trim below throws, and the catch returns null.
			if (serverType2 == 0)
				url = configMap.get("xn_flashserver_url_online");
			else if (serverType2 == 1)
				url = configMap.get("xn_flashserver_url_rd");
			else if (serverType2 == 2)
				url = configMap.get("xn_flashserver_url_test");
			
			url = url.trim();
			
			return url;
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取缓存中的ServerInfo
	 */
	public ServerInfo getCachedSession(String siteIdOrUID)
	{
		try
		{
			// A blank key falls back to the current siteId.
			if (siteIdOrUID == null || siteIdOrUID.trim().length() == 0)
				siteIdOrUID = siteId;
					
			ServerInfo info = sessions.get(siteIdOrUID);
			
			long now = System.currentTimeMillis();
			
			// 6*3600*1000/24 is 900000 ms, so this branch applies only to entries loaded within
			// the last fifteen minutes; the entry is returned whether it is that fresh or not.
			if (info != null && info.t2dStatus != null && info.loadTime > 0 && now - info.loadTime < 6*3600*1000 / 24)
			{
				sessions.put(siteIdOrUID, info);
			}
			
			return info;
		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 根据_uid 动态获取本地数据库表名称
	 */
	public String getTableName(String _uid) {
		
		// Platform 0 always uses the shared listMsg table. Platform 1 uses one table per user,
		// named by the uid with hyphens removed ("ab-12" becomes "ab12"), and falls back to
		// listMsg for a blank uid.
		if (platform == 0) {
			return "listMsg";
		} else if (platform == 1) {
			if (_uid != null && _uid.trim().length() != 0) {
				if (_uid.contains("-")) {
					_uid = _uid.replace("-", "");
				}
				
				return _uid;
			} else {
				return "listMsg"; 
			}
		} else {
			return "listMsg";
		}
	}
	
	public Map<String,String> getConfigMap()
	{
		try
		{
			// A loaded, non-empty map is reused; an empty one is reloaded on every call.
			if (configMap != null && configMap.size() > 0)
			{
				return configMap;
			}
			
			// Nothing can be loaded without a context, so callers must handle a null map.
			if (context == null)
				return null;
			
			configMap = AppUtils.getConfigMap(context);
			
			return configMap;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			return null;
		}
	}
	
	public boolean dbOpened = false;
	
	/**
	 * The argument only picks the message table name. The database file is named by the uid field,
	 * so login sets uid before calling this. Exceptions are printed and swallowed, leaving
	 * dbHelper and messageDao as far as they got.
	 */
	public void initDatabase(String _uid)
	{
		try
		{
			try
			{			  
				String tName = getTableName(_uid);
				
				String createsql = createTableSql(tName);
				
				String createsql1 = "create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))";
				
				String createsql2 = "create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))";
				
				String[] tableSqlArray = new String[]{createsql,createsql1,createsql2};
				
				String[] tableArray = new String[]{"basicInfo","chatSessionsInfo",tName};
				
				// Closes the previous user's database before the helpers for the new one are
				// created.
				if (messageDao != null )DatabaseManager.getInstance().closeDatabase();
				
				// For an existing file, the create statements run directly and add any tables it
				// lacks, such as a new message table name. A new file is left to DbHelper, which
				// is given the same statements.
				if (context.getDatabasePath(uid).exists()) {
					dbHelper = new DbHelper(context, uid, 1, tableSqlArray,tableArray);
					
					messageDao = new MessageStore(dbHelper);
					
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					
					//没有表就创建
					db.execSQL(createsql2);
					db.execSQL(createsql1);
					db.execSQL(createsql); //创建会话表
				} else {
					dbHelper = new DbHelper(context, uid, 1, tableSqlArray,tableArray);
					
					messageDao = new MessageStore(dbHelper);
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				
			}
		}
		finally
		{
			
		}
		
	}
	
	/**
	 * Builds siteIdOrUID + "_ISME9754_" + uid, or + clientid when uid is blank, cut to 60
	 * characters. With "site1" the head is 15 characters, so a uid of up to 45 characters passes.
	 * A 46-character uid sets uidValid false and raises 401, yet the truncated id is still
	 * returned.
	 */
	public final String buildUid(String siteIdOrUID, String uid, String clientid) {
		
		try
		{
			if (uid != null)
			{
				try
				{
					// The pattern also accepts an empty string; any other character makes the uid
					// invalid.
					uidValid = uid.matches("[a-zA-Z0-9_@.]*");
				} catch (Exception e1)
				{
					e1.printStackTrace();
					uidValid = false;
				}
			}
			
			// uidValid is not reset here, so with a null uid it keeps the value from earlier
			// checks. An invalid uid is dropped in favour of clientid.
			if (!uidValid)
			{
				uid = null;
				if (this.errorListener != null)
					this.errorListener.onCode(401);
				
			}
			String uidHead = siteIdOrUID + "_ISME9754_";
			
			// uid太长
			if (uid != null && uid.length() > 60 - uidHead.length()) {

				uidValid = false;

				if (this.errorListener != null)
					this.errorListener.onCode(401);

			}
			
			String u = uidHead + ((uid == null || uid.trim().length() == 0) ? clientid : uid);
			if (u.length() > 60)
				u = u.substring(0,60);
			
			return u;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			// 出错时生成访客uid
			String u = siteIdOrUID + "_ISME9754_guest" + System.currentTimeMillis() + System.currentTimeMillis();
			if (u.length() > 60)
				u = u.substring(0,60);
			
			return u;
		}
	}
	
	/**
	 * 生成 "Android_" + 系统版本 + "_" + 机型 样式的设备描述
	 */
	public final String getDeviceModel() {
		// For release "9" and model "Pixel" the result is "Android_9_Pixel". A result shorter than
		// two characters, or an exception, gives the fixed unknown-device text.
		String DeviceRelease = "";
		String DeviceModel = "";
		
		String DeviceId = "";
		
		try {
			  
			DeviceRelease = android.os.Build.VERSION.RELEASE;  
			if (DeviceRelease != null)
				DeviceId += "Android_" + DeviceRelease;  
			DeviceModel = android.os.Build.MODEL;
			if (DeviceModel != null) 
				DeviceId += "_" + DeviceModel;
			
			if (DeviceId == null || DeviceId.length() < 2)
				DeviceId = "Android unkonwn device";
			
			return DeviceId;			
		} catch (Exception e) {
			
			e.printStackTrace();
			return "Android unkonwn device";
		}		
	}

	/**
	 * 初始化：校验siteid与appkey并保存基本参数
	 * 返回 0：成功 201：siteid为空 202：appkey为空 203：异常
	 */
	public int init(String _siteId,String _appKey,int _platform,int _serverType)
	{
		// Both checks run before the method returns. An empty siteId and appKey therefore raise
		// both 201 and 202 on the listener, while the return value is 201. The parameters are
		// stored and the device ids and network type refreshed even when the checks fail.
		try
		{
			
			siteIdValid = true;
			
			appKeyValid = true;
			
			
			
			if (_siteId == null || _siteId.trim().length() == 0)
			{
				siteIdValid = false;
				
				if (this.errorListener != null)
					this.errorListener.onCode(201);
				
			}
			
			if (_appKey == null || _appKey.trim().length() == 0)
			{
				appKeyValid = false;
				
				if (this.errorListener != null)
					this.errorListener.onCode(202);
				
			}

			this.siteId = _siteId;
			this.appKey = _appKey;
			this.platform = _platform;
			this.serverType = _serverType;
			buildFlashServerUrl(_siteId);
			
			// context must already be assigned; it is needed for both ids and for getNetworkType.
			deviceId = IdUtils.getOrCreateClientId(this.context, null, platform);
			
			clientId = IdUtils.getOrCreateMachineId(this.context, null);
			
			getDeviceModel();
			
			sdkVersion = "2.6.6.4_1109";
			
			networkType = getNetworkType();
			
			
			if (!siteIdValid)
				return 201;
			if (!appKeyValid)
				return 202;
			return 0;
			
		}
		catch(Exception ex)
		{
			
			ex.printStackTrace();
			return 203;
			
				
		}
	}

	/**
	 * 登录：校验并保存uid、uname、userlevel，初始化数据库并登录推送
	 * 返回 0：成功 401：uid错误 402：会话错误 403：等级错误 404：异常
	 */
	public int login(String _uid,String _uname,int _userLevel,ApiCallback _errorListener,String traceId)
	{
		// The order of steps matters. The level and uid checks come first. Then the per-site uid
		// record is saved or restored. On platform 0, uname is normalised and uid is built; uid
		// must be set before initDatabase, which names the file after it. Any exception, including
		// a missing context or xn_spname entry, ends in 404.
		try
		{
			
			this.uidValid = true;
			this.sessionValid = true;
			this.levelValid = true;
			this.errorListener = _errorListener;
			// This first clamp uses the caller's level, so an out-of-range value fails before
			// anything is stored.
			this.userLevel = clampLevel(_userLevel);
			if (!levelValid)
			{
				return 403;
			}
			
			if (_uid != null)
			{
				try
				{
					uidValid = _uid.matches("[a-zA-Z0-9_@.]*");
				} catch (Exception e1)
				{	
					e1.printStackTrace();
					uidValid = false;
				}
			}

			if (!uidValid)
			{
				return 401;
			}
			
			Context cf = this.context;
			
			SharedPreferences myUInfo = cf == null?null:cf.getSharedPreferences("xnuidinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = myUInfo == null?null:myUInfo.edit();
			// The record maps each siteId to "uid@@uname@@level". For uid bob, uname Bob and level
			// 2 on site s1 it holds {"s1":"bob@@Bob@@2"}.
			String uidstrInfo = myUInfo == null? "":myUInfo.getString("uidinfo", "");			
			
			if (_uid != null && _uid.trim().length() != 0)
			{
				JSONObject jInfo = null;
				try {
					if (uidstrInfo == null || uidstrInfo.trim().length() == 0) {
						jInfo = new JSONObject();
					} else {
						jInfo = new JSONObject(uidstrInfo);
					}
					if (siteId != null)
					{
						// Entries for other sites are kept; only the current siteId's entry is
						// overwritten.
						jInfo.put(siteId, _uid + "@@" + _uname + "@@"+_userLevel);
					}						
					String juidString = jInfo.toString();		
					if (juidString == null)
						juidString = "";
					editor.putString("uidinfo", juidString);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			else
			{
				// 未传uid时，从本地记录恢复该站点上次登录的uid、uname、userlevel
				JSONObject jInfo = null;
				try {
					if (uidstrInfo == null || uidstrInfo.trim().length() == 0) {
						jInfo = new JSONObject();
					} else {
						jInfo = new JSONObject(uidstrInfo);
					}
					
					@SuppressWarnings("unchecked")
					Iterator<String> wwIterator = jInfo.keys();
					while (wwIterator.hasNext()) {
						String key = wwIterator.next();
						if (key != null && key.equals(siteId)){
							String uidwuName = jInfo.getString(key);
							// Only a value that splits into exactly three parts is restored, so a
							// uname containing @@ causes the entry to be ignored.
							if (!TextUtils.isEmpty(uidwuName) && uidwuName.split("@@").length == 3) {
								_uid = uidwuName.split("@@")[0];
								_uname = uidwuName.split("@@")[1];	
								_userLevel = Integer.parseInt(uidwuName.split("@@")[2]);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();					
				}
			}
				
			
			this.lastUname = _uname;
			
			if(platform == 0) {
				if(!TextUtils.isEmpty(traceId)) {
					this.traceId = traceId;
				}
				
				// Spaces become underscores and the name is cut to 32 characters; a blank name is
				// stored as empty.
				if(_uname!=null&&_uname.trim().length()!=0) {
					_uname=_uname.replace(" ","_");
					if(_uname.length()>32) {
						_uname=_uname.substring(0,32);
					}
					
				} else {
					_uname="";
				}
				this.uname=_uname;
				
				if (!sessionValid)
				{
					return 402;
				}
				
				// On other platforms uid is not rebuilt here and keeps the value already in the
				// field.
				this.uid = buildUid(this.siteId,_uid ,this.clientId);
				
				if (!this.uidValid)
				{
					return 401;
				}
				if (_uid != null && _uid.trim().length() != 0) {
					this.shortUid = _uid;
				} else {
					this.shortUid = "";
				}
			}
			String us = this.uid;
			
			if (us != null && us.trim().length() != 0)
			{
				// Strips the head. In "site1_ISME9754_bob" the marker starts at index 5 and its 10
				// characters end at 15, leaving "bob". A marker at index 0 is not stripped.
				int p0 = us.indexOf("_ISME9754_");
				if (p0 > 0)
				{
					us = us.substring(p0 + 10);
				}
			}
			else
			{
				us = "";
			}
			
			this.suid = us;
			
			this.sessionType = "0";
			
			// When no uid was passed, this uses the restored level, which can differ from the
			// level clamped above; it is clamped again below.
			if (_userLevel <= 0)
				sessionType = "0";
			if(_userLevel >= 1)
				sessionType = "1";
			
			this.userLevel = clampLevel(_userLevel);
			
			if (!levelValid)
			{
				return 403;
			}
			
			DebugLog.logInfoDetail("参数，_suid="+this.suid+",_uid="+this.uid+",_shortuid="+this.shortUid);
				
			Context ctf = this.context;
			
			String spName = getConfigMap().get("xn_spname");
			
			// The current uid is saved in the preference file named by the config key xn_spname,
			// with null saved as an empty string.
			SharedPreferences auidinfo = ctf == null?null:ctf.getSharedPreferences(spName, Context.MODE_PRIVATE);
			SharedPreferences.Editor auidinfoEditor = auidinfo == null?null:auidinfo.edit();
			
			String _uid2 = getInstance().uid;
			
			if (_uid2 == null)
				_uid2 = "";
			
			auidinfoEditor.putString("uid", _uid2);
			auidinfoEditor.commit();
			
			// 初始化数据库
			initDatabase(null);
			
			GalroRenManager.loginGalroRen(this.context, this.siteId, this.uid, this.deviceId);
			
			// Snapshot of identity and settings, written through messageDao once the database is
			// ready.
			JSONObject basicInfo = new JSONObject();
			try {
				basicInfo.put("siteid", getInstance().siteId);
				basicInfo.put("appkey", getInstance().appKey);
				basicInfo.put("model", getInstance().platform);
				basicInfo.put("servertype", getInstance().serverType);
				basicInfo.put("uid", getInstance().uid);
				basicInfo.put("uname", getInstance().uname);
				basicInfo.put("suid", getInstance().suid);
				basicInfo.put("userlevel", getInstance().userLevel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			messageDao.saveBasicInfo(basicInfo.toString());
			
			return 0;
			
		}
		catch(Exception ex)
		{
			
			ex.printStackTrace();
			
			return 404;
			
		}
	}
	
	/**
	 * 把等级限制在0到5之间，超出范围时标记等级错误并回调403
	 */
	public final int clampLevel(int level)
	{
		// For -1 this returns 0, and for 7 it returns 5; both cases set levelValid false and send
		// 403. Values from 0 to 5 pass unchanged and leave levelValid as it was. If the listener
		// throws, 0 is returned.
		boolean outOfRange = false;
		
		if (level < 0)
		{
			level = 0;
			outOfRange = true;
		}
		
		if (level > 5)
		{
			level = 5;
			outOfRange = true;
		}
		
		if (outOfRange)
		{
			try
			{
				levelValid = false;
				
				if (this.errorListener != null)
					this.errorListener.onCode(403);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return 0;
			}
		}
		
		return level;
	}
	
	/**
	 * 解析getflashserver返回的内容，缓存地址并返回ServerInfo
	 */
	public ServerInfo cacheFlashServer(String siteIdOrUID,String returnedString) {
		// Replies shorter than 80 characters are rejected with null before parsing. A parsed reply
		// is stored raw, with its save time, in the getflashserver preferences under keys suffixed
		// with siteIdOrUID. It is then converted by parseConfig, saved as site config with an
		// extra siteidOrSellerid entry, made currentSession and cached in sessions with a 900000
		// ms expiry.
		try
		{
			Map<String,String> map = null;
			
			String urlStr = returnedString;
			
			if (urlStr != null && urlStr.trim().length() != 0)
			{
				DebugLog.logInfo("打开聊窗，请求服务器地址！urlStr2222="+urlStr );
				
				if (urlStr.length() < 80)
					return null;
				map = XmlUtils.parseXmlStream("flashserver", urlStr,null);
				
				if (map != null && map.toString().length() != 0) {
					// SharedPreferences 存地址
					Context sharef = this.context;
					
					SharedPreferences mFlashsha = sharef == null?null:sharef.getSharedPreferences("getflashserver", Context.MODE_PRIVATE);
					SharedPreferences.Editor mFalsEditor = mFlashsha == null?null:mFlashsha.edit();
					
					mFalsEditor.putString("flashserverurl" + siteIdOrUID, urlStr);
					mFalsEditor.commit();
					
					Long saveTime = System.currentTimeMillis();
					
					mFalsEditor.putString("flashservertime" + siteIdOrUID, saveTime + "");
					mFalsEditor.commit();
					
				}
				
			}
			
			ServerInfo info = this.parseConfig(map);
			
			map.put("siteidOrSellerid", siteIdOrUID);
		
			SiteConfigStore.saveSiteConfig(this.context, map);
			
			currentSession = info;
			
			info.loadTime = System.currentTimeMillis();
			info.expireTime = info.loadTime + 6*3600*1000 / 24;
			if (info.loadTime > 0)
			{
				sessions.put(siteIdOrUID, info);
			}
				
			return info;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Copies server addresses from the parsed map into a new ServerInfo. result defaults to 1 when
	 * missing, blank or not a number. MQTT entries keep only their tcp part through
	 * extractServerValue. host mirrors the tchat MQTT address, uploadServer the file server and
	 * commentServer coopurl. ServerConfig.imServerUrl is a static value, shared beyond this
	 * instance. On an exception, the fields filled so far are kept.
	 */
	@SuppressWarnings("unused")
	public final ServerInfo parseConfig(Map<String, String> map) {
		ServerInfo info = new ServerInfo();
		try {

			String a = map.get("result");
			int result = 1;
			if (a != null) {
				try {
					if (a.trim().length() != 0)
					result = Integer.parseInt(a);
				} catch (Exception ex) {
					ex.printStackTrace();
					result = 1;
				}

			}
			info.result = result;
			info.t2dStatus = map.get("t2dstatus");
			String tchatGoUrl = map.get("tchatgourl");
			String history = map.get("history");
			info.fileServer = map.get("fileserver");
			info.manageServer = map.get("manageserver");
			info.trailServer = map.get("trailserver");
			String t2dServer = map.get("immqttserver");
			
			info.imMqttServer = extractServerValue(t2dServer, "tcp");
			
			String t2dMqttServer = map.get("t2dmqttserver");
			
			extractServerValue(t2dMqttServer, "tcp");
			
			String tchatMqttServer = map.get("tchatmqttserver");
			
			info.tchatMqttServer = extractServerValue(tchatMqttServer, "tcp");
			
			
			String imServer2 = map.get("imserver2");
			String t2dServer2 = map.get("t2dserver2");
			
			String tchatServer2 = map.get("tchatserver2");
			
			String agentServer = map.get("agentserver");
			
			String coopUrl = map.get("coopurl");
			info.queryUrl = map.get("queryurl");

			info.serverUrl = t2dServer2;
			info.host = info.tchatMqttServer;
			info.uploadServer = info.fileServer;
			info.commentServer = coopUrl;
			info.serverType = this.serverType;
			ServerConfig.imServerUrl = imServer2;
			
			info.apiServer = map.get("apiserver");
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}

		return info;
	}
	
	/**
	 * 0：无网络 1：WIFI 2：移动网络
	 */
	public int getNetworkType() {

		// Gives 0 for no connection, for any connected type other than WIFI or MOBILE, and for an
		// exception such as a missing context.
		try {

			int netType = 0;
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {
				return netType;
			}
			String nType = networkInfo.getTypeName();
			if (nType.equalsIgnoreCase("WIFI")) {
				netType = 1;
			} else if (nType.equalsIgnoreCase("MOBILE")) {
				netType = 2;
			}

			return netType;
		} catch (Exception ex) {
			
			ex.printStackTrace();
			return 0;
		}

	}

	/**
	 * 处理Mqtt或WebSocket服务地址：取从urlType开始到第一个分号前的部分
	 */
	public final String extractServerValue(String serverValue, String urlType){
		try {
			if (serverValue == null || serverValue.trim().length() == 0) {
				return null;
			}
			
			int flag = serverValue.indexOf(urlType);
			if (flag >=0) {
				int lastPos = serverValue.substring(flag).indexOf(";");
				if (lastPos < 0) {
					return serverValue.substring(flag);
				}else if (lastPos > 0) {
					
					return serverValue.substring(flag).substring(0, lastPos);
		
				} else {
					return null;
				}
			}
	
			return null;
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
	}
	


}
