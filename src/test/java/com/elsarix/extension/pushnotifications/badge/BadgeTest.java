/*
 * Checks that setBadgeNumber sends broadcasts carrying the count, the app's package and its
 * launcher activity class, first with the default action and then with the Oreo action.
 */
package com.elsarix.extension.pushnotifications.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.badge.shortcutbadger.impl.IntentConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * setBadgeNumber broadcasts the count for the app's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest
{
	@Test
	public void setBadgeNumberBroadcastsTheCount() throws Exception
	{
		PushTestHost host = new PushTestHost( null );
		host.call( "setBadgeNumber", FREObject.newObject( 3 ) );
		
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf( host.app ).getBroadcastIntents())
		{
			actions.add( intent.getAction() );
			// -1 as the default makes a missing extra fail against the count of 3.
			assertEquals( 3, intent.getIntExtra( "badge_count", -1 ) );
			assertEquals( host.app.getPackageName(), intent.getStringExtra( "badge_count_package_name" ) );
			assertEquals( "android.app.Activity", intent.getStringExtra( "badge_count_class_name" ) );
		}
		// Every broadcast the app sent is counted, so any extra broadcast fails this check as
		// well.
		assertEquals( 2, actions.size() );
		assertEquals( IntentConstants.DEFAULT_INTENT_ACTION, actions.get( 0 ) );
		assertEquals( IntentConstants.DEFAULT_OREO_INTENT_ACTION, actions.get( 1 ) );
	}
}
