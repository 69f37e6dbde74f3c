/*
 * Updates the app icon's badge count through ShortcutBadger, using the activity of the extension
 * context held from construction until dispose(). Any exception from the badger is printed and
 * reported as false.
 */
package com.elsarix.extension.pushnotifications.badge;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.badge.shortcutbadger.ShortcutBadger;

public class BadgeController
{
	public static final String TAG = BadgeController.class.getSimpleName();
	
	
	public BadgeController( IExtensionContext extensionContext )
	{
		_extContext = extensionContext;
	}
	
	
	public void dispose()
	{
		_extContext = null;
	}
	
	
	public boolean setBadgeNumber( int number )
	{
		LogUtil.d( PushNotificationsExtension.ID, TAG, "setBadgeNumber( %d )", number );
		try
		{
			// After dispose() the context is null, so this throws, and the catch below turns that
			// into false.
			return ShortcutBadger.applyCount( _extContext.getActivity(), number );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	

	
	
	
	
	private IExtensionContext _extContext;
	
}
