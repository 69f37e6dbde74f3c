// Stand-in for OneSignal's OSPermissionStateChanges (OneSignal Android SDK 3.x): the app's
// permission to show notifications changed.
package com.onesignal;

public class OSPermissionStateChanges
{
	OSPermissionStateChanges()
	{
	}
}
