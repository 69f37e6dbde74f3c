package com.elsarix.extension.pushnotifications.events;

import org.json.JSONObject;

public class RegistrationEvent
{
	
	public static final String	REGISTERING			= "registration:registering";							//:VALUE: <String> Empty
	public static final String	REGISTER_SUCCESS	= "registration:register:success";						//:VALUE: <String> { deviceToken: String, serviceToken: String }
	public static final String	CHANGED				= "registration:changed";								//:VALUE: <String> { deviceToken: String, serviceToken: String }

	public static final String	REGISTER_FAILED		= "registration:register:failed";						//:VALUE: <String> { error: String, errorCode: int }
	public static final String	UNREGISTERED		= "registration:unregistered";							//:VALUE: <String>
	public static final String	ERROR				= "registration:error";									//:VALUE: <String> { error: String, errorCode: int }
	
	
	
	/**
	 * Device token only; the serviceToken key is omitted.
	 */
	public static String formatTokenForEvent( String token )
	{
		return formatTokenForEvent( token, null );
	}
	
	
	public static String formatTokenForEvent( String token, String serviceToken )
	{
		try 
		{
			JSONObject obj = new JSONObject();
			obj.put("deviceToken", token);
			// A null service token leaves the key out rather than writing null.
			if (serviceToken != null)
			{
				obj.put("serviceToken", serviceToken);
			}
			return obj.toString();
		}
		catch (Exception e) {}
		// Falls back to "{}" so listeners always receive JSON object text.
		return "{}";
	}///
	
	
	public static String formatErrorForEvent( int code, String error )
	{
		try {
			JSONObject obj = new JSONObject();
			obj.put("error", error);
			obj.put("errorCode", code);
			return obj.toString();
		} catch (Exception e) {
			
		}
		return "{}";
	}///
	

}
