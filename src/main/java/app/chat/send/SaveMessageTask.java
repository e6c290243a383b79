/*
 * Saves one message on a background thread through the session DAO, under the sender's tenantId
 * with false as the third argument. Nothing happens without a DAO, and exceptions are printed.
 */
package app.chat.send;

import app.chat.message.ChatMessage;
import app.chat.SessionManager;

public class SaveMessageTask implements Runnable {
	 public final MessageSender sender;
	 public final ChatMessage message;
	 public SaveMessageTask (MessageSender sender, ChatMessage message)
	 {
		 this.sender=sender;
		 this.message=message;
	 }
	@Override
	public void run() {

		try
        {
		 if(SessionManager.getInstance().messageDao!=null)
			{
				SessionManager.getInstance().messageDao.saveMessage(message,sender.service.tenantId,false);
				
			}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
		 
	}
	}
