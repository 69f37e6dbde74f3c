// Stand-in for Azure Notification Hubs' NotificationHub (notification-hubs-android-sdk): the
// device's registration on a hub, named by its path and the namespace's connection string, kept in
// preferences: registering again updates it under the same id, unregistering deletes it.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationHub
{
	private final SharedPreferences _preferences;
	private final String _key;

	/**
	 * A connection string without Endpoint, SharedAccessKeyName and SharedAccessKey is refused.
	 */
	public NotificationHub( String notificationHubPath, String connectionString, Context context )
	{
		if (notificationHubPath == null || notificationHubPath.length() == 0)
		{
			throw new IllegalArgumentException( "notificationHubPath" );
		}
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : (connectionString == null ? "" : connectionString).split( ";" ))
		{
			int equals = part.indexOf( '=' );
			if (equals > 0)
			{
				parts.put( part.substring( 0, equals ).trim(), part.substring( equals + 1 ).trim() );
			}
		}
		for (String name : new String[] { "Endpoint", "SharedAccessKeyName", "SharedAccessKey" })
		{
			if (!parts.containsKey( name ) || parts.get( name ).length() == 0)
			{
				throw new IllegalArgumentException( "The connection string has no " + name );
			}
		}
		_preferences = context.getApplicationContext().getSharedPreferences( "com.microsoft.windowsazure.messaging", Context.MODE_PRIVATE );
		_key = parts.get( "Endpoint" ) + "|" + notificationHubPath;
	}

	/**
	 * Registers the push handle (the FCM token) and returns the registration.
	 */
	public synchronized Registration register( String pnsHandle ) throws Exception
	{
		if (pnsHandle == null || pnsHandle.length() == 0)
		{
			throw new IllegalArgumentException( "pnsHandle" );
		}
		String registrationId = _preferences.getString( _key, null );
		if (registrationId == null)
		{
			registrationId = UUID.randomUUID().toString();
		}
		_preferences.edit().putString( _key, registrationId ).commit();
		return new Registration( registrationId );
	}

	public synchronized void unregister() throws Exception
	{
		_preferences.edit().remove( _key ).commit();
	}
}
