package com.elsarix.extension.pushnotifications.azure;

import android.content.Intent;

import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AzureInstanceIDService extends FirebaseInstanceIdService
{
	final static public String TAG = AzureInstanceIDService.class.getSimpleName();
	
	
	/**
	 * Called when the Instance ID token is updated; starts the
	 * registration service to register the new token with the notification hub.
	 */
	@Override
	public void onTokenRefresh() 
	{				
		// Every token refresh runs the full hub registration again. That service returns early if
		// no service id and key have been stored yet.
		Logger.d( TAG, "onTokenRefresh()" );
		
		Intent intent = new Intent(this, AzureRegistrationService.class);
        startService(intent);
        		
	}
	
	
}
