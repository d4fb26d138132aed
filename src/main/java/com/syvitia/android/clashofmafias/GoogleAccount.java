package com.syvitia.android.clashofmafias;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.jniCallback;

import java.io.IOException;

/**
 * Passes Google account names and OAuth tokens to native code through jniCallback. The context and
 * callback are static and set by init, which must run first.
 */
public class GoogleAccount
{
	private static col s_colInstance = null;
	private static jniCallback s_jniCallback = null;
	
	void init(col context,jniCallback jniCallback)
	{
		s_jniCallback = jniCallback;
		s_colInstance = context;
	}
	
	/**
	 * The "oauth2:" prefix followed by space-separated scopes is the scope format
	 * GoogleAuthUtil.getToken takes.
	 */
	private static final String G_PLUS_SCOPE =
		    "oauth2:https://www.googleapis.com/auth/plus.me";
		  private static final String USERINFO_SCOPE =
		    "https://www.googleapis.com/auth/userinfo.profile";
		  // Scopes requested for the token
		  private static final String SCOPES = G_PLUS_SCOPE + " " + USERINFO_SCOPE;
		  // Static final constant - use to distinguish which activity is returning a result
		  // when this activity calls an external activity.
		  public static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 1000;
		  
		  private String email;
		  private String mToken;
		  
	    /**
	     * Account names are joined with "#", so two accounts give "a#b" and no accounts give "".
	     */
	    public void getAccountNames()
		  {
			    StringBuffer strBuf = new StringBuffer();
			    
		        Account[] acct = AccountManager.get(s_colInstance).getAccountsByType("com.google");
		        for(int i=0;i < acct.length; i++)
		        {
		        	if (strBuf.length() > 0)
		        	{
		        		strBuf.append("#");
		                strBuf.append(acct[i].name);
		        	}
		        	else
		        	{
		        		strBuf.append(acct[i].name);
		        	}
		        }
		        Log.v("GOOGLE","google accounts:" +strBuf.toString());
		        s_jniCallback.setGoogleAccountsInfo(strBuf.toString());
		  }
		  // Use AsyncTask to call blocking code on a background thread.
		  void getAndUseAuthTokenInAsyncTask()
		  {
		    AsyncTask<Object, Void, Void> t = new AsyncTask<Object, Void, Void>() {
			@Override
		      protected Void doInBackground(Object... params)
		      {
		    	Log.v("GOOGLE","google getAndUseAuthTokenInAsyncTask");
		        getAndUseAuthTokenBlocking();
		        return null;
		      }
		    };
		    // Execute the async task
		    t.execute((Object) null);
		  }
		  /**
		   * Fetches an authentication token and passes it, or the error message, to the native callback.
		   */
		  void getAndUseAuthTokenBlocking()
		  {
			 Log.v("GOOGLE","google getAndUseAuthTokenBlocking");
		    try
		    {
		      
		      // getToken blocks, so this runs only from the AsyncTask. email must already be set
		      // by fetchToken.
		      mToken = GoogleAuthUtil.getToken(s_colInstance.getApplicationContext(), email, SCOPES);
		      if(mToken != null)
		      {
		    	  Log.v("GOOGLE","google mToken received");
		    	  s_jniCallback.setGoogleToken(mToken);
		      }
		      
		    }
		    catch (GooglePlayServicesAvailabilityException playEx)
		    {
		    	Log.v("GOOGLE","google GooglePlayServicesAvailabilityException:" + playEx.getMessage());
		    	s_jniCallback.setGoogleTokenErrMsg(playEx.getMessage());
		    	return;
		    }
		    catch (UserRecoverableAuthException userAuthEx)
		    {
		      // Start the user recoverable action using the intent returned by
		      // getIntent()
		    	Log.v("GOOGLE","google UserRecoverableAuthException: " + userAuthEx.getMessage());
		    	// This starts the consent screen with request code 1000. The error message is
		    	// still sent so the native side learns that this attempt failed.
		    	s_colInstance.startActivityForResult(userAuthEx.getIntent(),MY_ACTIVITYS_AUTH_REQUEST_CODE);
		    	s_jniCallback.setGoogleTokenErrMsg(userAuthEx.getMessage());
		    	return;
		    }
		    catch (IOException transientEx) {
		      // network or server error, the call is expected to succeed if you try again later.
		      // Don't attempt to call again immediately - the request is likely to
		      // fail, you'll hit quotas or back-off.
		    	Log.v("GOOGLE","google IOException:" + transientEx.getLocalizedMessage());
		    	s_jniCallback.setGoogleTokenErrMsg(transientEx.getLocalizedMessage());
		    	return;
		    }
		    catch (GoogleAuthException authEx) {
		      // Failure. The call is not expected to ever succeed so it should not be retried.
		    	Log.v("GOOGLE","google GoogleAuthException:" + authEx.getLocalizedMessage());
		    	s_jniCallback.setGoogleTokenErrMsg(authEx.getLocalizedMessage());
		    	return;
		    }
		    catch(Exception e)
		    {
		    	// Any other exception is only logged, so native code gets neither a token nor an
		    	// error. The same holds when getToken returns null.
		    	Log.v("GOOGLE","google Exception:" + e.getMessage());
		    }
		    
		    Log.v("GOOGLE","google getAndUseAuthTokenBlocking return!!!!");
		  }
		  
		  /**
		   * Returns at once. The token or error message arrives later through jniCallback.
		   */
		  public void fetchToken(String gmail)
		  {
			  Log.v("GOOGLE","google fetchToken email:" + gmail);
			  email = gmail;
			  getAndUseAuthTokenInAsyncTask();
		  }

}
