package com.elsarix.extension.pushnotifications.services;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.azure.AzureController;
import com.elsarix.extension.pushnotifications.channels.Channel;
import com.elsarix.extension.pushnotifications.channels.ChannelGroup;
import com.elsarix.extension.pushnotifications.content.FileProvider;
import com.elsarix.extension.pushnotifications.fcm.FcmController;
import com.elsarix.extension.pushnotifications.gcm.GcmController;
import com.elsarix.extension.pushnotifications.notifications.NotificationStore;
import com.elsarix.extension.pushnotifications.notifications.Notifications;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationDispatch;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.onesignal.OneSignalController;
import com.elsarix.extension.pushnotifications.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The context's controller: it chooses the service controller in setup() and passes the service
 * calls on to it, so those calls throw until setup() has chosen one. Authorisation, device
 * settings and the application-active state are handled here for every service.
 */
public class ServicesController
		implements ServiceController
{
	public static final String TAG = ServicesController.class.getSimpleName();
	
	public static final String AUTHORISED	= "authorised";
	public static final String DENIED		= "denied";
	
	
	private IExtensionContext	_extContext;
	private ServiceController	_controller = null;
	
	
	public ServicesController( IExtensionContext extContext )
	{
		_extContext = extContext;
	}
	
	
	@Override
	public void dispose()
	{
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
		// Events arriving from now on are stored for dispatch instead of sent to a dead context.
		if (Notifications.instance().extensionContext() == _extContext)
		{
			Notifications.instance().setExtensionContext( null );
		}
	}
	
	
	//
	//  SETUP
	//
	
	public boolean isServiceSupported( String type )
	{
		Activity activity = _extContext.getActivity();
		switch (type)
		{
			case Service.FCM:
			case Service.DEFAULT:
				return FcmController.isSupported( activity );
			case Service.GCM:
				return GcmController.isSupported( activity );
			case Service.ONESIGNAL:
				return new OneSignalController( _extContext, null ).isSupported();
			case Service.AZURE:
				return new AzureController( _extContext, null ).isSupported();
		}
		return false;
	}
	
	
	/**
	 * Chooses the controller for service.type, stores the settings the services and receivers read
	 * back, creates the channels and hands the context to Notifications. False for a type Android
	 * does not serve (apns).
	 */
	public boolean setup( Service service )
	{
		Logger.d( TAG, "setup( %s )", service.type );
		switch (service.type)
		{
			case Service.FCM:
			case Service.DEFAULT:
				_controller = new FcmController( _extContext, service );
				break;
			case Service.GCM:
				_controller = new GcmController( _extContext, service );
				break;
			case Service.ONESIGNAL:
				_controller = new OneSignalController( _extContext, service );
				break;
			case Service.AZURE:
				_controller = new AzureController( _extContext, service );
				break;
			default:
				return false;
		}
		
		Activity activity = _extContext.getActivity();
		PersistentState state = PersistentState.getState( activity );
		state.putString( PersistentState.SERVICE_TYPE, service.type );
		state.putString( PersistentState.SERVICE_ID, service.serviceId );
		state.putString( PersistentState.SERVICE_KEY, service.serviceKey );
		state.putBoolean( PersistentState.SERVICE_NOTIFY_WHEN_ACTIVE, service.enableNotificationsWhenActive );
		state.putString( PersistentState.SERVICE_CATEGORIES, Service.categoriesToString( service.categories ) );
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager manager = (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );
			for (ChannelGroup group : service.channelGroups)
			{
				manager.createNotificationChannelGroup( new NotificationChannelGroup( group.id, group.name ) );
			}
			for (Channel c : service.channels)
			{
				NotificationChannel channel = new NotificationChannel( c.id, c.name, c.importance );
				channel.setDescription( c.description );
				if (c.groupId != null && c.groupId.length() > 0)
				{
					channel.setGroup( c.groupId );
				}
				channel.setShowBadge( c.enableBadge );
				channel.enableLights( c.enableLights );
				channel.enableVibration( c.enableVibration );
				if (c.sound != null && c.sound.length() > 0)
				{
					// The sound asset is played by the system UI process, through the file provider.
					Uri soundUri = FileProviderUtils.copyAssetToProvider( activity, FileProvider.authority( activity ), c.sound );
					if (soundUri != null)
					{
						activity.grantUriPermission( "com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION );
						channel.setSound( soundUri, new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_NOTIFICATION ).build() );
					}
				}
				manager.createNotificationChannel( channel );
			}
		}
		
		Notifications.instance().setExtensionContext( _extContext );
		return true;
	}
	
	
	//
	//  AUTHORISATION / SETTINGS
	//
	
	public String authorisationStatus()
	{
		return hasAuthorisation() ? AUTHORISED : DENIED;
	}
	
	
	public boolean hasAuthorisation()
	{
		return NotificationManagerCompat.from( _extContext.getActivity() ).areNotificationsEnabled();
	}
	
	
	/**
	 * There is nothing to ask here: with the app's target below 33, Android 13 asks for the
	 * notification permission itself when setup creates the first channel. This answers whether
	 * notifications are enabled.
	 */
	public boolean requestAuthorisation()
	{
		return hasAuthorisation();
	}
	
	
	public boolean canOpenDeviceSettings()
	{
		return true;
	}
	
	
	/**
	 * Opens the app's notification settings, or the app details below API 26.
	 */
	public boolean openDeviceSettings()
	{
		Activity activity = _extContext.getActivity();
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent = new Intent( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
			intent.putExtra( Settings.EXTRA_APP_PACKAGE, activity.getPackageName() );
		}
		else
		{
			intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", activity.getPackageName(), null ) );
		}
		activity.startActivity( intent );
		return true;
	}
	
	
	//
	//  LIFECYCLE
	//
	
	public void onStart()
	{
		setApplicationActive( true );
	}
	
	public void onRestart()
	{
		// always followed by onStart()
	}
	
	public void onResume()
	{
		setApplicationActive( true );
	}
	
	public void onPause()
	{
		setApplicationActive( false );
	}
	
	public void onStop()
	{
		setApplicationActive( false );
	}
	
	public void onDestroy()
	{
		setApplicationActive( false );
	}
	
	
	/**
	 * Stores the state read by Notifications and the messaging services; on becoming active sends
	 * the events stored while no context was alive.
	 */
	private void setApplicationActive( boolean active )
	{
		Activity activity = _extContext.getActivity();
		PersistentState.getState( activity ).putBoolean( PersistentState.APPLICATION_ACTIVE, active );
		if (active)
		{
			Notifications.instance().setContext( activity );
			NotificationStore store = Notifications.instance().store();
			for (NotificationDispatch d : store.getNotificationForDispatch())
			{
				_extContext.dispatchEvent( d.code, d.data );
			}
			store.clearNotificationForDispatch();
		}
	}
	
	
	//
	//  SERVICE CONTROLLER (the one setup chose)
	//
	
	@Override
	public boolean isSupported()
	{
		// Before setup the extension itself answers: it runs on every Android device.
		return _controller == null || _controller.isSupported();
	}
	
	@Override
	public void register()
	{
		_controller.register();
	}
	
	@Override
	public void unregister()
	{
		_controller.unregister();
	}
	
	@Override
	public String getDeviceToken()
	{
		return _controller.getDeviceToken();
	}
	
	@Override
	public String getServiceToken()
	{
		return _controller.getServiceToken();
	}
	
	@Override
	public void checkStartupData()
	{
		_controller.checkStartupData();
	}
	
	@Override
	public void cancelAll()
	{
		_controller.cancelAll();
	}
	
	@Override
	public boolean canSubscribeToTopics()
	{
		return _controller.canSubscribeToTopics();
	}
	
	@Override
	public boolean subscribeToTopic( String topic )
	{
		return _controller.subscribeToTopic( topic );
	}
	
	@Override
	public boolean unsubscribeFromTopic( String topic )
	{
		return _controller.unsubscribeFromTopic( topic );
	}
	
	@Override
	public boolean canSendTags()
	{
		return _controller.canSendTags();
	}
	
	@Override
	public boolean sendTags( HashMap<String, String> tags )
	{
		return _controller.sendTags( tags );
	}
	
	@Override
	public boolean getTags()
	{
		return _controller.getTags();
	}
	
	@Override
	public boolean deleteTags( ArrayList<String> tags )
	{
		return _controller.deleteTags( tags );
	}
	
	@Override
	public boolean provideUserConsent( boolean consent )
	{
		return _controller.provideUserConsent( consent );
	}
	
}
