// Stand-in for the OneSignal Android SDK 3.x (com.onesignal.OneSignal): the device's player id and
// push token are issued once the app is initialised (and, where required, the user has consented)
// and kept in preferences, the push token until the user unsubscribes; tags and consent are kept
// there too, and the handlers and observers the app passes in are called.
package com.onesignal;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Everything happens on the device and on the calling thread: ids, tags, consent and subscription
 * are kept in the "OneSignal" shared preferences, and handlers are called before the method
 * returns. The OneSignal SDK instead registers over the network with its server and with Google's
 * push service, and answers later.
 */
public class OneSignal
{
	private static final String TAG = "OneSignal";

	public enum LOG_LEVEL
	{
		NONE, ERROR, WARN, VERBOSE
	}

	public enum OSInFocusDisplayOption
	{
		None, InAppAlert, Notification
	}

	public interface NotificationOpenedHandler
	{
		void notificationOpened( OSNotificationOpenResult result );
	}

	public interface NotificationReceivedHandler
	{
		void notificationReceived( OSNotification notification );
	}

	public interface IdsAvailableHandler
	{
		void idsAvailable( String userId, String registrationId );
	}

	public interface GetTagsHandler
	{
		void tagsAvailable( JSONObject tags );
	}


	/**
	 * Settings read by init.
	 */
	public static class Builder
	{
		boolean unsubscribeWhenNotificationsAreDisabled = false;

		public Builder unsubscribeWhenNotificationsAreDisabled( boolean set )
		{
			unsubscribeWhenNotificationsAreDisabled = set;
			return this;
		}

		/**
		 * No other receivers are here to filter.
		 */
		public Builder filterOtherGCMReceivers( boolean set )
		{
			return this;
		}
	}


	public static String sdkType = "native";

	private static LOG_LEVEL _logLevel = LOG_LEVEL.WARN;
	private static boolean _requiresUserPrivacyConsent = false;
	private static Builder _builder = null;
	static OSInFocusDisplayOption inFocusDisplaying = OSInFocusDisplayOption.InAppAlert;

	private static Context _context = null;
	private static String _appId = null;
	private static NotificationOpenedHandler _openedHandler = null;
	private static NotificationReceivedHandler _receivedHandler = null;
	private static final List<OSPermissionObserver> _permissionObservers = new ArrayList<OSPermissionObserver>();
	private static final List<OSSubscriptionObserver> _subscriptionObservers = new ArrayList<OSSubscriptionObserver>();
	private static final List<IdsAvailableHandler> _idsHandlers = new ArrayList<IdsAvailableHandler>();


	public static void setLogLevel( LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel )
	{
		// Here visualLevel is ignored, whereas in the SDK it sets the level at which messages are
		// also shown to the user in dialogs.
		_logLevel = logCatLevel;
	}

	public static void setRequiresUserPrivacyConsent( boolean required )
	{
		_requiresUserPrivacyConsent = required;
	}

	/**
	 * Nothing here reads the location.
	 */
	public static void setLocationShared( boolean enable )
	{
	}

	public static synchronized Builder getCurrentOrNewInitBuilder()
	{
		if (_builder == null)
		{
			_builder = new Builder();
		}
		return _builder;
	}

	public static void setInFocusDisplaying( OSInFocusDisplayOption displayOption )
	{
		inFocusDisplaying = displayOption;
	}

	/**
	 * Starts OneSignal for the app; an app id that is not a UUID is refused. Handlers and observers
	 * belong to the application: another application (process) starts with none.
	 */
	public static synchronized void init( Context context, String googleProjectNumber, String oneSignalAppId,
			NotificationOpenedHandler notificationOpenedHandler, NotificationReceivedHandler notificationReceivedHandler )
	{
		// Here googleProjectNumber is ignored, while the SDK uses it as the sender id when it
		// registers for pushes.
		Context application = context.getApplicationContext();
		if (application != _context)
		{
			_permissionObservers.clear();
			_subscriptionObservers.clear();
			_idsHandlers.clear();
		}
		_context = application;
		_openedHandler = notificationOpenedHandler;
		_receivedHandler = notificationReceivedHandler;
		_appId = null;
		try
		{
			UUID.fromString( oneSignalAppId );
			_appId = oneSignalAppId;
		}
		catch (Exception e)
		{
			log( LOG_LEVEL.ERROR, "OneSignal AppId format is invalid: " + oneSignalAppId );
			return;
		}
		getCurrentOrNewInitBuilder();
		sync( "init()" );
	}

