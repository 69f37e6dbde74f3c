/*
 * Holds one notification's content, look, grouping, actions and schedule. Data is stored and
 * restored through toJSONObject() and fromJSON(), which cover every field except the three
 * bitmaps. isFuture() and isRepeating() read timestamp and repeatInterval to decide scheduling.
 */
package com.elsarix.extension.pushnotifications.notifications.data;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One notification: what is shown, its group, style, actions and schedule. The text fields go
 * through Html.fromHtml, so they default to "" rather than null. The bitmaps are fetched for
 * showing and are not persisted by toJSONObject.
 */
public class NotificationData
{
	/**
	 * Marker values of sound, vibrate and lights that ask for the system default.
	 */
	public static final String	DEFAULT_SOUND		= "default";
	/**
	 * All three markers have the same value, so each field is compared only against its own
	 * constant.
	 */
	public static final String	DEFAULT_VIBRATE		= "default";
	public static final String	DEFAULT_LIGHTS		= "default";
	
	
	/**
	 * Style of the expanded notification: type "inbox", "text" or "image".
	 */
	public static class Style
	{
		/**
		 * One of "inbox", "text" or "image"; null means no style was given.
		 */
		public String				type;
		public String				text;
		public String				image;
		/**
		 * Starts empty, and fromJSON appends to it rather than replacing it.
		 */
		public ArrayList<String>	lines		= new ArrayList<String>();
		/**
		 * Kept only in memory: toJSONObject does not write it.
		 */
		public Bitmap				imageBitmap;
	}
	
	
	// A time based id, as PushNotificationsData uses when the payload has none.
	public int			id					= (int) System.currentTimeMillis();
	/**
	 * Null by default, and a null value is left out of the JSON.
	 */
	public String		icon;
	public String		alert				= "";
	public String		title				= "";
	public String		body				= "";
	public String		colour;
	public String		largeIconName;
	/**
	 * Starts as the marker for the system sound, so no sound needs to be set to get one.
	 */
	public String		sound				= DEFAULT_SOUND;
	public String		vibrate				= DEFAULT_VIBRATE;
	public String		lights				= DEFAULT_LIGHTS;
	/**
	 * Uses NotificationCompat's priority scale.
	 */
	public int			priority			= NotificationCompat.PRIORITY_DEFAULT;
	// Negative means no badge is applied
	public int			badge				= -1;
	/**
	 * Null by default, and then the JSON has no "channelId" key.
	 */
	public String		channelId;
	
	public String		backgroundImage;
	public String		backgroundImageTextColour;
	
	public String		groupKey;
	public String		groupIcon;
	public String		groupTitle;
	public String		groupSummary;
	
	/**
	 * Never null after construction, and toJSONObject always writes a "style" object.
	 */
	public Style		style				= new Style();
	/**
	 * Stays empty when the notification has no action buttons; fromJSON appends to it.
	 */
	public ArrayList<NotificationActionData> actions = new ArrayList<NotificationActionData>();
	
	public String		payload;
	public boolean		ongoing				= false;
	// When to show it: now, unless scheduled later
	public long			timestamp			= System.currentTimeMillis();
	// A NotificationRepeatInterval value
	public int			repeatInterval		= NotificationRepeatInterval.REPEAT_NONE;
	
