// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): an FCM
// message is the intent that starts the app's subclass; it hears onMessageReceived on a worker
// thread with the RemoteMessage made from the intent's extras.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class FirebaseMessagingService extends IntentService
{
	public FirebaseMessagingService()
	{
		super( "FirebaseMessagingService" );
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		Bundle extras = intent.getExtras();
		onMessageReceived( new RemoteMessage( extras == null ? new Bundle() : extras ) );
	}

	public void onMessageReceived( RemoteMessage remoteMessage )
	{
	}
}
