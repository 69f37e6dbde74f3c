/*
 * Handles each incoming FCM message. A message with notification fields becomes NotificationData,
 * gets its assets and is shown through the Notifications singleton. Every message is also turned
 * into a NOTIFICATION event: dispatched at once when an extension context is attached, or else
 * given to the store's addNotificationForDispatch labelled "inactive". Any exception goes to
 * Errors.handleException, so none escapes this method.
 */
package com.elsarix.extension.pushnotifications.fcm;

import com.elsarix.extension.pushnotifications.PushNotificationsData;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.notifications.NotificationTask;
import com.elsarix.extension.pushnotifications.notifications.Notifications;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmMessagingService
		extends FirebaseMessagingService
{
	
	
	public static final String TAG = FcmMessagingService.class.getSimpleName();
	
	
	/**
	 * Entry point for receiving a new message
	 * @param remoteMessage
	 * @see com.google.firebase.messaging.FirebaseMessagingService#onMessageReceived(com.google.firebase.messaging.RemoteMessage)
	 */
	@Override
	public void onMessageReceived( RemoteMessage remoteMessage )
	{
		Logger.d(TAG, "onMessageReceived()");
		
		try
		{
			final boolean hasNotificationFields = PushNotificationsData.hasNotificationFields( this, remoteMessage );

            final PersistentState state = PersistentState.getState( this );
            // This flag only picks the "foreground" or "background" label for a live event; the
            // stored event always says "inactive".
            final boolean applicationActive = state.getBoolean("__dtpn_ps_application_state");
			
			Logger.d(TAG, "onMessageReceived() from: %s", remoteMessage.getFrom());
			Logger.d(TAG, "onMessageReceived() hasNotificationFields=%b applicationActive=%b", hasNotificationFields, applicationActive );
			
			if (hasNotificationFields)
			{
				NotificationData n = PushNotificationsData.buildNotificationData( getApplicationContext(), remoteMessage );
				// buildNotificationData may return null; then nothing is shown, but the event
				// below is still sent.
				if (n != null)
				{
					// Assets are loaded into n before processNotification runs.
					NotificationTask.getNotificationAssets( getApplicationContext(), n );
					Notifications.instance().setContext( getApplicationContext() );
					Notifications.instance().processNotification( n );
				}
				
			}

			// This runs for every message, with or without notification fields, and startup is
			// false in both branches.
			if (Notifications.instance().extensionContext() != null)
			{
				Notifications.instance().extensionContext().dispatchEvent( 
						PushNotificationEvent.NOTIFICATION, 
						PushNotificationEvent.formatForEvent(
								PushNotificationsData.remoteMessageToPayload( remoteMessage ), 
								applicationActive ? "foreground" : "background", 
								false) );
			}
			else
			{
				// With no extension context, the service itself becomes the singleton's context
				// before its store is used.
				Notifications.instance().setContext( this );
				Notifications.instance().store().addNotificationForDispatch(
						PushNotificationEvent.NOTIFICATION,
						PushNotificationEvent.formatForEvent(
								PushNotificationsData.remoteMessageToPayload( remoteMessage ),
								"inactive",
								false) );
			}
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
	}///

}
