/*
 * Routes callbacks from the chat layer to the matching ChatSession held by the ChatManager
 * singleton, using either the current session or a lookup by settingId. Most handlers do nothing
 * when ChatManager or the session is missing, and some swallow exceptions after printing them.
 * Loaded messages are moved to the main thread, filtered and merged into the session's message
 * list by storeMessage, and may raise a notification before the session itself is told. Goods
 * details are parsed into the session's item info before they are forwarded, and leave-message
 * settings are copied onto the session.
 */
package app.chat2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.chat.message.ChatMessage;
import app.chat.message.EvaluateMessage;
import app.model.ApiCallback;
import app.model.BaseUser;
import app.model.Gift;
import app.model.ItemInfo;
import app.chat3.DebugLog;
import galroren.manager.GalroRenManager;
import app.push.notify.NotificationHelper;
import app.chat.send.SceneConfig;
import app.chat.SessionManager;
import app.util.AppUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared dispatcher whose handlers read and write state through ChatManager and its
 * sessions rather than through fields of its own.
 */
public class ChatDispatcher implements ApiCallback {
	public static ChatDispatcher instance;
	public SessionCallback callback=null;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ChatDispatcher getInstance()
	{
		if(instance==null)
		{
			instance = new ChatDispatcher();	
		}
		return instance;	
	}
	
	public ChatDispatcher()
	{
		new AtomicLong(0L);
	}
	
	/**
	 * The status carries no settingId, so it can only go to the current session.
	 */
	@Override
	public void onLeaveMessageResult(int status)
	{
		if(ChatManager.getInstance()==null)return;
		if(ChatManager.getInstance().currentSession!=null)
		{
			ChatManager.getInstance().currentSession.onLeaveMessageResult(status);
		}
	}
	
	/**
	 * Status reports are accepted and ignored.
	 */
	@Override
	public void onStatus(String sdkVersion,int status)
	{
	}
	
	/**
	 * Goes to the current session even when settingId names another session, so that session must
	 * filter by settingId itself.
	 */
	@Override
	public void onCount(String settingId,int unreadCount)
	{
		if(ChatManager.getInstance()==null)return;
		if(ChatManager.getInstance().currentSession!=null)
		{
			ChatManager.getInstance().currentSession.onCount(settingId, unreadCount);
		}
	}	
	
	@Override
	public void onUserUpdated(final String tchatId,final String tenantId,final String tenantName, final String kfName, final int sceneMode) {
		// Any exception here is printed and not rethrown.
		try {
			
		    if(ChatManager.getInstance()==null)return;
		
		    if(tchatId==null || tchatId.trim().length()==0) return;
		    
		    // the session is only looked up; the update is not forwarded
		    ChatSession session =ChatManager.getInstance().getSession(tchatId);
		    
		    if(session==null) return;
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Unlike onCount, this looks the session up by settingId, so a session that is not current
	 * still receives it.
	 */
	@Override
	public void onRequestEvaluate(String settingId,String uid)
	{
		if(ChatManager.getInstance()==null)return;
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onRequestEvaluate(settingId, uid);
		}
	}	
	
	@Override
	public void onUserLoaded(String settingId,String userId, BaseUser user) {
		if(ChatManager.getInstance()==null)return;
		
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onUserLoaded(settingId, userId,user);
		}

	}
	
