/*
 * Turns the extras of the intent that opened this activity into one payload string, starts the
 * app's own launch activity carrying it as "notification_payload", then closes itself.
 */
package com.elsarix.extension.pushnotifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushNotificationsActivity extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{			
		super.onCreate(savedInstanceState);
		    	
    	String body = PushNotificationsData.bundleToPayload(this.getIntent().getExtras());
    	
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.putExtra("notification_payload", body);
		PushNotificationsActivity.this.startActivity(intent);
		
		PushNotificationsActivity.this.finish();
	
	}
	
}