	public static synchronized void addPermissionObserver( OSPermissionObserver observer )
	{
		if (!_permissionObservers.contains( observer ))
		{
			_permissionObservers.add( observer );
		}
	}

	public static synchronized void addSubscriptionObserver( OSSubscriptionObserver observer )
	{
		if (!_subscriptionObservers.contains( observer ))
		{
			_subscriptionObservers.add( observer );
		}
	}

	public static synchronized void removePermissionObserver( OSPermissionObserver observer )
	{
		_permissionObservers.remove( observer );
	}

	public static synchronized void removeSubscriptionObserver( OSSubscriptionObserver observer )
	{
		_subscriptionObservers.remove( observer );
	}

	/**
	 * The user's choice to get pushes: unsubscribing drops the push token, subscribing issues one.
	 */
	public static synchronized void setSubscription( boolean enable )
	{
		if (_context == null)
		{
			return;
		}
		preferences().edit().putBoolean( "subscription", enable ).commit();
		sync( "setSubscription()" );
	}

	/**
	 * The handler hears the ids once the player id is issued.
	 */
	public static synchronized void idsAvailable( IdsAvailableHandler handler )
	{
		_idsHandlers.add( handler );
		sync( "idsAvailable()" );
	}

	public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState()
	{
		return new OSPermissionSubscriptionState( subscriptionState() );
	}

	/**
	 * Removes the notifications OneSignal posted.
	 */
	public static synchronized void clearOneSignalNotifications()
	{
		if (_context == null)
		{
			return;
		}
		NotificationManager manager = (NotificationManager) _context.getSystemService( Context.NOTIFICATION_SERVICE );
		for (String id : preferences().getStringSet( "notifications", new HashSet<String>() ))
		{
			manager.cancel( Integer.parseInt( id ) );
		}
		preferences().edit().remove( "notifications" ).commit();
	}