	/**
	 * Nothing is forwarded when no session exists for settingId.
	 */
	@Override
	public void onUserLeave(String settingId,String userId, BaseUser user) {
		if(ChatManager.getInstance()==null)return;
		
		ChatSession session = ChatManager.getInstance().getSession(settingId);
		
		if(session==null)return;
		
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onUserLeave(settingId, userId,user);
		}

	}
	
	/**
	 * isClosed is passed through unchanged so the session can decide how to treat the entering
	 * user.
	 */
	@Override
	public void onUserEnter(String settingId,String userId, BaseUser user, boolean isClosed) {
		if(ChatManager.getInstance()==null)return;
		
		ChatSession session = ChatManager.getInstance().getSession(settingId);
		
		if(session==null)return;
		
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onUserEnter(settingId, userId,user,isClosed);
		}

	}
	
	/**
	 * Scene configuration goes only to the session whose id matches settingId.
	 */
	@Override
	public void onSceneConfig(String settingId, SceneConfig sceneConfig) {
		if(ChatManager.getInstance()==null)return;
		
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onSceneConfig(settingId, sceneConfig);
		}

	}
	
	@Override
	public void onMessagesLoaded(String settingId,List<ChatMessage> initMessages,ChatMessage newMessage,int newMsgCount) {
		// The session's messageList is the open window's list: it changes on the main thread,
		// where the window's MessageDisplayTask tells the list at once.
		if(Looper.myLooper()!=Looper.getMainLooper())
		{
			// Reposts the same arguments to the main looper; the reentered call passes the looper
			// check and continues below.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onMessagesLoaded(settingId,initMessages,newMessage,newMsgCount);
				}
			});
			return;
		}
		
		try {
			
			if(ChatManager.getInstance()==null)return;
			
			// A null or blank settingId cannot name a session, so the batch is dropped.
			if(settingId==null || settingId.trim().length()==0) return;
			
			ChatSession session =ChatManager.getInstance().getSession(settingId);
			
			if(session==null) return;
			
			session = ChatManager.getInstance().getSession(settingId);
			
			if(session==null)return;
			
			// Storing first means the session's list already holds the new message, or has lost
			// its placeholder, when the session reacts.
			storeMessage(settingId,newMessage,session);
			
			session.onMessagesLoaded(settingId,initMessages,newMessage,newMsgCount);
			
		} 
	catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filters newMessage, merges it into session.messageList, raises a notification and saves
	 * sender details for messages that qualify, and handles evaluation remarks; a null message
	 * returns at once.
	 */
	public final void storeMessage(String settingId,ChatMessage chatMessage,ChatSession session)
	{
		if(chatMessage==null)
			return;
		try
		{			
			DebugLog.logInfo(""+chatMessage.msgType+" msgsubtype: "+chatMessage.subType+" sendstatus: "+chatMessage.sendStatus);
			
			// Messages with msgType 0, msgType 5 with subType 0, and the subtypes checked below
			// are not listed, notified or logged.
			if(chatMessage.msgType==0)
				return;
			
			if(chatMessage.msgType==5 && chatMessage.subType==0)
				return;
			
			if(chatMessage.subType==57)
			{
				return;	
			}
			if(chatMessage.subType==55)
			{
				return;	
			}
			
			if(chatMessage.subType==53)
			{
				return;	
			}

			if(chatMessage.subType==51)
			{
				return;	
			}
			
			if(chatMessage.subType==533)
			{
				return;	
			}
			
			if(chatMessage.subType==52)
			{
				return;	
			}
			
			if(chatMessage.subType==513)
			{
				return;	
			}
			
			if(chatMessage.subType==58)
			{
				return;	
			}

			if(chatMessage.subType==56)
			{
				return;	
			}
			
			
			// Every listed entry with the same msgId takes the new sendStatus; the loop does not
			// stop at the first match.
			boolean alreadyListed = false;
			for(ChatMessage listed : session.messageList)
				if(listed.msgId.equals(chatMessage.msgId))
				{
					listed.sendStatus = chatMessage.sendStatus;
					
					alreadyListed = true;
				}
			
			// A listed placeholder of the same subType is removed, and alreadyListed is reset so
			// the message is treated as new; for example, a subType 3 reply whose id matched still
			// replaces a subType 3 placeholder and is added again.
			ChatMessage placeholder = null;
			for(ChatMessage msg: session.messageList)
				if(msg.subType==chatMessage.subType && msg.isPlaceholder)
				{
					alreadyListed = false;
					placeholder = msg;
					break;
				}
			
			if(placeholder!=null)
				session.messageList.remove(placeholder);
			
			// Runs only for a new message when the screen is locked, the id differs from the
			// session's chatSessionId, or the session is open.
			if ((ChatManager.getInstance().keyguardManager.inKeyguardRestrictedInputMode()||
					!settingId.equals(session.chatSessionId) || !session.isClosed) && !alreadyListed)
			{
				
				// A closed session gets no list entry, but with a locked screen it can still get a
				// notification.
				if(!session.isClosed)
				{
					session.messageList.add(chatMessage);
				}
				
				// Silent and self-sent messages stop here, after listing and before counting,
				// notification and the remark and log steps below.
				if(chatMessage.silent)
					return;
				
				if(chatMessage.isSelf)return;
				
				// For msgType 2, 6, 4 and 8 the notification shows no body text.
				if(chatMessage.msgType==2)
		        {
		           chatMessage.content = "";
		        }
				if(chatMessage.msgType==6)
		        {
		           chatMessage.content = "";
		        }
				if(chatMessage.msgType==4)
		        {
		           chatMessage.content = "";
		        }
				if(chatMessage.msgType==8)
		        {
		           chatMessage.content = "";
		        }
				
				// The count grows once for each notified message, so two incoming messages show a
				// count of 2.
				session.notifyCount +=1;
				
				try
				{
					// A JSON failure is printed and does not stop the notification.
					JSONObject countJson = new JSONObject();
					if(chatMessage.settingId!=null)
					{
						countJson.put(chatMessage.settingId, session.notifyCount);
						countJson.put(chatMessage.settingId + "@@", session.notifyCount);
					}
					countJson.toString();
				}
				catch(JSONException e1)
				{
					e1.printStackTrace();
				}
					
					session.isReady = true;
					
					// The incremented count, content, settingId and sender name are passed to the
					// notification.
					int notifyCount = session.notifyCount;
					
					String info = chatMessage.content;
			        String sessionId = chatMessage.settingId;		       
			        String title = chatMessage.uname;
			        
			        NotificationHelper.showNotification(GalroRenManager.appContext, chatMessage.time,notifyCount,info,sessionId,null,title,null);
			        
			        String firstName;
			        String imageUri;
			        // Item name and image stand in for the sender's details when no item info is
			        // set.
			        if(session.itemInfo!=null)
			        {
			        	firstName = session.itemInfo.name;
			        	imageUri = session.itemInfo.imageUrl;
			        }
			        else {
			        	firstName = "";
			        	imageUri = "";
			        }
	                
					// The preferences file is named after the message's settingId; null values are
					// stored as empty strings, and each commit writes synchronously.
					SharedPreferences settings = SessionManager.getInstance().context.getSharedPreferences(chatMessage.settingId, 
	                        Context.MODE_PRIVATE);
	                SharedPreferences.Editor editor = settings.edit();
	                
	                                
	                if(!chatMessage.isSelf)
	                {
		                editor.putString("", chatMessage.uname==null?"":chatMessage.uname);
		                
		                editor.commit();
		                
		                editor = settings.edit();
		                editor.putString("uicon", chatMessage.uicon==null?"":chatMessage.uicon);
		                
		                editor.commit();
	                }
	                else {
	                	editor.putString("", firstName==null?"":firstName);
		                
		                editor.commit();
		                
		                editor = settings.edit();
		                editor.putString("uicon", imageUri==null?"":imageUri);
		                
		                editor.commit();
	                }
						
			}
			
			// This step also runs for messages that took the notification path above.
			if(alreadyListed==false)
			{
				// Assumes msgType 5 with subType 59 is an EvaluateMessage; the remark has "type=2"
				// replaced by "type=json", is saved, and the method returns without logging.
				if(chatMessage.msgType==5 && chatMessage.subType==59)
		        {
		           session.remark = ((EvaluateMessage)chatMessage).evaluateNote.replace("type=2", "type=json");
		           
		           AppUtils.getInstance().saveRemark(settingId, session.remark,session.isFirstLoad,true);
		           
		           return;
		        }
				
				if(chatMessage.msgType==2)
		        {
		           chatMessage.content = "";
		        }
				if(chatMessage.msgType==6)
		        {
		           chatMessage.content = "";
		        }
				if(chatMessage.msgType==4)
		        {
		           chatMessage.content = "";
		        }
				if(chatMessage.msgType==8)
		        {
		           chatMessage.content = "";
		        }
                
				// Logs the icon, settingId, name and self flag for the new message.
				String info = "" + chatMessage.uicon+ ",settingid=" + chatMessage.settingId +",uname=" +chatMessage.uname +",isSelfMsg=" +chatMessage.isSelf;
		        
				DebugLog.logInfoDetail(info);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onGoodsDetail(String settingId,String detail)
	{
		// A null settingId is rejected before any lookup.
		if(settingId==null)return;
		
		try
		{
			if(ChatManager.getInstance()==null)return;
			
			if(ChatManager.getInstance().getSession(settingId)==null)return;
			
			// Parsing comes first, so the session sees updated itemInfo when onGoodsDetail reaches
			// it.
			parseItemInfo(detail,ChatManager.getInstance().getSession(settingId));
			
			if(ChatManager.getInstance().getSession(settingId)!=null)
			{
				ChatManager.getInstance().getSession(settingId).onGoodsDetail(settingId, detail);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Codes carry no settingId and go to the current session.
	 */
	@Override
	public void onCode(int code)
	{
		try
		{
			if(ChatManager.getInstance()==null)return;
			
			if(ChatManager.getInstance().currentSession!=null)
			{
				ChatManager.getInstance().currentSession.onCode(code);
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the "item" object of detail into session.itemInfo, creating it if absent; keys missing
	 * from the JSON leave earlier values in place.
	 */
	public final void parseItemInfo(String detail,ChatSession session)
	{
		if(session==null)return;
		
		try
		{
			if(detail==null || detail.trim().length()==0) return;
			
			// Malformed JSON throws, and the catch below prints it and leaves itemInfo unchanged.
			JSONObject json = new JSONObject(detail);
			
			JSONObject product;
				 
		    if(json.has("item")==false)
       		{
		    	return;
       		}
		    
		    product = json.getJSONObject("item");	
		    
		    if(session.itemInfo==null)
			{
				session.itemInfo = new ItemInfo();
			}
		    
		    if(product.has("name")==true)
			{
				session.itemInfo.name = product.getString("name");
			}
			if(product.has("imageurl")==true)
			{
				session.itemInfo.imageUrl = product.getString("imageurl");
			}
			if(product.has("url")==true)
			{
				session.itemInfo.url = product.getString("url");
			}
			// Price falls back from siteprice to marketprice to price while still empty: with no
			// earlier price, {"item":{"marketprice":"9.90","price":"8"}} yields "9.90", but an
			// earlier price is kept when siteprice is absent.
			if(product.has("siteprice")==true)
			{								
			    session.itemInfo.price = product.getString("siteprice");
			}
			if(TextUtils.isEmpty(session.itemInfo.price)==true && product.has("marketprice")==true)
			{								
			    session.itemInfo.price = product.getString("marketprice");
			}
			if(TextUtils.isEmpty(session.itemInfo.price)==true && product.has("price")==true)
			{								
			    session.itemInfo.price = product.getString("price");
			}
			
			// size and color are read but not kept
			if(product.has("size")==true)
			{
				product.getString("size");
			}
			if(product.has("color")==true)
			{
				product.getString("color");
			
			}
		    
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Connection results carry settingId and go only to that session.
	 */
	@Override
	public void onConnectResult(String settingId,int serverType,int action,int queueCount)
	{
		if(ChatManager.getInstance()==null)return;
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onConnectResult(settingId, serverType,action,queueCount);
		}
	}
	
	/**
	 * Typing notices go only to the session named by settingId.
	 */
	@Override
	public void onUserInputting(String settingId,String uid)
	{
		if(ChatManager.getInstance()==null)return;
		if(ChatManager.getInstance().getSession(settingId)!=null)
		{
			ChatManager.getInstance().getSession(settingId).onUserInputting(settingId, uid);
		}
	}
	
	/**
	 * Overwrites the session's leave-message fields; the fields list is stored as given.
	 */
	@Override
	public void onLeaveSettings(String settingId,int isOpen,String leaveWords,int isAnnounce,List<Gift> fields)
	{
		try
		{			
			if(ChatManager.getInstance()==null)return;
			ChatSession session = ChatManager.getInstance().getSession(settingId);
			if(session==null)return;
			session.leaveOpen = isOpen;
			session.leaveWords = leaveWords;
			session.leaveAnnounce = isAnnounce;
			session.leaveFields = fields;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
