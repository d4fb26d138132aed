/*
 * Opens URLs with intents started from the Activity passed to init, choosing the intent by URL
 * scheme, and can inject a back key press.
 */
package com.syvitia.android.clashofmafias;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

public class url {
	private static Activity s_OpenglActivity = null;
	
	public static void init(Activity activity) {
		s_OpenglActivity = activity;
	}
	
	public static void openUrl(String url){

		// market: links get FLAG_ACTIVITY_NEW_TASK, mailto: links use ACTION_SENDTO, and anything
		// else gets a plain ACTION_VIEW.
		if (url.startsWith("market://")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			s_OpenglActivity.startActivity(intent);    
        }
		else if (url.startsWith("mailto:")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			s_OpenglActivity.startActivity(intent);
        }
		else{
			
	        Intent intent = new Intent(); 
	        intent.setAction("android.intent.action.VIEW"); 
	        Uri content_url = Uri.parse(url); 
	        intent.setData(content_url); 
	        s_OpenglActivity.startActivity(intent); 		
		}
        
	}
	
	public static void postMessageBack(){
		
		//模拟一个回退键
		Instrumentation mInst = new Instrumentation();
		// Sends both down and up events and waits for them. The platform rejects this call from
		// the main thread.
		mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
    	
    	Log.d("postMessageDo", "postMessageDo do --------------------------------");
	}	
}
