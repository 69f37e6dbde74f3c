/*
 * Receives GCM messages, posts a local notification when the data has notification fields, and
 * always forwards the payload to the extension as a notification event. If the extension context
 * is live, the event is dispatched at once and tagged foreground or background from a flag kept in
 * PersistentState. Otherwise the event is stored for later dispatch and tagged inactive.
 */
package com.elsarix.extension.pushnotifications.gcm;

import android.os.Bundle;

import com.elsarix.core.utils.DebugUtil;
import com.elsarix.extension.pushnotifications.PushNotificationsData;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.notifications.NotificationTask;
import com.elsarix.extension.pushnotifications.notifications.Notifications;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Logger;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService
	{
		private static final String TAG = GcmListenerService.class.getSimpleName();

		/**
		 * Called when message is received.
		 *
		 * @param from
		 *            SenderID of the sender.
		 * @param data
		 *            Data bundle containing message data as key/value pairs.
		 *            For Set of keys use data.keySet().
		 */
		@Override
		public void onMessageReceived( String from, Bundle data )
		{
			Logger.d( TAG, "onMessageReceived( %s, %s )", from, DebugUtil.bundleToString( data ) );

			// VALIDATE EVENT DATA
			boolean hasNotificationFields = PushNotificationsData.hasNotificationFields( this, data );
			// The stored flag, not the live process state, decides between foreground and
			// background.
			boolean applicationActive = PersistentState.getState( this )
					.getBoolean( "__dtpn_ps_application_state" );

			Logger.d( TAG, "onMessageReceived() hasNotificationFields=%b applicationActive=%b", hasNotificationFields, applicationActive );

			if (hasNotificationFields)
			{
				NotificationData notificationData = PushNotificationsData.buildNotificationData( this, data );
				if (notificationData != null)
				{
					// When buildNotificationData returns null, no notification is shown, but the
					// event below is still sent.
					new NotificationTask( this, notificationData ).execute();
				}
			}

			// SEND EVENT
			if (Notifications.instance().extensionContext() != null)
			{
				Notifications.instance().extensionContext().dispatchEvent( PushNotificationEvent.NOTIFICATION,
						PushNotificationEvent.formatForEvent( PushNotificationsData.bundleToPayload( data ), applicationActive ? "foreground" : "background", false ) );
			}
			else
			{
				// With no extension context, this service becomes the context so the store can be
				// reached. The event is then queued with the inactive state, to be dispatched once
				// the extension is running.
				Notifications.instance().setContext( this );
				Notifications.instance().store().addNotificationForDispatch( PushNotificationEvent.NOTIFICATION,
						PushNotificationEvent.formatForEvent( PushNotificationsData.bundleToPayload( data ), "inactive", false ) );
			}

		}

	}
