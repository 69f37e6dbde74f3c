/*
 * Drives the fcm controller through PushTestHost by calling extension functions by name and
 * reading the status events they dispatch, with Robolectric standing in for Android. Each test
 * starts from a new host. Tests that need Firebase initialise a FirebaseApp first, because without
 * one registration fails at once. The token does not come from register itself: it comes from the
 * services that register starts, which runStartedServices runs for this package, and is then
 * compared with what getDeviceToken and getServiceToken return. The last test feeds a message
 * intent straight to FcmMessagingService and checks both the shown notification and the dispatched
 * payload.
 */
package com.elsarix.extension.pushnotifications.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration, tokens, topics, pushes and token refresh for fcm, through the context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmControllerTest
{
	/**
	 * Replaced before each test, so events recorded by one test never reach the next.
	 */
	private PushTestHost _host;

	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
	}

	/**
	 * Initialises the default FirebaseApp with only an application id and a sender id, which is
	 * enough for the controller to treat Firebase as configured; it must run before register.
	 */
	private void configureFirebase()
	{
		FirebaseApp.initializeApp( _host.activity, new FirebaseOptions.Builder()
				.setApplicationId( "1:1234:android:0a1b2c3d" ).setGcmSenderId( "1234" ).build() );
	}

	@Test
	public void withoutAFirebaseAppRegisterFailsAndTopicsAreRefused() throws Exception
	{
		// Even with no FirebaseApp, register first dispatches REGISTERING once and then fails with
		// the error text checked below.
		_host.call( "register" );
		assertEquals( 1, _host.events( RegistrationEvent.REGISTERING ).size() );
		assertEquals( "Firebase App not configured", new JSONObject( _host.events( RegistrationEvent.REGISTER_FAILED ).get( 0 ) ).getString( "error" ) );
		// In this unconfigured state a topic subscription returns false.
		assertFalse( _host.call( "subscribeToTopic", "news" ).getAsBool() );
	}

	@Test
	public void theTokenArrivesByRefreshAndIsGoneAfterUnregister() throws Exception
	{
		configureFirebase();
		_host.call( "register" );
		// register does not deliver the token synchronously, so no success has been heard yet.
		assertTrue( _host.heard( RegistrationEvent.REGISTER_SUCCESS ).isEmpty() );

		// Running the services that register started delivers the token, which arrives as
		// REGISTER_SUCCESS with a deviceToken field.
		_host.runStartedServices( getClass().getPackage() );
		String token = new JSONObject( _host.events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" );
		assertEquals( token, _host.call( "getDeviceToken" ).getAsString() );
		// For fcm, both getters return the same token.
		assertEquals( token, _host.call( "getServiceToken" ).getAsString() );

		// registering again with the token at hand succeeds at once
		_host.events.clear();
		_host.call( "register" );
		assertEquals( token, new JSONObject( _host.events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" ) );

		// unregister dispatches UNREGISTERED once and leaves the stored token as an empty string.
		_host.call( "unregister" );
		assertEquals( 1, _host.events( RegistrationEvent.UNREGISTERED ).size() );
		assertEquals( "", _host.call( "getDeviceToken" ).getAsString() );

		// asking for it issued a new one, which arrives as a change
		_host.runStartedServices( getClass().getPackage() );
		// The refreshed token comes as CHANGED, not REGISTER_SUCCESS; it differs from the old
		// token and becomes the stored one.
		String changed = new JSONObject( _host.events( RegistrationEvent.CHANGED ).get( 0 ) ).getString( "deviceToken" );
		assertNotEquals( token, changed );
		assertEquals( changed, _host.call( "getDeviceToken" ).getAsString() );
	}

	@Test
	public void topicsTakeFcmTopicNames() throws Exception
	{
		configureFirebase();
		_host.call( "register" );
		assertTrue( _host.call( "subscribeToTopic", "news" ).getAsBool() );
		assertTrue( _host.call( "unsubscribeFromTopic", "news" ).getAsBool() );
	}

	@Test
	public void anIncomingMessageIsShownAndDispatched() throws Exception
	{
		Bundle notification = new Bundle();
		notification.putString( "title", "Hello" );
		notification.putString( "body", "World" );
		// Shaped as an FCM delivery: the sender in from, a notification bundle with title and
		// body, and a loose extra, score, that is expected to end up under data.
		Intent message = new Intent( _host.app, FcmMessagingService.class ).putExtra( "from", "1234" )
				.putExtra( "notification", notification ).putExtra( "score", "3" );
		// handleIntent runs the service on the test thread, so the notification and the event
		// exist once it returns.
		Robolectric.buildIntentService( FcmMessagingService.class, message ).create().handleIntent();

		NotificationManager manager = (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE );
		// android.title is the key Notification uses for its title in extras.
		assertEquals( "Hello", shadowOf( manager ).getAllNotifications().get( 0 ).extras.getCharSequence( "android.title" ).toString() );
		// The event's payload field is itself a JSON string, so it is parsed twice; inside it the
		// bundle becomes notification and the loose extra becomes data.
		JSONObject payload = new JSONObject( new JSONObject( _host.events( PushNotificationEvent.NOTIFICATION ).get( 0 ) ).getString( "payload" ) );
		assertEquals( "World", payload.getJSONObject( "notification" ).getString( "body" ) );
		assertEquals( "3", payload.getJSONObject( "data" ).getString( "score" ) );

		// cancelAll removes every shown notification, leaving the manager empty.
		_host.call( "cancelAll" );
		assertTrue( shadowOf( manager ).getAllNotifications().isEmpty() );
	}
}
