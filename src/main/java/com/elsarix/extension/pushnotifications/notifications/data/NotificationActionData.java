package com.elsarix.extension.pushnotifications.notifications.data;

/**
 * One action button of a notification, from a stored category or the payload's inline list. The
 * defaults are those of actions.Action.
 */
public class NotificationActionData
{
	public String	identifier;
	public String	icon;
	public String	title;
	
	public boolean	willLaunchApplication	= false;
	public boolean	shouldCancelOnAction	= false;
	
}
