/*
 * Plays the AIR runtime's part for both extensions on a Robolectric device, in a fixed order.
 * run() hands the activity to the wrapper first, then loads the base extension, initialises
 * Firebase, and only then loads and sets up the push extension. load() creates each context with a
 * listener that records every status code into _heard, which is shared with the wait loop at the
 * end of run(). call() looks up one function by its key and prints the call with its result.
 * runStartedServices() stands in for Android by running the services that were queued, and
 * object() and array() build the ActionScript values that setup needs.
 */
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.elsarix.extension.playservices.base.BaseExtension;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.fcm.FcmMessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example: does the AIR runtime's part, with Robolectric as the Android device. It gives the
 * runtime the app's activity, loads both extensions, creates their contexts, calls functions by
 * their keys, fires activity states, and prints each call with its result and every status event.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample
{
	private Activity _activity;
	/**
	 * Status events can be added from the thread that deletes the token while run() polls
	 * contains(), so the list has to allow a concurrent add and read.
	 */
	private final List<String> _heard = new CopyOnWriteArrayList<String>();

	@Test
	public void run() throws Exception
	{
		// setup() takes the activity through create, start and resume, so the wrapper is given an
		// activity that is already live, before any extension is loaded.
		_activity = Robolectric.buildActivity( Activity.class ).setup().get();
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( _activity );

		FREContext base = load( new BaseExtension() );
		call( base, "version" );
		call( base, "implementation" );
		call( base, "isGooglePlayServicesAvailable" );
		call( base, "isUserRecoverableError", FREObject.newObject( 1 ) );
		call( base, "getErrorString", FREObject.newObject( 1 ) );

		// the app's own Firebase configuration
		FirebaseApp.initializeApp( _activity, new FirebaseOptions.Builder()
				.setApplicationId( "1:1234:android:0a1b2c3d" ).setGcmSenderId( "1234" ).build() );

		// The Firebase app above is initialised before this context is created and set up, so it
		// already exists when setup runs.
		FREContext push = load( new PushNotificationsExtension() );
		call( push, "isSupported" );
		call( push, "version" );
		call( push, "isServiceSupported", FREObject.newObject( "fcm" ) );
		// One nested options object: a category "reply" with one action, a channel group "news",
		// and a channel whose groupId matches that group's id.
		call( push, "setup", object( "type", "fcm", "serviceId", "1234", "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", false,
				"categories", array( object( "identifier", "reply", "actions", array(
						object( "identifier", "yes", "icon", "", "title", "Yes", "destructive", false,
								"willLaunchApplication", true, "shouldCancelOnAction", true ) ) ) ),
				"channelGroups", array( object( "id", "news", "name", "News" ) ),
				"channels", array( object( "id", "breaking", "name", "Breaking", "description", "Breaking news",
						"groupId", "news", "importance", 4, "enableBadge", true, "enableLights", true,
						"enableVibration", true, "sound", "" ) ) ) );
		call( push, "authorisationStatus" );
		// Fires the activity state the runtime would send when the app comes to the foreground,
		// after setup and before register.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivityState( AndroidActivityWrapper.ActivityState.RESUMED );

		call( push, "register" );
		// Robolectric only queues the services that register asks to start, so they are run here
		// before getDeviceToken reads the token.
		runStartedServices();
		call( push, "getDeviceToken" );
		call( push, "subscribeToTopic", FREObject.newObject( "news" ) );
		call( push, "setBadgeNumber", FREObject.newObject( 3 ) );

		System.out.println( "-- an FCM message arrives" );
		Bundle notification = new Bundle();
		notification.putString( "title", "Hello" );
		notification.putString( "body", "A message from the example" );
		// Builds the messaging service with an intent that carries a sender and a notification
		// bundle, and handles it directly, as if an FCM delivery had arrived.
		Robolectric.buildIntentService( FcmMessagingService.class, new Intent( _activity, FcmMessagingService.class )
				.putExtra( "from", "1234" ).putExtra( "notification", notification ) ).create().handleIntent();

		// The app goes to the background before unregister, as it would when the runtime pauses.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivityState( AndroidActivityWrapper.ActivityState.PAUSED );
		call( push, "unregister" );
		// the token is deleted off the calling thread: UNREGISTERED tells when it is gone
		while ( !_heard.contains( RegistrationEvent.UNREGISTERED ) )
		{
			// The loop has no time limit: it ends only once the listener has recorded
			// UNREGISTERED.
			Thread.sleep( 10 );
		}
		call( push, "getDeviceToken" );
		// The push context is disposed before the base context, which is the reverse of the order
		// they were loaded in.
		push.dispose();
		base.dispose();
	}

	/** Loads an extension as the runtime does, and prints the status events of its context. */
	private FREContext load( final FREExtension extension )
	{
		// The simple class name labels each printed event, so the two contexts' events can be told
		// apart.
		final String name = extension.getClass().getSimpleName();
		System.out.println( "-- load " + name );
		extension.initialize();
		FREContext context = extension.createContext( "" );
		context.setStatusEventListener( new FREContext.StatusEventListener()
		{
			@Override
			public void onStatusEvent( String code, String level )
			{
				// Each code is recorded before it is printed, and this is the list the wait loop
				// in run() checks.
				_heard.add( code );
				System.out.println( "   event " + name + ": " + code + " " + level );
			}
		} );
		return context;
	}

	/**
	 * A key that is missing from getFunctions() gives null, and the call on it throws. Arguments
	 * are printed inside the parentheses: no arguments give "version() -> …", and one argument
	 * gives "subscribeToTopic( news ) -> …".
	 */
	private FREObject call( FREContext context, String key, FREObject... args )
	{
		FREObject result = context.getFunctions().get( key ).call( context, args );
		StringBuilder line = new StringBuilder( key ).append( "(" );
		for (int i = 0; i < args.length; i++)
		{
			// The separator goes before every argument after the first, and a space follows the
			// last one, so two arguments print as "( a, b )".
			line.append( i > 0 ? ", " : " " ).append( args[i] ).append( i == args.length - 1 ? " " : "" );
		}
		System.out.println( line.append( ") -> " ).append( result ) );
		return result;
	}

	/** Android's part: runs the services that the extension asked it to start. */
	private void runStartedServices() throws Exception
	{
		Intent intent;
		// Each getNextStartedService() takes one intent off the queue. The loop ends when the
		// queue is empty, so services started while handling an earlier intent are run as well.
		while ((intent = shadowOf( _activity.getApplication() ).getNextStartedService()) != null)
		{
			// asSubclass throws if the named component is not an IntentService.
			Class<?> service = Class.forName( intent.getComponent().getClassName() );
			System.out.println( "-- Android starts " + service.getSimpleName() );
			Robolectric.buildIntentService( service.asSubclass( IntentService.class ), intent ).create().handleIntent();
		}
	}

	/**
	 * Arguments come in key, value pairs: object("id", "news") gives {id: "news"}. An odd count
	 * throws at properties[i + 1]. An FREObject value is used as it is, a String or Integer is
	 * wrapped, and any other value is cast to Boolean, which throws for other types.
	 */
	private static FREObject object( Object... properties ) throws Exception
	{
		FREObject o = FREObject.newObject( "Object", null );
		for (int i = 0; i < properties.length; i += 2)
		{
			Object v = properties[i + 1];
			FREObject value;
			if ( v instanceof FREObject )
			{
				value = (FREObject) v;
			}
			else if ( v instanceof String )
			{
				value = FREObject.newObject( (String) v );
			}
			else if ( v instanceof Integer )
			{
				value = FREObject.newObject( (Integer) v );
			}
			else
			{
				value = FREObject.newObject( (Boolean) v );
			}
			o.setProperty( (String) properties[i], value );
		}
		return o;
	}

	private static FREArray array( FREObject... elements ) throws Exception
	{
		// The array is sized to the element count and then filled in order, so index i holds
		// elements[i].
		FREArray a = FREArray.newArray( elements.length );
		for (int i = 0; i < elements.length; i++)
		{
			a.setObjectAt( i, elements[i] );
		}
		return a;
	}
}
