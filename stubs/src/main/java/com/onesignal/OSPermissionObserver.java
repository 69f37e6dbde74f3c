// Stand-in for OneSignal's OSPermissionObserver (OneSignal Android SDK 3.x).
package com.onesignal;

public interface OSPermissionObserver
{
	void onOSPermissionChanged( OSPermissionStateChanges stateChanges );
}
