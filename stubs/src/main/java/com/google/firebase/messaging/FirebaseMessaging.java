// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging): topic
// subscriptions of the app instance, kept with its token until the instance is deleted.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging
{
	private static final Pattern TOPIC_NAME = Pattern.compile( "[a-zA-Z0-9-_.~%]{1,900}" );

	private final SharedPreferences _preferences;

	private FirebaseMessaging( SharedPreferences preferences )
	{
		_preferences = preferences;
	}

	/**
	 * Messaging of the default app; without one, Firebase throws.
	 */
	public static FirebaseMessaging getInstance()
	{
		return new FirebaseMessaging( FirebaseApp.getInstance().getApplicationContext()
				.getSharedPreferences( FirebaseInstanceId.PREFERENCES, 0 ) );
	}

	public void subscribeToTopic( String topic )
	{
		change( topic, true );
	}

	public void unsubscribeFromTopic( String topic )
	{
		change( topic, false );
	}

	/**
	 * A name outside FCM's topic pattern is refused.
	 */
	private synchronized void change( String topic, boolean subscribe )
	{
		if (topic == null || !TOPIC_NAME.matcher( topic ).matches())
		{
			throw new IllegalArgumentException( "Invalid topic name: " + topic );
		}
		Set<String> topics = new HashSet<String>( _preferences.getStringSet( "topics", new HashSet<String>() ) );
		if (subscribe)
		{
			topics.add( topic );
		}
		else
		{
			topics.remove( topic );
		}
		_preferences.edit().putStringSet( "topics", topics ).commit();
	}
}
