/*
 * Registers the current Firebase token with the Azure notification hub on an IntentService worker
 * thread. It reads the hub id and key from PersistentState, registers the token, and stores both
 * the token and the registration id. While AzureController is registered and has a context, it
 * dispatches register:success the first time and registration:changed after that. It is started by
 * AzureController.register and by AzureInstanceIDService on token refresh.
 */
package com.elsarix.extension.pushnotifications.azure;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

public class AzureRegistrationService extends IntentService
{
	
	public static final String TAG 							= AzureRegistrationService.class.getSimpleName();
	
	
	public AzureRegistrationService() 
	{
		// The name is used for the IntentService worker thread.
		super( TAG );
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) 
	{
		Logger.d( TAG, "onHandleIntent()");
		try
		{
			PersistentState 	ps 					= PersistentState.getState(this);
			
			String serviceId						= ps.getString( "__dtpn_ps_service_id" );
			String serviceKey						= ps.getString( "__dtpn_ps_service_key" );
			Logger.d( TAG, "handleTokenRefresh(): serviceId: %s", serviceId );
			// Logs only whether a key exists, masking its value.
			Logger.d( TAG, "handleTokenRefresh(): serviceKey: %s", (serviceKey == null || serviceKey.length() == 0) ? "" : "****" );
			
			// With either hub value empty the service stops silently, so no success or failure
			// event is sent.
			if (serviceId.length() == 0 || serviceKey.length() == 0)
			{
				Logger.d(TAG, "Service not yet set");
				return;
			}
						
			String token 							= FirebaseInstanceId.getInstance().getToken();
			Logger.d( TAG, "handleTokenRefresh(): token: %s", token );
	
					
			NotificationHub 	notificationHub		= new NotificationHub( serviceId, serviceKey, this );
			// This is a blocking network call, which is acceptable here because onHandleIntent
			// runs off the main thread.
			Registration 		registration		= notificationHub.register( token );
			String 				serviceToken		= registration.getRegistrationId();
		    
			Logger.d( TAG, "handleTokenRefresh(): NotificationHub.register(): %s", serviceToken );
			
			ps.putString( "__dtpn_ps_token", token );
			// The stored registration id is what AzureController.getServiceToken later returns.
			ps.putString( "__dtpn_ps_service_token", serviceToken );
			
			
			// Dispatch
			if ( AzureController.extensionContext != null && AzureController.registered )
			{
				Logger.d( TAG, "handleTokenRefresh(): dispatch" );
				// The flag is reset by each register call, so after a register call the first
				// completed registration is register:success and later token refreshes are
				// registration:changed.
				if (!AzureController.hasDispatchedRegisterSuccess)
				{
					AzureController.hasDispatchedRegisterSuccess = true;
					AzureController.extensionContext.dispatchEvent( "registration:register:success", RegistrationEvent.formatTokenForEvent(token, serviceToken) );					
				}
				else
				{
					AzureController.extensionContext.dispatchEvent( "registration:changed", RegistrationEvent.formatTokenForEvent(token, serviceToken) );					
				}
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed hub registration is reported, as the other services report theirs.
			if ( AzureController.extensionContext != null && AzureController.registered )
			{
				// For example, a rejected key is reported as register:failed with code 0 and the
				// exception message, but only while the controller is registered.
				AzureController.extensionContext.dispatchEvent( "registration:register:failed", RegistrationEvent.formatErrorForEvent( 0, e.getMessage() ) );
			}
		}
	}

}
