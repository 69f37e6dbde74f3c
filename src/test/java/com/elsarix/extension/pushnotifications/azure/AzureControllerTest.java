/*
 * Exercises the azure controller through the host's function map: setup with a hub connection
 * string as serviceKey, register once before and once after Firebase is configured, then run the
 * intent services that registration started. The success test traces the tokens from
 * REGISTER_SUCCESS to the getters, subscribes to a topic, forces a new Firebase token and expects
 * CHANGED with a new device token and the same service token, then unregisters. The failure test
 * gives a connection string with only an endpoint and expects registration to fail with no success
 * event.
 */
package com.elsarix.extension.pushnotifications.azure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration, tokens, topics and token refresh for azure, through the context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class AzureControllerTest
{
	/**
	 * A full connection string of endpoint, key name and key; the failure test keeps only the
	 * endpoint.
	 */
	private static final String CONNECTION = "Endpoint=sb://elsarix.servicebus.windows.net/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=c2VjcmV0=";

	private PushTestHost _host;

	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
		// a new process: nothing registered yet
		AzureController.registered = false;
	}

	private void setupAndRegister( String connection ) throws Exception
	{
		_host.call( "setup", PushTestHost.object( "type", "azure", "serviceId", "elsarix-hub", "serviceKey", connection,
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"categories", PushTestHost.array(), "channelGroups", PushTestHost.array(), "channels", PushTestHost.array() ) );
		_host.call( "register" );
		// Configured between the two register calls, so the first fails with "Firebase App not
		// configured" and the second gets a token.
		FirebaseApp.initializeApp( _host.activity, new FirebaseOptions.Builder()
				.setApplicationId( "1:1234:android:0a1b2c3d" ).setGcmSenderId( "1234" ).build() );
		_host.call( "register" );
		// Runs the intent services the register calls started whose class is in this test's
		// package; the others are drained without running.
		_host.runStartedServices( getClass().getPackage() );
	}

	@Test
	public void theTokenIsRegisteredOnTheHubAndRefreshed() throws Exception
	{
		setupAndRegister( CONNECTION );
		// the first register, before Firebase was configured, failed
		assertEquals( 2, _host.events( RegistrationEvent.REGISTERING ).size() );
		// get(0) is the first failure, from the register call made before Firebase was configured.
		assertEquals( "Firebase App not configured", new JSONObject( _host.events( RegistrationEvent.REGISTER_FAILED ).get( 0 ) ).getString( "error" ) );

		JSONObject success = new JSONObject( _host.events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) );
		assertEquals( success.getString( "deviceToken" ), _host.call( "getDeviceToken" ).getAsString() );
		assertEquals( success.getString( "serviceToken" ), _host.call( "getServiceToken" ).getAsString() );
		// Topics are available for azure, so subscribing answers true.
		assertTrue( _host.call( "subscribeToTopic", "news" ).getAsBool() );

		// Firebase replaces the token: the hub registration is updated
		FirebaseInstanceId.getInstance().deleteInstanceId();
		// deleteInstanceId drops the old token and getToken creates a new one, whose refresh
		// starts a service that runStartedServices then runs.
		FirebaseInstanceId.getInstance().getToken();
		_host.runStartedServices( getClass().getPackage() );
		JSONObject changed = new JSONObject( _host.events( RegistrationEvent.CHANGED ).get( 0 ) );
		assertNotEquals( success.getString( "deviceToken" ), changed.getString( "deviceToken" ) );
		// The service token stays the same across the refresh; only the device token is replaced.
		assertEquals( success.getString( "serviceToken" ), changed.getString( "serviceToken" ) );

		_host.call( "unregister" );
		assertEquals( 1, _host.events( RegistrationEvent.UNREGISTERED ).size() );
		// After unregister the device token reads back as an empty string, not null.
		assertEquals( "", _host.call( "getDeviceToken" ).getAsString() );
	}

	@Test
	public void aHubThatRefusesTheRegistrationFailsIt() throws Exception
	{
		setupAndRegister( "Endpoint=sb://elsarix.servicebus.windows.net/" );
		// get(1) is the second failure; the first is again the register made before Firebase was
		// configured.
		assertEquals( "The connection string has no SharedAccessKeyName", new JSONObject( _host.events( RegistrationEvent.REGISTER_FAILED ).get( 1 ) ).getString( "error" ) );
		// heard rather than events, so the check doesn't wait 5 s for an event that must never
		// come.
		assertTrue( _host.heard( RegistrationEvent.REGISTER_SUCCESS ).isEmpty() );
	}
}
