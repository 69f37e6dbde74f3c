// Stand-in for OneSignal's OSNotificationReceivedResult (OneSignal Android SDK 3.x): the push handed
// to NotificationExtenderService.onNotificationProcessing.
package com.onesignal;

public class OSNotificationReceivedResult
{
	public OSNotificationPayload payload;

	OSNotificationReceivedResult( OSNotificationPayload payload )
	{
		this.payload = payload;
	}
}
