/*
 * Entry point that the runtime loads. initialize() and dispose() do nothing, and createContext()
 * returns a new PushNotificationsContext for whatever context type it is asked for, so each call
 * gives a separate context.
 */
package com.elsarix.extension.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushNotificationsExtension implements FREExtension
{

	/**
	 * Public, static and non-final, so this identifier can be reassigned at run time.
	 */
	public static String ID 									= "com.elsarix.PushNotifications";


	@Override
	public void initialize()
	{

	}

	@Override
	public FREContext createContext( String contextType )
	{
		return new PushNotificationsContext();
	}

	@Override
	public void dispose()
	{

	}

}
