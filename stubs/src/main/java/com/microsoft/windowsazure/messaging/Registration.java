// Stand-in for Azure Notification Hubs' Registration (notification-hubs-android-sdk): a device's
// registration on a hub.
package com.microsoft.windowsazure.messaging;

public class Registration
{
	private final String _registrationId;

	Registration( String registrationId )
	{
		_registrationId = registrationId;
	}

	public String getRegistrationId()
	{
		return _registrationId;
	}
}
