// Stand-in for Google's InstanceID (play-services-iid, for GCM): tokens for a sender id and scope,
// issued when asked and kept in preferences until the instance is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	/**
	 * Preferences of the instance: its tokens, and the topics of each (kept by GcmPubSub), so
	 * deleting the instance drops both.
	 */
	public static final String PREFERENCES = "com.google.android.gms.iid";

	private final SharedPreferences _preferences;

	private InstanceID( SharedPreferences preferences )
	{
		_preferences = preferences;
	}

	public static InstanceID getInstance( Context context )
	{
		return new InstanceID( context.getApplicationContext().getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ) );
	}

	/**
	 * The token that authorizes the sender for the scope; the same one until deleted. A sender id
	 * or scope that is empty is refused.
	 */
	public synchronized String getToken( String authorizedEntity, String scope, Bundle extras ) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0)
		{
			throw new IOException( "INVALID_SENDER" );
		}
		String key = "token|" + authorizedEntity + "|" + scope;
		String token = _preferences.getString( key, null );
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			_preferences.edit().putString( key, token ).commit();
		}
		return token;
	}

	/**
	 * Deletes the instance: every token and their topics.
	 */
	public void deleteInstanceID() throws IOException
	{
		_preferences.edit().clear().commit();
	}
}
