// Stand-in for OneSignal's OSNotificationDisplayedResult (OneSignal Android SDK 3.x).
package com.onesignal;

public class OSNotificationDisplayedResult
{
	public int androidNotificationId;

	OSNotificationDisplayedResult( int androidNotificationId )
	{
		this.androidNotificationId = androidNotificationId;
	}
}
