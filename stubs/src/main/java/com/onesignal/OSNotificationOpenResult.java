// Stand-in for OneSignal's OSNotificationOpenResult (OneSignal Android SDK 3.x).
package com.onesignal;

public class OSNotificationOpenResult
{
	public OSNotification notification;
	public OSNotificationAction action;

	OSNotificationOpenResult( OSNotification notification, OSNotificationAction action )
	{
		this.notification = notification;
		this.action = action;
	}
}
