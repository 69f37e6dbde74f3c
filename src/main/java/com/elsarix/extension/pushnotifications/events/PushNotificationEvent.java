/*
 * Defines push-notification event names and builds the JSON strings sent as their values. The
 * formatForEvent overloads chain to the five-argument version, passing null for a missing
 * identifier and -1 for a missing timestamp. Every formatter catches any exception and returns the
 * empty string instead of throwing.
 */
package com.elsarix.extension.pushnotifications.events;

import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotificationEvent
{

	public static String	NOTIFICATION			= "pushnotification:notification";				//:VALUE: <String> { 'payload': payloadString, 'applicationState': 'foreground/background/inactive', 'startup': bool }
	
	public static String	NOTIFICATION_SELECTED	= "pushnotification:notification:selected";		//:VALUE: <String> { 'payload': payloadString, 'applicationState': 'foreground/background/inactive', 'startup': bool }
	
	public static String	GROUP_SELECTED			= "pushnotification:group:selected";			//:VALUE: <String> { 'groupKey': keyString, 'applicationState': 'foreground/background/inactive', 'startup': bool, 'payloads': [ payloadString, ...] }
	
	public static String	ACTION					= "pushnotification:action";
	
	public static String	ERROR					= "pushnotification:error";						//:VALUE: <String> { 'error': message, 'errorCode': intValue }
	
	
	
	public static String formatForEvent( String payloadString, String applicationState, boolean startup )
	{
		return formatForEvent(payloadString, applicationState, startup, null );
	}
	
	
	public static String formatForEvent( String payloadString, String applicationState, boolean startup, String identifier )
	{
		return formatForEvent(payloadString, applicationState, startup, identifier, -1);
	}
	
	
	public static String formatForEvent( String payloadString, String applicationState, boolean startup, String identifier, long timestamp )
	{
		try {
			JSONObject obj = new JSONObject();
			obj.put("payload", payloadString);
			obj.put("applicationState", applicationState);
			obj.put("startup", startup );
			// A null identifier leaves the key out entirely rather than writing it as null.
			if (identifier != null)
			{
				obj.put("identifier", identifier );
			}
			// -1 marks "no timestamp" and is replaced by the current time in milliseconds; e.g.
			// formatForEvent(p, "background", false) stores the time of the call, not -1.
			if (timestamp == -1)
			{
				obj.put("timestamp", System.currentTimeMillis() );
			}
			else
			{
				obj.put("timestamp", timestamp);
			}
			return obj.toString();
		} catch (Exception e) {
			
		}
		return "";
	}///
	
	
	public static String formatForGroupSelectedEvent( String groupKey, ArrayList<NotificationData> notifications, String applicationState, boolean startup )
	{
		try 
		{
			JSONObject obj = new JSONObject();
			obj.put("groupKey", groupKey);
			obj.put("applicationState", applicationState);
			obj.put("startup", startup );
			
			JSONArray payloads = new JSONArray();
			// Only each notification's payload goes into the array, in list order; a null list
			// throws inside the try and yields the empty string.
			for (NotificationData n : notifications)
			{
				payloads.put( n.payload );
			}
			obj.put("payloads", payloads);
			
			return obj.toString();
		}
		catch( Exception e ) {}
		return "";
	}
	
	
	public static String formatErrorForEvent( int code, String error )
	{
		try {
			JSONObject obj = new JSONObject();
			obj.put("error", error);
			obj.put("errorCode", code);
			return obj.toString();
		} catch (Exception e) {
			
		}
		return "";
	}
	
	
}
