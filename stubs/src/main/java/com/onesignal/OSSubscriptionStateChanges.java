// Stand-in for OneSignal's OSSubscriptionStateChanges (OneSignal Android SDK 3.x): the subscription
// state after a change.
package com.onesignal;

public class OSSubscriptionStateChanges
{
	private final OSSubscriptionState _to;

	OSSubscriptionStateChanges( OSSubscriptionState to )
	{
		_to = to;
	}

	public OSSubscriptionState getTo()
	{
		return _to;
	}
}
