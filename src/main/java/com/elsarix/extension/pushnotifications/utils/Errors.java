package com.elsarix.extension.pushnotifications.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.events.ExtensionEvent;

public class Errors
{
	public static void handleException( Exception e )
	{
		Log.e( PushNotificationsExtension.ID, "exception", e );
	}

	/**
	 * Logs the exception and reports it to the ActionScript side as an extension error event.
	 */
	public static void handleException( FREContext context, Exception e )
	{
		handleException( e );
		if (context != null)
		{
			context.dispatchStatusEventAsync( ExtensionEvent.ERROR, String.valueOf( e.getMessage() ) );
		}
	}
}
