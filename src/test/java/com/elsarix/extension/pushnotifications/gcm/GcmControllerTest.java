/*
 * Exercises the gcm controller through PushTestHost, configuring it with setup before any other
 * call. Unlike fcm, register here starts RegistrationIntentService, and the register helper takes
 * that started intent and runs it with Robolectric; that run is what produces the token or the
 * failure. The tests then check the token getters, topic calls and unregister, a registration that
 * fails because the sender id is empty, and a GcmListenerService message that is both shown and
 * dispatched.
 */
package com.elsarix.extension.pushnotifications.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration, tokens, topics, pushes and the registration service for gcm, through the context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmControllerTest
{
	private PushTestHost _host;

	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
	}

	/**
	 * Calls setup with a complete gcm service object in which only the sender id varies;
	 * categories is included even though it is empty, since ServicesControllerTest shows setup
	 * failing without it.
	 */
	private void setup( String senderId ) throws Exception
	{
		_host.call( "setup", PushTestHost.object( "type", "gcm", "serviceId", senderId, "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"categories", PushTestHost.array(), "channelGroups", PushTestHost.array(), "channels", PushTestHost.array() ) );
	}

	/** Registers, running the registration service as Android runs it. */
	private void register() throws Exception
	{
		_host.call( "register" );
		// getNextStartedService takes the intent that register started; the assertion checks that
		// it targets the registration service before that intent is run.
		Intent intent = shadowOf( _host.app ).getNextStartedService();
		assertEquals( RegistrationIntentService.class.getName(), intent.getComponent().getClassName() );
		// Running the service here produces REGISTER_SUCCESS or REGISTER_FAILED before register()
		// returns.
		Robolectric.buildIntentService( RegistrationIntentService.class, intent ).create().handleIntent();
	}

	@Test
	public void registerStoresTheTokenUntilUnregister() throws Exception
	{
		setup( "1234" );
		register();
		assertEquals( 1, _host.events( RegistrationEvent.REGISTERING ).size() );
		String token = new JSONObject( _host.events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" );
		assertEquals( token, _host.call( "getDeviceToken" ).getAsString() );
		// gcm also returns the same token from both getters.
		assertEquals( token, _host.call( "getServiceToken" ).getAsString() );

		// Topic calls succeed only while a token is held; after unregister below, the same
		// subscribe call returns false.
		assertTrue( _host.call( "subscribeToTopic", "news" ).getAsBool() );
		assertTrue( _host.call( "unsubscribeFromTopic", "news" ).getAsBool() );

		_host.call( "unregister" );
		assertEquals( 1, _host.events( RegistrationEvent.UNREGISTERED ).size() );
		assertEquals( "", _host.call( "getDeviceToken" ).getAsString() );
		assertFalse( _host.call( "subscribeToTopic", "news" ).getAsBool() );
	}

	@Test
	public void anEmptySenderIdFailsTheRegistration() throws Exception
	{
		setup( "" );
		register();
		// An empty sender id fails with INVALID_SENDER in REGISTER_FAILED and also raises a
		// general ERROR whose error is REGISTER_FAILED; no token is stored.
		assertEquals( "INVALID_SENDER", new JSONObject( _host.events( RegistrationEvent.REGISTER_FAILED ).get( 0 ) ).getString( "error" ) );
		assertEquals( "REGISTER_FAILED", new JSONObject( _host.events( RegistrationEvent.ERROR ).get( 0 ) ).getString( "error" ) );
		assertEquals( "", _host.call( "getDeviceToken" ).getAsString() );
	}

	@Test
	public void anIncomingMessageIsShownAndDispatched() throws Exception
	{
		setup( "1234" );
		Intent message = new Intent( _host.app, GcmListenerService.class ).putExtra( "from", "1234" )
				.putExtra( "title", "Hello" ).putExtra( "alert", "World" );
		Robolectric.buildIntentService( GcmListenerService.class, message ).create().handleIntent();
		// Idles the main looper so that any work the service posted there runs before the checks.
		shadowOf( Looper.getMainLooper() ).idle();

		NotificationManager manager = (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE );
		assertEquals( "Hello", shadowOf( manager ).getAllNotifications().get( 0 ).extras.getCharSequence( "android.title" ).toString() );
		JSONObject payload = new JSONObject( new JSONObject( _host.events( PushNotificationEvent.NOTIFICATION ).get( 0 ) ).getString( "payload" ) );
		// The payload keeps alert at its top level.
		assertEquals( "World", payload.getString( "alert" ) );
	}
}
