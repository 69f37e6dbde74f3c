// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): a message made from
// the extras of the intent that delivers it: "from", the notification part as a Bundle under
// "notification" (title, body, icon, sound, color), and every other string extra as data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
	private final String _from;
	private final Notification _notification;
	private final Map<String, String> _data = new HashMap<String, String>();

	RemoteMessage( Bundle extras )
	{
		_from = extras.getString( "from" );
		Object notification = extras.get( "notification" );
		_notification = (notification instanceof Bundle ? new Notification( (Bundle) notification ) : null);
		for (String key : extras.keySet())
		{
			if (!key.equals( "from" ) && extras.get( key ) instanceof String)
			{
				_data.put( key, extras.getString( key ) );
			}
		}
	}

	public String getFrom()
	{
		return _from;
	}

	public Map<String, String> getData()
	{
		return _data;
	}

	public Notification getNotification()
	{
		return _notification;
	}


	public static class Notification
	{
		private final Bundle _fields;

		Notification( Bundle fields )
		{
			_fields = fields;
		}

		public String getTitle()
		{
			return _fields.getString( "title" );
		}

		public String getBody()
		{
			return _fields.getString( "body" );
		}

		public String getIcon()
		{
			return _fields.getString( "icon" );
		}

		public String getSound()
		{
			return _fields.getString( "sound" );
		}

		public String getColor()
		{
			return _fields.getString( "color" );
		}
	}
}
