/*
 * Handles the broadcasts sent by notifications: a tap, a deletion, an action button, and the alarm
 * of a delayed notification. onReceive first gives the actions their package-qualified names and
 * gives Notifications its context, then branches on the action. It dispatches events through
 * dispatch() and updates NotificationStore, and it may launch the app. handleIntent() reuses
 * dispatch() for a payload that arrives on the app's launch intent.
 */
package com.elsarix.extension.pushnotifications.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.notifications.NotificationStore;
import com.elsarix.extension.pushnotifications.notifications.NotificationTask;
import com.elsarix.extension.pushnotifications.notifications.Notifications;
import com.elsarix.extension.pushnotifications.notifications.NotificationsConfig;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;

import org.json.JSONObject;

/**
 * Receives what the notifications' PendingIntents send: selection, deletion, an action button
 * and the alarm of a delayed notification. Events go to the live extension context, or are
 * stored for dispatch when none is alive.
 */
public class NotificationReceiver extends BroadcastReceiver
{
	/**
	 * Log tag for the messages onReceive and handleIntent write.
	 */
	private static final String TAG = NotificationReceiver.class.getSimpleName();
	
	/**
	 * Intent actions, named in the app's package by checkActions.
	 */
	public static String NOTIFICATION_SELECTED		= "NOTIFICATION_SELECTED";
	/**
	 * Until checkActions runs, these fields hold the bare names.
	 */
	public static String NOTIFICATION_DELETED		= "NOTIFICATION_DELETED";
	public static String NOTIFICATION_ACTION		= "NOTIFICATION_ACTION";
	public static String NOTIFICATION_DELAYED		= "NOTIFICATION_DELAYED";
	
