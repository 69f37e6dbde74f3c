// Stand-in for OneSignal's OSSubscriptionState (OneSignal Android SDK 3.x): the device's player
// (user) id and push token at one moment.
package com.onesignal;

public class OSSubscriptionState
{
	private final String _userId;
	private final String _pushToken;

	OSSubscriptionState( String userId, String pushToken )
	{
		_userId = userId;
		_pushToken = pushToken;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String getPushToken()
	{
		return _pushToken;
	}
}
