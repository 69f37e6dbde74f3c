// Stand-in for Firebase Instance ID (firebase-iid): the app instance's FCM token, issued when asked,
// kept in preferences until deleted. A new token reaches the app as Android delivers it: the
// token event starts the app's services that declare it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId
{
	/**
	 * Preferences of the instance: its token, and the topics it is subscribed to (kept by
	 * FirebaseMessaging), so deleting the instance drops both.
	 */
	public static final String PREFERENCES = "com.google.firebase.iid";

	static final String ACTION_TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	private final Context _context;

	private FirebaseInstanceId( Context context )
	{
		_context = context;
	}

	/**
	 * The instance of the default app; without one, Firebase throws.
	 */
	public static FirebaseInstanceId getInstance()
	{
		return new FirebaseInstanceId( FirebaseApp.getInstance().getApplicationContext() );
	}

	/**
	 * The token, or null while there is none yet: then one is issued and delivered by the token
	 * event, and returned from then on.
	 */
	public String getToken()
	{
		synchronized (FirebaseInstanceId.class)
		{
			SharedPreferences preferences = _context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
			String token = preferences.getString( "token", null );
			if (token == null)
			{
				preferences.edit().putString( "token", UUID.randomUUID().toString() ).commit();
				Intent event = new Intent( ACTION_TOKEN_EVENT ).setPackage( _context.getPackageName() );
				for (ResolveInfo info : _context.getPackageManager().queryIntentServices( event, 0 ))
				{
					_context.startService( new Intent( event ).setClassName( info.serviceInfo.packageName, info.serviceInfo.name ) );
				}
			}
			return token;
		}
	}

	/**
	 * Deletes the instance: its token and its topics.
	 */
	public void deleteInstanceId() throws IOException
	{
		_context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ).edit().clear().commit();
	}
}