	/**
	 * Taken from NotificationsConfig, so the receiver and the config use the same data scheme.
	 */
	public static final String NOTIFICATION_DATASCHEME	= NotificationsConfig.NOTIFICATION_DATASCHEME;
	
	
	/**
	 * Names the actions in the app's package, e.g. "<package>.NOTIFICATION_SELECTED".
	 */
	public static void checkActions( Context context )
	{
		// For a package named com.example.app, this gives "com.example.app.NOTIFICATION_SELECTED".
		String prefix = context.getPackageName() + ".";
		NOTIFICATION_SELECTED	= prefix + "NOTIFICATION_SELECTED";
		NOTIFICATION_DELETED	= prefix + "NOTIFICATION_DELETED";
		NOTIFICATION_ACTION		= prefix + "NOTIFICATION_ACTION";
		NOTIFICATION_DELAYED	= prefix + "NOTIFICATION_DELAYED";
	}
	
	
	/**
	 * Whether the app's manifest declares this receiver.
	 */
	public static boolean canReceiveNotifications( Context context )
	{
		try
		{
			// getReceiverInfo throws when the receiver is not declared, and any exception here is
			// taken to mean it is not.
			context.getPackageManager().getReceiverInfo( new ComponentName( context, NotificationReceiver.class ), 0 );
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	
	/**
	 * Dispatches the payload that PushNotificationsActivity put on the app's launch intent as a
	 * selection at startup, once.
	 */
	public static void handleIntent( Context context, Intent intent )
	{
		// Without the extra there is nothing to dispatch.
		if (intent == null || !intent.hasExtra( "notification_payload" ))
		{
			return;
		}
		String payload = intent.getStringExtra( "notification_payload" );
		// The extra is removed from the intent, so a second call with the same intent returns
		// early.
		intent.removeExtra( "notification_payload" );
		Logger.d( TAG, "handleIntent(): %s", payload );
		// The event has no id and the state "inactive", and its last argument is true.
		dispatch( context, NotificationsConfig.EVENT_NOTIFICATION_SELECTED,
				NotificationsConfig.formatForEvent( null, payload, "inactive", true ) );
	}
	
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		Logger.d( TAG, "onReceive( %s )", intent.getAction() );
		try
		{
			// Runs on every broadcast, because the static names may still be the bare ones when
			// the process has just started.
			checkActions( context );
			// Notifications gets a context before store() is used.
			Notifications.instance().setContext( context );
			NotificationStore store = Notifications.instance().store();
			
			String action		= intent.getAction();
			String idString	= intent.getStringExtra( "notification_id" );
			// A missing or non-numeric id throws here. The catch below then drops the whole
			// broadcast, including a delayed alarm.
			int id				= Integer.parseInt( idString );
			String payload		= intent.getStringExtra( "notification_payload" );
			String groupKey		= intent.getStringExtra( "notification_groupkey" );
			// True when the intent does not set this extra.
			boolean launchApp	= intent.getBooleanExtra( "notification_launchapp", true );
			
			boolean alive		= Notifications.instance().extensionContext() != null;
			// With no live context the state is "inactive". With a live context it is "foreground"
			// when the stored APPLICATION_ACTIVE flag is true and "background" otherwise. The
			// event formatters receive !alive.
			String state		= !alive ? "inactive" : PersistentState.getState( context ).getBoolean( NotificationsConfig.APPLICATION_ACTIVE ) ? "foreground" : "background";
			
			if (NOTIFICATION_DELAYED.equals( action ))
			{
				// The stored notification is rebuilt from its JSON and handed to NotificationTask.
				// The return that follows means an alarm never launches the app.
				NotificationData nd = new NotificationData().fromJSON( new JSONObject( intent.getStringExtra( "notification_data" ) ) );
				new NotificationTask( context, nd, true ).execute();
				return;
			}
			
			if (NOTIFICATION_SELECTED.equals( action ))
			{
				if (groupKey != null)
				{
					// The group is read from the store before clearGroup, so the event is built
					// from the group as it was stored.
					dispatch( context, NotificationsConfig.EVENT_GROUP_SELECTED,
							NotificationsConfig.formatForGroupSelectedEvent( groupKey, store.getGroup( groupKey ), state, !alive ) );
					store.clearGroup( groupKey );
				}
				else
				{
					dispatch( context, NotificationsConfig.EVENT_NOTIFICATION_SELECTED,
							NotificationsConfig.formatForEvent( idString, payload, state, !alive ) );
					// An ongoing notification stays shown
					if (!intent.getBooleanExtra( "notification_ongoing", false ))
					{
						// Only a notification that is not ongoing is removed, together with the
						// refresh of its group.
						removeFromStore( store, id );
					}
				}
			}
			else if (NOTIFICATION_DELETED.equals( action ))
			{
				// A deletion sends no event and never opens the app.
				launchApp = false;
				if (groupKey != null)
				{
					store.clearGroup( groupKey );
				}
				else
				{
					removeFromStore( store, id );
				}
			}
			else if (NOTIFICATION_ACTION.equals( action ))
			{
				dispatch( context, NotificationsConfig.EVENT_ACTION,
						NotificationsConfig.formatForEvent( idString, payload, state, !alive, intent.getStringExtra( "notification_identifier" ) ) );
				// Cancelling is the default. If the id is no longer in the store, nothing is
				// cancelled.
				if (intent.getBooleanExtra( "notification_cancelonaction", true ))
				{
					NotificationData nd = store.get( id );
					if (nd != null)
					{
						Notifications.instance().cancelNotification( nd );
					}
				}
			}
			
			// Selection and action buttons open the app unless the intent's launch extra was
			// false.
			if (launchApp)
			{
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
				if (launchIntent != null)
				{
					// A receiver's context is not an activity, so the start needs NEW_TASK.
					// REORDER_TO_FRONT brings an activity that is already running to the front.
					launchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					context.startActivity( launchIntent );
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is handed to Errors, and the receiver returns normally.
			Errors.handleException( e );
		}
	}
	
	
	/**
	 * Drops the notification from the store and refreshes its group's summary.
	 */
	private static void removeFromStore( NotificationStore store, int id )
	{
		// clear returns the removed notification, or null when the id was not stored. The group is
		// refreshed only when something was removed.
		NotificationData nd = store.clear( id );
		if (nd != null)
		{
			Notifications.instance().processGroupNotification( nd, false );
		}
	}
	
	
	/**
	 * With a live extension context the event goes out at once. Otherwise Notifications is given
	 * this context so that store() can be reached, and the event is stored to be dispatched later.
	 */
	private static void dispatch( Context context, String code, String data )
	{
		IExtensionContext extContext = Notifications.instance().extensionContext();
		if (extContext != null)
		{
			extContext.dispatchEvent( code, data );
		}
		else
		{
			Notifications.instance().setContext( context );
			Notifications.instance().store().addNotificationForDispatch( code, data );
		}
	}
	
}
