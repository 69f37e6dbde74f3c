// Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid before 17.1): the service that
// FirebaseInstanceId starts with the token event; the app's subclass hears onTokenRefresh on a
// worker thread.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService
{
	public FirebaseInstanceIdService()
	{
		super( "FirebaseInstanceIdService" );
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		onTokenRefresh();
	}

	/**
	 * A new token was issued; FirebaseInstanceId.getToken() returns it.
	 */
	public void onTokenRefresh()
	{
	}
}