	/**
	 * Keeps the tags; an empty value deletes its tag.
	 */
	public static synchronized void sendTags( JSONObject keyValues )
	{
		if (!ready( "sendTags()" ))
		{
			return;
		}
		JSONObject tags = tags();
		for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			String value = keyValues.optString( key, "" );
			if (value.length() == 0)
			{
				tags.remove( key );
			}
			else
			{
				try
				{
					tags.put( key, value );
				}
				catch (Exception e)
				{
				}
			}
		}
		preferences().edit().putString( "tags", tags.toString() ).commit();
	}

	public static synchronized void getTags( GetTagsHandler getTagsHandler )
	{
		if (!ready( "getTags()" ))
		{
			return;
		}
		// Here the tags come from preferences and reach the handler before getTags returns,
		// whereas the SDK fetches them from OneSignal's server and answers on another thread.
		getTagsHandler.tagsAvailable( tags() );
	}

	public static synchronized void deleteTags( Collection<String> keys )
	{
		if (!ready( "deleteTags()" ))
		{
			return;
		}
		JSONObject tags = tags();
		for (String key : keys)
		{
			tags.remove( key );
		}
		preferences().edit().putString( "tags", tags.toString() ).commit();
	}

	/**
	 * The user's consent, kept; with it a start that waited for it goes on.
	 */
	public static synchronized void provideUserConsent( boolean consent )
	{
		if (_context == null)
		{
			return;
		}
		preferences().edit().putBoolean( "consent", consent ).commit();
		if (consent)
		{
			sync( "provideUserConsent()" );
		}
	}


	//
	//  For NotificationExtenderService
	//

	static synchronized void notificationReceived( OSNotification notification )
	{
		if (_receivedHandler != null)
		{
			_receivedHandler.notificationReceived( notification );
		}
	}

	static synchronized void notificationOpened( OSNotification notification, String actionID )
	{
		if (_openedHandler != null)
		{
			_openedHandler.notificationOpened( new OSNotificationOpenResult( notification, new OSNotificationAction( actionID ) ) );
		}
	}

	static synchronized void notificationShown( Context context, int androidNotificationId )
	{
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences( TAG, Context.MODE_PRIVATE );
		Set<String> ids = new HashSet<String>( preferences.getStringSet( "notifications", new HashSet<String>() ) );
		ids.add( String.valueOf( androidNotificationId ) );
		preferences.edit().putStringSet( "notifications", ids ).commit();
	}

	static boolean isAppInFocus()
	{
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState( process );
		return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}


	//
	//  The device's record, as OneSignal's server would keep it
	//

	private static SharedPreferences preferences()
	{
		return _context.getSharedPreferences( TAG, Context.MODE_PRIVATE );
	}

	private static boolean ready( String method )
	{
		if (_context == null || _appId == null)
		{
			log( LOG_LEVEL.ERROR, method + " was called before OneSignal.init()" );
			return false;
		}
		if (_requiresUserPrivacyConsent && !preferences().getBoolean( "consent", false ))
		{
			log( LOG_LEVEL.WARN, method + " was called before the user provided privacy consent" );
			return false;
		}
		return true;
	}

	private static OSSubscriptionState subscriptionState()
	{
		if (_context == null)
		{
			return new OSSubscriptionState( null, null );
		}
		return new OSSubscriptionState( preferences().getString( "player_id", null ), preferences().getString( "push_token", null ) );
	}

	private static JSONObject tags()
	{
		try
		{
			return new JSONObject( preferences().getString( "tags", "{}" ) );
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}

	/**
	 * Brings the device's record up to date: issues the player id, issues or drops the push token
	 * as the user is subscribed, and tells the observers and waiting handlers.
	 */
	private static void sync( String method )
	{
		if (!ready( method ))
		{
			return;
		}
		SharedPreferences preferences = preferences();
		OSSubscriptionState from = subscriptionState();
		boolean enabled = NotificationManagerCompat.from( _context ).areNotificationsEnabled();
		boolean subscribed = preferences.getBoolean( "subscription", true ) && (enabled || !_builder.unsubscribeWhenNotificationsAreDisabled);
		boolean permissionChanged = (!preferences.contains( "permission" ) || preferences.getBoolean( "permission", false ) != enabled);

		SharedPreferences.Editor editor = preferences.edit().putBoolean( "permission", enabled );
		if (from.getUserId() == null)
		{
			// The player id is a random UUID made on the device, where the SDK gets it from
			// OneSignal's server.
			editor.putString( "player_id", UUID.randomUUID().toString() );
		}
		if (!subscribed)
		{
			editor.remove( "push_token" );
		}
		else if (from.getPushToken() == null)
		{
			// The push token is a random UUID made on the device, where the SDK gets it from
			// Google's push service.
			editor.putString( "push_token", UUID.randomUUID().toString() );
		}
		editor.commit();
		OSSubscriptionState to = subscriptionState();

		if (permissionChanged)
		{
			for (OSPermissionObserver observer : new ArrayList<OSPermissionObserver>( _permissionObservers ))
			{
				observer.onOSPermissionChanged( new OSPermissionStateChanges() );
			}
		}
		if (!to.getUserId().equals( from.getUserId() ) || !String.valueOf( to.getPushToken() ).equals( String.valueOf( from.getPushToken() ) ))
		{
			for (OSSubscriptionObserver observer : new ArrayList<OSSubscriptionObserver>( _subscriptionObservers ))
			{
				observer.onOSSubscriptionChanged( new OSSubscriptionStateChanges( to ) );
			}
		}
		List<IdsAvailableHandler> handlers = new ArrayList<IdsAvailableHandler>( _idsHandlers );
		_idsHandlers.clear();
		for (IdsAvailableHandler handler : handlers)
		{
			handler.idsAvailable( to.getUserId(), to.getPushToken() );
		}
	}

	private static void log( LOG_LEVEL level, String message )
	{
		if (level.ordinal() <= _logLevel.ordinal())
		{
			Log.println( level == LOG_LEVEL.ERROR ? Log.ERROR : Log.WARN, TAG, message );
		}
	}
}
