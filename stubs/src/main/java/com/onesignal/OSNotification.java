// Stand-in for OneSignal's OSNotification (OneSignal Android SDK 3.x): a received push and the app's
// focus at the time.
package com.onesignal;

public class OSNotification
{
	public OSNotificationPayload payload;
	public boolean isAppInFocus;

	OSNotification( OSNotificationPayload payload, boolean isAppInFocus )
	{
		this.payload = payload;
		this.isAppInFocus = isAppInFocus;
	}
}
