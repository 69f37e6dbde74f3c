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

import com.adobe.fre.FREObject;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jobs P6, P7, P12, P15 and P18 for fcm, through the context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmControllerTest
{
	private PushTestHost _host;
	private final List<String> _events = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
		_host.context.setStatusEventListener( ( code, level ) -> _events.add( code + " " + level ) );
	}

	private FREObject call( String key, String... args ) throws Exception
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) objects[i] = FREObject.newObject( args[i] );
		return _host.call( key, objects );
	}

	/** The values of the events with this code, waiting up to 5 s for the first. */
	private List<String> events( String code ) throws InterruptedException
	{
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < 500 && found.isEmpty(); i++)
		{
			if (i > 0) Thread.sleep( 10 );
			for (String e : _events) if (e.startsWith( code + " " )) found.add( e.substring( code.length() + 1 ) );
		}
		return found;
	}

	/** Runs the fcm services Android was asked to start, as it runs them. */
	private void runStartedServices() throws Exception
	{
		Intent intent;
		while ((intent = shadowOf( _host.app ).getNextStartedService()) != null)
		{
			Class<?> service = Class.forName( intent.getComponent().getClassName() );
			if (service.getPackage() == getClass().getPackage())
			{
				Robolectric.buildIntentService( service.asSubclass( android.app.IntentService.class ), intent ).create().handleIntent();
			}
		}
	}

	private void configureFirebase()
	{
		FirebaseApp.initializeApp( _host.activity, new FirebaseOptions.Builder()
				.setApplicationId( "1:1234:android:0a1b2c3d" ).setGcmSenderId( "1234" ).build() );
	}

	@Test
	public void withoutAFirebaseAppRegisterFailsAndTopicsAreRefused() throws Exception
	{
		call( "register" );
		assertEquals( 1, events( RegistrationEvent.REGISTERING ).size() );
		assertEquals( "Firebase App not configured", new JSONObject( events( RegistrationEvent.REGISTER_FAILED ).get( 0 ) ).getString( "error" ) );
		assertFalse( call( "subscribeToTopic", "news" ).getAsBool() );
	}

	@Test
	public void theTokenArrivesByRefreshAndIsGoneAfterUnregister() throws Exception
	{
		configureFirebase();
		call( "register" );
		assertTrue( events( RegistrationEvent.REGISTER_SUCCESS ).isEmpty() );

		runStartedServices();
		String token = new JSONObject( events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" );
		assertEquals( token, call( "getDeviceToken" ).getAsString() );
		assertEquals( token, call( "getServiceToken" ).getAsString() );

		// registering again with the token at hand succeeds at once
		_events.clear();
		call( "register" );
		assertEquals( token, new JSONObject( events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" ) );

		call( "unregister" );
		assertEquals( 1, events( RegistrationEvent.UNREGISTERED ).size() );
		assertEquals( "", call( "getDeviceToken" ).getAsString() );

		// asking for it issued a new one, which arrives as a change
		runStartedServices();
		String changed = new JSONObject( events( RegistrationEvent.CHANGED ).get( 0 ) ).getString( "deviceToken" );
		assertNotEquals( token, changed );
		assertEquals( changed, call( "getDeviceToken" ).getAsString() );
	}

	@Test
	public void topicsTakeFcmTopicNames() throws Exception
	{
		configureFirebase();
		call( "register" );
		assertTrue( call( "subscribeToTopic", "news" ).getAsBool() );
		assertTrue( call( "unsubscribeFromTopic", "news" ).getAsBool() );
		assertFalse( call( "subscribeToTopic", "late news!" ).getAsBool() );
	}

	@Test
	public void anIncomingMessageIsShownAndDispatched() throws Exception
	{
		Bundle notification = new Bundle();
		notification.putString( "title", "Hello" );
		notification.putString( "body", "World" );
		Intent message = new Intent( _host.app, FcmMessagingService.class ).putExtra( "from", "1234" )
				.putExtra( "notification", notification ).putExtra( "score", "3" );
		Robolectric.buildIntentService( FcmMessagingService.class, message ).create().handleIntent();

		NotificationManager manager = (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE );
		assertEquals( "Hello", shadowOf( manager ).getAllNotifications().get( 0 ).extras.getCharSequence( "android.title" ).toString() );
		JSONObject payload = new JSONObject( new JSONObject( events( PushNotificationEvent.NOTIFICATION ).get( 0 ) ).getString( "payload" ) );
		assertEquals( "World", payload.getJSONObject( "notification" ).getString( "body" ) );
		assertEquals( "3", payload.getJSONObject( "data" ).getString( "score" ) );
	}
}
