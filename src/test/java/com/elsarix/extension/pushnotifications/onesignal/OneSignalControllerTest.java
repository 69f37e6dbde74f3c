/*
 * Exercises the onesignal controller through PushTestHost, where setupAndRegister performs setup
 * and register together. Registration yields two values, a device token and a service token, and
 * unregister drops only the device token. When consent is required, providing it releases the
 * tokens and lets tags be sent, deleted and read back. Pushes are fed to OneSignalService as
 * intents, and the intents saved in the posted notification's PendingIntents are fed back to the
 * same service to act as opening the notification and pressing its button, both with a live
 * context and after the context has been disposed.
 */
package com.elsarix.extension.pushnotifications.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.events.TagEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Registration, tokens, tags, user consent, pushes and their opening for onesignal, through the
 * context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class OneSignalControllerTest
{
	private PushTestHost _host;

	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
		// a new process: consent is not required until the app says so
		OneSignal.setRequiresUserPrivacyConsent( false );
	}

	private void setupAndRegister( boolean requiresConsent ) throws Exception
	{
		// A fixed service id is used; requiresUserPrivacyConsent is the only value that varies
		// between tests, and the arrays are empty.
		_host.call( "setup", PushTestHost.object( "type", "onesignal", "serviceId", "5eb5a37e-b458-11e3-ac11-000c2940e62c", "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", requiresConsent, "locationShared", false,
				"categories", PushTestHost.array(), "channelGroups", PushTestHost.array(), "channels", PushTestHost.array() ) );
		// register follows setup at once.
		_host.call( "register" );
	}

	/**
	 * Parses the most recent event with this code, for checks that come after several events of
	 * that kind; it fails when no such event was sent.
	 */
	private JSONObject last( String code ) throws Exception
	{
		List<String> events = _host.events( code );
		return new JSONObject( events.get( events.size() - 1 ) );
	}

	/** Starts OneSignalService with the intent, as Android runs it. */
	private void start( Intent intent )
	{
		// handleIntent runs the service on the test thread, so its events exist once this returns.
		Robolectric.buildIntentService( OneSignalService.class, intent ).create().handleIntent();
	}

	@Test
	public void registerIssuesTheIdsAndUnregisterDropsThePushToken() throws Exception
	{
		setupAndRegister( false );
		// register dispatches REGISTERING exactly once.
		assertEquals( 1, _host.events( RegistrationEvent.REGISTERING ).size() );
		JSONObject success = last( RegistrationEvent.REGISTER_SUCCESS );
		assertEquals( success.getString( "deviceToken" ), _host.call( "getDeviceToken" ).getAsString() );
		assertEquals( success.getString( "serviceToken" ), _host.call( "getServiceToken" ).getAsString() );

		_host.call( "unregister" );
		assertEquals( 1, _host.events( RegistrationEvent.UNREGISTERED ).size() );
		assertEquals( "", _host.call( "getDeviceToken" ).getAsString() );
		// After unregister the device token is empty, but the service token is unchanged.
		assertEquals( success.getString( "serviceToken" ), _host.call( "getServiceToken" ).getAsString() );
	}

	@Test
	public void consentGivenReleasesTheIdsAndTags() throws Exception
	{
		setupAndRegister( true );

		// provideUserConsent returns true, after which the tokens arrive and the latest
		// REGISTER_SUCCESS carries the service token.
		assertTrue( _host.call( "provideUserConsent", true ).getAsBool() );
		assertEquals( _host.call( "getServiceToken" ).getAsString(), last( RegistrationEvent.REGISTER_SUCCESS ).getString( "serviceToken" ) );

		// Keys and values are parallel arrays, pairing level with 3 and team with red.
		assertTrue( _host.call( "sendTags", PushTestHost.array( "level", "team" ), PushTestHost.array( "3", "red" ) ).getAsBool() );
		assertTrue( _host.call( "deleteTags", PushTestHost.array( "team" ) ).getAsBool() );
		_host.call( "getTags" );
		// Deleting team leaves only level, so getTags reports exactly that one pair.
		assertEquals( "{\"level\":\"3\"}", last( TagEvent.GET_TAGS_COMPLETE ).getJSONObject( "tags" ).toString() );
	}

	@Test
	public void aPushIsShownReceivedAndOpened() throws Exception
	{
		setupAndRegister( false );
		// The id, title, body and a JSON string of buttons arrive as flat extras, and the single
		// button becomes the notification's first action.
		start( new Intent( _host.app, OneSignalService.class ).putExtra( "id", "0c6f4a9e-notification" )
				.putExtra( "title", "Hello" ).putExtra( "body", "World" )
				.putExtra( "buttons", "[{\"id\":\"reply\",\"text\":\"Reply\"}]" ) );

		NotificationManager manager = (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE );
		Notification notification = shadowOf( manager ).getAllNotifications().get( 0 );
		assertEquals( "Hello", notification.extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
		JSONObject payload = new JSONObject( last( PushNotificationEvent.NOTIFICATION ).getString( "payload" ) );
		assertEquals( "World", payload.getString( "body" ) );

		// getSavedIntent returns the intent the content PendingIntent wraps; starting the service
		// with it acts as opening the notification.
		start( shadowOf( notification.contentIntent ).getSavedIntent() );
		assertEquals( "Hello", new JSONObject( last( PushNotificationEvent.NOTIFICATION_SELECTED ).getString( "payload" ) ).getString( "title" ) );

		PendingIntent button = notification.actions[0].actionIntent;
		// The first button's intent reports an ACTION carrying the button id.
		start( shadowOf( button ).getSavedIntent() );
		assertEquals( "reply", last( PushNotificationEvent.ACTION ).getString( "identifier" ) );

		// opened after the context is gone: nothing to tell
		_host.context.dispose();
		start( shadowOf( notification.contentIntent ).getSavedIntent() );
		// After dispose the second opening adds nothing heard, so NOTIFICATION_SELECTED still
		// counts one.
		assertEquals( 1, _host.heard( PushNotificationEvent.NOTIFICATION_SELECTED ).size() );
	}
}
