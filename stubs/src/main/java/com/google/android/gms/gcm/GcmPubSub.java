// Stand-in for GCM's GcmPubSub (play-services-gcm): the topics a registration token is subscribed
// to, kept with the instance's tokens.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GcmPubSub
{
	private static final Pattern TOPIC_NAME = Pattern.compile( "/topics/[a-zA-Z0-9-_.~%]{1,900}" );

	private final SharedPreferences _preferences;

	private GcmPubSub( SharedPreferences preferences )
	{
		_preferences = preferences;
	}

	public static GcmPubSub getInstance( Context context )
	{
		return new GcmPubSub( context.getApplicationContext().getSharedPreferences( InstanceID.PREFERENCES, Context.MODE_PRIVATE ) );
	}

	public void subscribe( String registrationToken, String topic, Bundle extras ) throws IOException
	{
		change( registrationToken, topic, true );
	}

	public void unsubscribe( String registrationToken, String topic ) throws IOException
	{
		change( registrationToken, topic, false );
	}

	/**
	 * A blocking call: refused on the main thread. An empty token, or a topic not of the form
	 * "/topics/name", is refused too.
	 */
	private synchronized void change( String token, String topic, boolean subscribe ) throws IOException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			throw new IOException( "MAIN_THREAD" );
		}
		if (token == null || token.length() == 0)
		{
			throw new IllegalArgumentException( "Invalid appInstanceToken: " + token );
		}
		if (topic == null || !TOPIC_NAME.matcher( topic ).matches())
		{
			throw new IllegalArgumentException( "Invalid topic name: " + topic );
		}
		String key = "topics|" + token;
		Set<String> topics = new HashSet<String>( _preferences.getStringSet( key, new HashSet<String>() ) );
		if (subscribe)
		{
			topics.add( topic );
		}
		else
		{
			topics.remove( topic );
		}
		_preferences.edit().putStringSet( key, topics ).commit();
	}
}
