/*
 * Routes broadcasts by their GalroRenAction string extra: stop calls stopGalroRen, onClickXNIM
 * passes the intent to onNotificationClick, and any other broadcast, including one with no intent
 * or no extra, starts GalroRen through startGalroRenInReceiver. Each call gets the application
 * context, and any exception is printed instead of escaping onReceive.
 */
package app.chat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.chat3.DebugLog;
import galroren.manager.GalroRenManager;

public class GalroRenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			if (intent != null && intent.getStringExtra("GalroRenAction") != null
					&& ("stop".equals(intent.getStringExtra("GalroRenAction")) || "onClickXNIM".equals(intent.getStringExtra("GalroRenAction")))) {
				if ("stop".equals(intent.getStringExtra("GalroRenAction"))) {
					GalroRenManager.stopGalroRen(context.getApplicationContext());
				}else if("onClickXNIM".equals(intent.getStringExtra("GalroRenAction"))){
					GalroRenManager.onNotificationClick(context.getApplicationContext(), intent);
				}
			} else {
				DebugLog.logInfoDetail("startGalroRen 001");
				GalroRenManager.startGalroRenInReceiver(context.getApplicationContext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
