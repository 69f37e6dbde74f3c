/*
 * Writes debug logs under the extension's ID, as tag, "::", then the message formatted with args.
 */
package com.elsarix.extension.pushnotifications.utils;

import android.util.Log;

import com.elsarix.extension.pushnotifications.PushNotificationsExtension;

public class Logger
{
	public static void d( String tag, String message, Object... args )
	{
		Log.d( PushNotificationsExtension.ID, tag + "::" + String.format( message, args ) );
	}
}
