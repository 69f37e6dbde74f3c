// Stand-in for OneSignal's OSPermissionSubscriptionState (OneSignal Android SDK 3.x).
package com.onesignal;

public class OSPermissionSubscriptionState
{
	private final OSSubscriptionState _subscriptionStatus;

	OSPermissionSubscriptionState( OSSubscriptionState subscriptionStatus )
	{
		_subscriptionStatus = subscriptionStatus;
	}

	public OSSubscriptionState getSubscriptionStatus()
	{
		return _subscriptionStatus;
	}
}
