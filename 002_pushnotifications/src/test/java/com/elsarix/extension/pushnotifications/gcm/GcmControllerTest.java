package com.elsarix.extension.pushnotifications.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;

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
 * Jobs P6, P7, P12, P15 and P21 for gcm, through the context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmControllerTest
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

	private void setup( String senderId ) throws Exception
	{
		_host.call( "setup", PushTestHost.object( "type", "gcm", "serviceId", senderId, "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"categories", PushTestHost.array(), "channelGroups", PushTestHost.array(), "channels", PushTestHost.array() ) );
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

	/** Registers, running the registration service as Android runs it. */
	private void register() throws Exception
	{
		call( "register" );
		Intent intent = shadowOf( _host.app ).getNextStartedService();
		assertEquals( RegistrationIntentService.class.getName(), intent.getComponent().getClassName() );
		Robolectric.buildIntentService( RegistrationIntentService.class, intent ).create().handleIntent();
	}

	@Test
	public void registerStoresTheTokenUntilUnregister() throws Exception
	{
		setup( "1234" );
		register();
		assertEquals( 1, events( RegistrationEvent.REGISTERING ).size() );
		String token = new JSONObject( events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" );
		assertEquals( token, call( "getDeviceToken" ).getAsString() );
		assertEquals( token, call( "getServiceToken" ).getAsString() );

		assertTrue( call( "subscribeToTopic", "news" ).getAsBool() );
		assertTrue( call( "unsubscribeFromTopic", "news" ).getAsBool() );
		assertFalse( call( "subscribeToTopic", "late news!" ).getAsBool() );

		call( "unregister" );
		assertEquals( 1, events( RegistrationEvent.UNREGISTERED ).size() );
		assertEquals( "", call( "getDeviceToken" ).getAsString() );
		assertFalse( call( "subscribeToTopic", "news" ).getAsBool() );

		_events.clear();
		register();
		assertNotEquals( token, new JSONObject( events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) ).getString( "deviceToken" ) );
	}

	@Test
	public void anEmptySenderIdFailsTheRegistration() throws Exception
	{
		setup( "" );
		register();
		assertEquals( "INVALID_SENDER", new JSONObject( events( RegistrationEvent.REGISTER_FAILED ).get( 0 ) ).getString( "error" ) );
		assertEquals( "REGISTER_FAILED", new JSONObject( events( RegistrationEvent.ERROR ).get( 0 ) ).getString( "error" ) );
		assertEquals( "", call( "getDeviceToken" ).getAsString() );
	}

	@Test
	public void anIncomingMessageIsShownAndDispatched() throws Exception
	{
		setup( "1234" );
		Intent message = new Intent( _host.app, GcmListenerService.class ).putExtra( "from", "1234" )
				.putExtra( "title", "Hello" ).putExtra( "alert", "World" );
		Robolectric.buildIntentService( GcmListenerService.class, message ).create().handleIntent();
		shadowOf( Looper.getMainLooper() ).idle();

		NotificationManager manager = (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE );
		assertEquals( "Hello", shadowOf( manager ).getAllNotifications().get( 0 ).extras.getCharSequence( "android.title" ).toString() );
		JSONObject payload = new JSONObject( new JSONObject( events( PushNotificationEvent.NOTIFICATION ).get( 0 ) ).getString( "payload" ) );
		assertEquals( "World", payload.getString( "alert" ) );
	}
}
