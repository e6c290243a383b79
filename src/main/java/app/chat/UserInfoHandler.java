/*
 * Handles the reply to a flash-server request. A message with what 0x0a carries the reply text,
 * which is cached through SessionManager. The trail server's userinfo.php is then posted with the
 * stored query parameters, and the result goes to the owner's traceHandler.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import app.chat3.DebugLog;
import app.http.ApiClient;

public class UserInfoHandler extends Handler {

	
	public final String siteId;
	public final String queryParams;
	
	public final ChatManager owner;

	public UserInfoHandler(ChatManager chatManager, String siteId, String queryParams) {
		this.owner = chatManager;
		
		this.siteId = siteId;
		this.queryParams = queryParams;
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// msg.obj is logged before the what check, so every message sent to this handler needs a
		// non-null obj.
		DebugLog.logInfoDetail("用户轨迹", "returnStr="+msg.obj.toString());
		
		if (msg.what == 0x0a) {
			try {
				String returnedString = msg.obj.toString();
				if (returnedString == null || returnedString.trim().length() == 0)
					return;
				
				SessionManager.getInstance().cacheFlashServer(siteId,returnedString);
				
				// This reads back the entry that cacheFlashServer just cached. Without a cached
				// session or trail server, no request is made.
				SessionManager.getInstance().currentSession = SessionManager.getInstance().getCachedSession(siteId);
				 
				if (SessionManager.getInstance().currentSession == null)
					return;
				
				String url = SessionManager.getInstance().currentSession.trailServer;
				
				if (url == null || url.trim().length() == 0)
					return;
				
				url += "/userinfo.php?"+queryParams;
					
				ApiClient.ApiClientHolder.instance.post(url, null, owner.traceHandler);

				
			} catch (Exception ex) {
				return;
			} finally {
				
						
			}
			
		}		
	}


}
