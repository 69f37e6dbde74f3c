package com.elsarix.extension.pushnotifications.notifications.data;

import org.json.JSONObject;

/**
 * An event (code and data) kept for dispatch when no extension context is alive.
 */
public class NotificationDispatch
{
	public String	code	= "";
	public String	data	= "";
	
	
	public JSONObject toJSONObject()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "code", code );
			json.put( "data", data );
		}
		catch (Exception e) { }
		return json;
	}
	
	
	public NotificationDispatch fromJSON( JSONObject json )
	{
		code = json.optString( "code", code );
		data = json.optString( "data", data );
		return this;
	}
	
}
