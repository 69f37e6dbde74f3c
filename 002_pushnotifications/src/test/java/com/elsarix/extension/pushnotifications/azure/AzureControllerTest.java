package com.elsarix.extension.pushnotifications.azure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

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
 * Jobs P6, P7, P12 and P18 for azure, through the context's function map after setup.
 */
@RunWith(RobolectricTestRunner.class)
public class AzureControllerTest
{
	private static final String CONNECTION = "Endpoint=sb://elsarix.servicebus.windows.net/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=c2VjcmV0=";

	private PushTestHost _host;
	private final List<String> _events = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
		_host.context.setStatusEventListener( ( code, level ) -> _events.add( code + " " + level ) );
		// a new process: nothing registered yet
		AzureController.registered = false;
	}

	private FREObject call( String key, String... args ) throws Exception
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) objects[i] = FREObject.newObject( args[i] );
		return _host.call( key, objects );
	}

	private void setupAndRegister( String connection ) throws Exception
	{
		_host.call( "setup", PushTestHost.object( "type", "azure", "serviceId", "elsarix-hub", "serviceKey", connection,
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"categories", PushTestHost.array(), "channelGroups", PushTestHost.array(), "channels", PushTestHost.array() ) );
		call( "register" );
		FirebaseApp.initializeApp( _host.activity, new FirebaseOptions.Builder()
				.setApplicationId( "1:1234:android:0a1b2c3d" ).setGcmSenderId( "1234" ).build() );
		call( "register" );
		runStartedServices();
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

	/** Runs the azure services Android was asked to start, as it runs them. */
	private void runStartedServices() throws Exception
	{
		Intent intent;
		while ((intent = shadowOf( _host.app ).getNextStartedService()) != null)
		{
			Class<?> service = Class.forName( intent.getComponent().getClassName() );
			if (service.getPackage() == getClass().getPackage())
			{
				Robolectric.buildIntentService( service.asSubclass( IntentService.class ), intent ).create().handleIntent();
			}
		}
	}

	@Test
	public void theTokenIsRegisteredOnTheHubAndRefreshed() throws Exception
	{
		setupAndRegister( CONNECTION );
		// the first register, before Firebase was configured, failed
		assertEquals( 2, events( RegistrationEvent.REGISTERING ).size() );
		assertEquals( "Firebase App not configured", new JSONObject( events( RegistrationEvent.REGISTER_FAILED ).get( 0 ) ).getString( "error" ) );

		JSONObject success = new JSONObject( events( RegistrationEvent.REGISTER_SUCCESS ).get( 0 ) );
		assertEquals( success.getString( "deviceToken" ), call( "getDeviceToken" ).getAsString() );
		assertEquals( success.getString( "serviceToken" ), call( "getServiceToken" ).getAsString() );
		assertTrue( call( "subscribeToTopic", "news" ).getAsBool() );

		// Firebase replaces the token: the hub registration is updated
		FirebaseInstanceId.getInstance().deleteInstanceId();
		FirebaseInstanceId.getInstance().getToken();
		runStartedServices();
		JSONObject changed = new JSONObject( events( RegistrationEvent.CHANGED ).get( 0 ) );
		assertNotEquals( success.getString( "deviceToken" ), changed.getString( "deviceToken" ) );
		assertEquals( success.getString( "serviceToken" ), changed.getString( "serviceToken" ) );

		call( "unregister" );
		assertEquals( 1, events( RegistrationEvent.UNREGISTERED ).size() );
		assertEquals( "", call( "getDeviceToken" ).getAsString() );
	}

	@Test
	public void aConnectionStringWithoutAKeyRegistersNothing() throws Exception
	{
		setupAndRegister( "Endpoint=sb://elsarix.servicebus.windows.net/;SharedAccessKeyName=DefaultListenSharedAccessSignature" );
		assertTrue( _events.toString(), _events.stream().noneMatch( e -> e.startsWith( RegistrationEvent.REGISTER_SUCCESS ) ) );
		assertEquals( "", call( "getServiceToken" ).getAsString() );
	}
}
