// Stand-in for OneSignal's NotificationExtenderService (OneSignal Android SDK 3.x): a OneSignal push
// is the intent that starts the app's subclass (extras as OSNotificationPayload reads them); it is
// processed on a worker thread through onNotificationProcessing, shown by default when the subclass
// does not handle it, and reported to the received handler. What displayNotification posts opens
// by starting the subclass again with ACTION_OPENED, from a tap or a button, which is reported to
// the opened handler.
package com.onesignal;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService
{
	static final String ACTION_OPENED = "com.onesignal.NotificationOpened";

	private static final String CHANNEL_ID = "OneSignal";


	public static class OverrideSettings
	{
		public NotificationCompat.Extender extender;
	}


	private Bundle _extras;
	private OSNotificationPayload _payload;

	public NotificationExtenderService()
	{
		super( "NotificationExtenderService" );
	}

	/**
	 * True when the subclass has handled the push (displayed it itself, or chosen not to).
	 */
	protected abstract boolean onNotificationProcessing( OSNotificationReceivedResult notification );

	@Override
	protected void onHandleIntent( Intent intent )
	{
		_extras = (intent.getExtras() == null ? new Bundle() : intent.getExtras());
		_payload = new OSNotificationPayload( _extras );
		_extras.putString( "id", _payload.notificationID );
		boolean inFocus = OneSignal.isAppInFocus();
		if (ACTION_OPENED.equals( intent.getAction() ))
		{
			((NotificationManager) getSystemService( NOTIFICATION_SERVICE )).cancel( _payload.notificationID.hashCode() );
			OneSignal.notificationOpened( new OSNotification( _payload, inFocus ), intent.getStringExtra( "actionID" ) );
			return;
		}
		if (!onNotificationProcessing( new OSNotificationReceivedResult( _payload ) )
				&& (!inFocus || OneSignal.inFocusDisplaying == OneSignal.OSInFocusDisplayOption.Notification))
		{
			displayNotification( new OverrideSettings() );
		}
		OneSignal.notificationReceived( new OSNotification( _payload, inFocus ) );
	}

	/**
	 * Builds the notification of the push being processed, lets the extender change it, and posts
	 * it.
	 */
	protected OSNotificationDisplayedResult displayNotification( OverrideSettings overrideSettings )
	{
		int id = _payload.notificationID.hashCode();
		NotificationManager manager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		if (Build.VERSION.SDK_INT >= 26)
		{
			manager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT ) );
		}
		int icon = getApplicationInfo().icon;
		NotificationCompat.Builder builder = new NotificationCompat.Builder( this, CHANNEL_ID )
				.setSmallIcon( icon != 0 ? icon : android.R.drawable.ic_dialog_info )
				.setContentTitle( _payload.title != null ? _payload.title : getApplicationInfo().loadLabel( getPackageManager() ) )
				.setContentText( _payload.body )
				.setDefaults( Notification.DEFAULT_ALL )
				.setAutoCancel( true )
				.setContentIntent( openIntent( null ) );
		for (int i = 0; i < _payload.actionButtons.length(); i++)
		{
			JSONObject button = _payload.actionButtons.optJSONObject( i );
			builder.addAction( 0, button.optString( "text" ), openIntent( button.optString( "id" ) ) );
		}
		if (overrideSettings != null && overrideSettings.extender != null)
		{
			builder = overrideSettings.extender.extend( builder );
		}
		manager.notify( id, builder.build() );
		OneSignal.notificationShown( this, id );
		return new OSNotificationDisplayedResult( id );
	}

	private PendingIntent openIntent( String actionID )
	{
		Intent intent = new Intent( this, getClass() ).setAction( ACTION_OPENED ).putExtras( _extras ).putExtra( "actionID", actionID );
		int requestCode = _payload.notificationID.hashCode() + (actionID == null ? 0 : actionID.hashCode());
		return PendingIntent.getService( this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	}
}
