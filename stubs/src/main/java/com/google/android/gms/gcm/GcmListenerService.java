// Stand-in for GCM's GcmListenerService (play-services-gcm): a GCM message is the intent that starts
// the app's subclass; it hears onMessageReceived on a worker thread with the sender ("from" extra)
// and the other extras as the data bundle.
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService
{
	public GcmListenerService()
	{
		super( "GcmListenerService" );
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		Bundle data = (intent.getExtras() == null ? new Bundle() : intent.getExtras());
		String from = data.getString( "from" );
		data.remove( "from" );
		onMessageReceived( from, data );
	}

	public void onMessageReceived( String from, Bundle data )
	{
	}
}
