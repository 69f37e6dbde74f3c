// Stand-in for OneSignal's OSSubscriptionObserver (OneSignal Android SDK 3.x).
package com.onesignal;

public interface OSSubscriptionObserver
{
	void onOSSubscriptionChanged( OSSubscriptionStateChanges stateChanges );
}
