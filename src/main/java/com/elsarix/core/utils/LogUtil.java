package com.elsarix.core.utils;

import android.util.Log;

public class LogUtil
{
	/**
	 * Logs the formatted message under the extension's id, prefixed with the tag.
	 */
	public static void d( String extensionId, String tag, String message, Object... args )
	{
		Log.d( extensionId, tag + "::" + String.format( message, args ) );
	}
}