	/**
	 * Filled in for showing only and never written to JSON, so a restored notification starts with
	 * these fields null.
	 */
	public Bitmap		largeIconBitmap;
	public Bitmap		backgroundImageBitmap;
	
	
	/**
	 * Compared with the clock at the time of the call. A timestamp of now + 60000 is in the future
	 * for one minute. The default timestamp, taken when the object was built, is not in the
	 * future.
	 */
	public boolean isFuture()
	{
		return timestamp > System.currentTimeMillis();
	}
	
	
	/**
	 * Any value other than REPEAT_NONE counts as repeating, including values that
	 * NotificationRepeatInterval does not know.
	 */
	public boolean isRepeating()
	{
		return repeatInterval != NotificationRepeatInterval.REPEAT_NONE;
	}
	
	
	/**
	 * Every field but the bitmaps; null fields are left out.
	 */
	public JSONObject toJSONObject()
	{
		// org.json drops a key whose value is put as null, so null fields are not written at all.
		JSONObject json = new JSONObject();
		try
		{
			json.put( "id", id );
			json.put( "icon", icon );
			json.put( "alert", alert );
			json.put( "title", title );
			json.put( "body", body );
			json.put( "colour", colour );
			json.put( "largeIconName", largeIconName );
			json.put( "sound", sound );
			json.put( "vibrate", vibrate );
			json.put( "lights", lights );
			json.put( "priority", priority );
			json.put( "badge", badge );
			json.put( "channelId", channelId );
			json.put( "backgroundImage", backgroundImage );
			json.put( "backgroundImageTextColour", backgroundImageTextColour );
			json.put( "groupKey", groupKey );
			json.put( "groupIcon", groupIcon );
			json.put( "groupTitle", groupTitle );
			json.put( "groupSummary", groupSummary );
			
			// The style object is written even when all of its fields are null; it then holds only
			// an empty "lines" array.
			JSONObject styleJSON = new JSONObject();
			styleJSON.put( "type", style.type );
			styleJSON.put( "text", style.text );
			styleJSON.put( "image", style.image );
			// The list is wrapped as a JSON array with its order kept.
			styleJSON.put( "lines", new JSONArray( style.lines ) );
			json.put( "style", styleJSON );
			
			JSONArray actionsJSON = new JSONArray();
			for (NotificationActionData action : actions)
			{
				JSONObject actionJSON = new JSONObject();
				actionJSON.put( "identifier", action.identifier );
				actionJSON.put( "icon", action.icon );
				actionJSON.put( "title", action.title );
				actionJSON.put( "willLaunchApplication", action.willLaunchApplication );
				actionJSON.put( "shouldCancelOnAction", action.shouldCancelOnAction );
				actionsJSON.put( actionJSON );
			}
			json.put( "actions", actionsJSON );
			
			json.put( "payload", payload );
			json.put( "ongoing", ongoing );
			json.put( "timestamp", timestamp );
			json.put( "repeatInterval", repeatInterval );
		}
		catch (Exception e) { }
		// If a put fails, the catch above swallows the error and the keys written so far are
		// returned.
		return json;
	}
	
	
	/**
	 * Reads what toJSONObject writes; a missing key keeps the current value.
	 */
	public NotificationData fromJSON( JSONObject json )
	{
		// Fills this object in place and returns it, so a call like new
		// NotificationData().fromJSON(json) restores a notification in one step.
		id							= json.optInt( "id", id );
		icon						= json.optString( "icon", icon );
		alert						= json.optString( "alert", alert );
		title						= json.optString( "title", title );
		body						= json.optString( "body", body );
		colour						= json.optString( "colour", colour );
		largeIconName				= json.optString( "largeIconName", largeIconName );
		sound						= json.optString( "sound", sound );
		vibrate						= json.optString( "vibrate", vibrate );
		lights						= json.optString( "lights", lights );
		priority					= json.optInt( "priority", priority );
		badge						= json.optInt( "badge", badge );
		channelId					= json.optString( "channelId", channelId );
		backgroundImage				= json.optString( "backgroundImage", backgroundImage );
		backgroundImageTextColour	= json.optString( "backgroundImageTextColour", backgroundImageTextColour );
		groupKey					= json.optString( "groupKey", groupKey );
		groupIcon					= json.optString( "groupIcon", groupIcon );
		groupTitle					= json.optString( "groupTitle", groupTitle );
		groupSummary				= json.optString( "groupSummary", groupSummary );
		
		JSONObject styleJSON = json.optJSONObject( "style" );
		if (styleJSON != null)
		{
			// Fields are read only when a "style" object is present; without one, the style keeps
			// its defaults.
			style.type	= styleJSON.optString( "type", style.type );
			style.text	= styleJSON.optString( "text", style.text );
			style.image	= styleJSON.optString( "image", style.image );
			JSONArray lines = styleJSON.optJSONArray( "lines" );
			// Lines are added to the ones already present, so reading into a fresh object gives
			// exactly the stored lines.
			for (int i = 0; lines != null && i < lines.length(); i++)
			{
				style.lines.add( lines.optString( i ) );
			}
		}
		
		JSONArray actionsJSON = json.optJSONArray( "actions" );
		// Each action starts from the defaults of NotificationActionData, and a key that is
		// missing keeps that default.
		for (int i = 0; actionsJSON != null && i < actionsJSON.length(); i++)
		{
			JSONObject actionJSON = actionsJSON.optJSONObject( i );
			NotificationActionData action = new NotificationActionData();
			action.identifier				= actionJSON.optString( "identifier", action.identifier );
			action.icon						= actionJSON.optString( "icon", action.icon );
			action.title					= actionJSON.optString( "title", action.title );
			action.willLaunchApplication	= actionJSON.optBoolean( "willLaunchApplication", action.willLaunchApplication );
			action.shouldCancelOnAction		= actionJSON.optBoolean( "shouldCancelOnAction", action.shouldCancelOnAction );
			actions.add( action );
		}
		
		payload			= json.optString( "payload", payload );
		ongoing			= json.optBoolean( "ongoing", ongoing );
		// Read as a long because it holds milliseconds.
		timestamp		= json.optLong( "timestamp", timestamp );
		repeatInterval	= json.optInt( "repeatInterval", repeatInterval );
		return this;
	}
	
	
	@Override
	public String toString()
	{
		// The text is the same JSON that toJSONObject writes, so bitmaps never appear in it.
		return toJSONObject().toString();
	}
	
}
