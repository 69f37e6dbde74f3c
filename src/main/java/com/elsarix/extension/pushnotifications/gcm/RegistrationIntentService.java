/*
 * Fetches a GCM token on the IntentService worker thread, stores it in PersistentState and reports
 * progress through the static extension context that GcmController.register sets. On success the
 * events go out as registering, then register-success with the token. On any exception they go out
 * as register-failed with the message, then a general error. With no context set, the token is
 * still stored, but nothing is dispatched.
 */
package com.elsarix.extension.pushnotifications.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.android.gms.iid.InstanceID;

/**
 * This service runs as an {@link IntentService} to perform registration with
 * GCM.
 */
public class RegistrationIntentService extends IntentService
	{
		private static final String TAG = RegistrationIntentService.class.getSimpleName();


		public RegistrationIntentService()
		{
			super( TAG );
		}


		public static final String EXTRA_SENDERID = "com.elsarix.pushnotifications.senderid";


		/**
		 * This is static so that a service instance created by the system can reach the extension.
		 * It stays set after the service finishes, and each later registration uses it.
		 */
		public static IExtensionContext extensionContext = null;


		@Override
		protected void onHandleIntent( Intent intent )
		{
			try
			{
				if (extensionContext != null)
				{
					extensionContext.dispatchEvent( "registration:registering", "" );
				}

				String senderID = "";
				// An intent extra takes priority; without one, the sender ID stored in
				// PersistentState is used.
				if (intent.hasExtra( EXTRA_SENDERID ))
				{
					senderID = intent.getStringExtra( EXTRA_SENDERID );
				}
				else
				{
					senderID = PersistentState.getState( this ).getString( "__dtpn_ps_service_id" );
				}

				InstanceID instanceID = InstanceID.getInstance( this );
				Logger.d( TAG, "instanceID.getToken( %s, %s, null );", senderID, "GCM" );
				// getToken is a blocking call, and onHandleIntent runs on the IntentService's own
				// worker thread rather than the caller's.
				String token = instanceID.getToken( senderID,
						"GCM", null );
				Logger.d( TAG, "_registered with token: %s", token );
				// The token is saved before the success event, so a listener that reads the device
				// token on success sees the new value.
				PersistentState.getState( this ).putString( "__dtpn_ps_token", token );

				if (extensionContext != null)
				{
					extensionContext.dispatchEvent( "registration:register:success",
							RegistrationEvent.formatTokenForEvent( token ) );
				}
			}
			catch (Exception e)
			{
				Errors.handleException( e );
				if (extensionContext != null)
				{
					// Both failure events use code 0; the first carries the exception's message,
					// which may be null.
					extensionContext.dispatchEvent( "registration:register:failed",
							RegistrationEvent.formatErrorForEvent( 0, e.getMessage() ) );

					extensionContext.dispatchEvent( "registration:error",
							RegistrationEvent.formatErrorForEvent( 0, "REGISTER_FAILED" ) );
				}
			}
		}

	}
