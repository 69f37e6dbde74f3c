/*
 * Holds the event name dispatched for general extension errors.
 */
package com.elsarix.extension.pushnotifications.events;

public class ExtensionEvent
{
	public static String ERROR			= "extension:error";
}
