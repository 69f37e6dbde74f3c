/*
 * Follows a notification tap end to end: PushNotificationsActivity, opened with title and data
 * extras, finishes at once and relaunches the app's activity with a JSON payload built from them.
 * An extension context started from that relaunch intent then reports the payload through
 * NOTIFICATION_SELECTED exactly once, flagged as startup, though checkStartupData is called twice.
 */
package com.elsarix.extension.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * PushNotificationsActivity relaunches the app with the notification's payload,
 * and checkStartupData dispatches it once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsActivityTest
{
	@Test
	public void theAppIsRelaunchedWithThePayloadThatCheckStartupDataDispatches() throws Exception
	{
		Intent opened = new Intent( RuntimeEnvironment.getApplication(), PushNotificationsActivity.class )
				.putExtra( "title", "Hi" ).putExtra( "data", "{\"k\":1}" );
		PushNotificationsActivity activity = Robolectric.buildActivity( PushNotificationsActivity.class, opened ).create().get();
		assertTrue( activity.isFinishing() );
		Intent relaunch = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
		// Plain Activity is the class PushTestHost builds as the app's activity.
		assertEquals( "android.app.Activity", relaunch.getComponent().getClassName() );
		JSONObject payload = new JSONObject( relaunch.getStringExtra( "notification_payload" ) );
		assertEquals( "Hi", payload.getString( "title" ) );
		// The data extra arrives as a JSON string but is nested as an object, so {"k":1} reads
		// back as the integer 1.
		assertEquals( 1, payload.getJSONObject( "data" ).getInt( "k" ) );
		
		// the app's activity starts with that intent
		PushTestHost host = new PushTestHost( relaunch );
		// Firebase needs a configured app before register; only an application id is given here.
		FirebaseApp.initializeApp( host.app, new FirebaseOptions.Builder().setApplicationId( "1:1234:android:1" ).build() );
		host.call( "register" );
		host.call( "checkStartupData" );
		// The second call checks the startup payload is consumed and not dispatched again.
		host.call( "checkStartupData" );
		List<String> selected = host.events( PushNotificationEvent.NOTIFICATION_SELECTED );
		assertEquals( 1, selected.size() );
		JSONObject event = new JSONObject( selected.get( 0 ) );
		assertTrue( event.getBoolean( "startup" ) );
		// Both sides go through JSONObject.toString, so key order and formatting are compared the
		// same way.
		assertEquals( payload.toString(), new JSONObject( event.getString( "payload" ) ).toString() );
	}
}
