package com.elsarix.extension.pushnotifications.content;

import android.content.Context;

/**
 * Support File Provider to enable use of content:// URIs
 */
public class FileProvider
		extends android.support.v4.content.FileProvider
{
	
	/**
	 * Provider authority, e.g. "com.example.app.pushnotificationsfileprovider"; the manifest
	 * provider entry must declare the same string.
	 */
	public static String authority( Context context )
	{
		return context.getPackageName() + ".pushnotificationsfileprovider";
	}
	
}
