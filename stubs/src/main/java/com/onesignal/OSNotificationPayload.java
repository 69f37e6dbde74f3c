// Stand-in for OneSignal's OSNotificationPayload (OneSignal Android SDK 3.x): what a OneSignal push
// carries, read from the extras of the intent that delivers it: "id", "title", "body", "sound",
// "additionalData" (a JSON object) and "buttons" (a JSON array of { id, text }).
package com.onesignal;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class OSNotificationPayload
{
	String notificationID;
	String title;
	String body;
	public String sound;
	JSONObject additionalData;
	JSONArray actionButtons;

	OSNotificationPayload( Bundle extras )
	{
		notificationID = extras.getString( "id", UUID.randomUUID().toString() );
		title = extras.getString( "title" );
		body = extras.getString( "body" );
		sound = extras.getString( "sound" );
		try
		{
			additionalData = new JSONObject( extras.getString( "additionalData", "{}" ) );
			actionButtons = new JSONArray( extras.getString( "buttons", "[]" ) );
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException( e );
		}
	}

	public JSONObject toJSONObject()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "notificationID", notificationID );
			json.put( "title", title );
			json.put( "body", body );
			json.put( "sound", sound );
			json.put( "additionalData", additionalData );
			json.put( "actionButtons", actionButtons );
		}
		catch (Exception e)
		{
		}
		return json;
	}

	@Override
	public String toString()
	{
		return toJSONObject().toString();
	}
}
