/*
 * Drives PushNotificationsExtension the way the AIR runtime does: a real context from
 * createContext, functions called through its function map, and status events collected by a
 * listener. Without PushTestHost, setUp builds the activity itself, hands it to
 * AndroidActivityWrapper and clears the wrapper's state listeners, and tearDown disposes the
 * context. The tests check which service types are supported, and how setup writes the service
 * into PersistentState and creates channel groups and channels. They also cover authorisation read
 * from the notification manager, the device settings intent, the active flag and stored events
 * driven by the activity lifecycle, and the events a call sends when it fails before or without a
 * complete setup.
 */
package com.elsarix.extension.pushnotifications.services;

import static com.elsarix.extension.pushnotifications.PushTestHost.array;
import static com.elsarix.extension.pushnotifications.PushTestHost.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.actions.Category;
import com.elsarix.extension.pushnotifications.events.ExtensionEvent;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.notifications.Notifications;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Support, setup, authorisation, device settings and the activity's lifecycle through
 * PushNotificationsExtension, its context and the function map, as the AIR runtime calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesControllerTest
{
	private Activity _activity;
	private FREContext _context;
	/**
	 * Each entry is the code, a space, then the level; stored events carry their JSON as the
	 * level.
	 */
	private final List<String> _events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		// contexts that other tests left alive would hear this test's lifecycle states
		Field listeners = AndroidActivityWrapper.class.getDeclaredField( "_stateListeners" );
		// _stateListeners is private, and setAccessible lets the list be cleared in place.
		listeners.setAccessible( true );
		((List<?>) listeners.get( AndroidActivityWrapper.GetAndroidActivityWrapper() )).clear();
		// setup takes the activity through create, start and resume before it is handed to the
		// wrapper.
		_activity = Robolectric.buildActivity( Activity.class ).setup().get();
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( _activity );
		_context = new PushNotificationsExtension().createContext( "" );
		_context.setStatusEventListener( new FREContext.StatusEventListener()
		{
			@Override
			public void onStatusEvent( String code, String level )
			{
				_events.add( code + " " + level );
			}
		} );
	}

	@After
	public void tearDown()
	{
		// Disposing after each test keeps this context from hearing later tests' lifecycle states,
		// alongside the clearing done in setUp.
		_context.dispose();
	}

	private FREObject call( String key, FREObject... args )
	{
		// Looks the function up by name and calls it as the runtime would, with the context as the
		// first argument; an unknown name gives no function and the call fails.
		return _context.getFunctions().get( key ).call( _context, args );
	}

	private static FREObject action( String id ) throws Exception
	{
		// Builds an action with an icon name and an uppercased title; e.g. yes gives ic_yes and
		// YES, and every flag is fixed.
		return object( "identifier", id, "icon", "ic_" + id, "title", id.toUpperCase(), "destructive", false,
				"willLaunchApplication", true, "shouldCancelOnAction", true );
	}

	private static FREObject channel( String id, String groupId, int importance ) throws Exception
	{
		// Builds a channel with every channel property; lights are off and sound is empty, as the
		// breaking check below expects.
		return object( "id", id, "name", id + " name", "description", id + " description", "groupId", groupId,
				"importance", importance, "enableBadge", true, "enableLights", false, "enableVibration", true, "sound", "" );
	}

	/** The fcm service object of the host example; without categories when asked. */
	private static FREObject fcmService( boolean withCategories ) throws Exception
	{
		// Two channels: breaking in the news group with high importance, and general with an empty
		// group id, which ends up with no group.
		FREObject service = object( "type", "fcm", "serviceId", "1234567890", "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"channelGroups", array( object( "id", "news", "name", "News" ) ),
				"channels", array( channel( "breaking", "news", NotificationManager.IMPORTANCE_HIGH ),
						channel( "general", "", NotificationManager.IMPORTANCE_LOW ) ) );
		// Without categories the object lacks that property, and the last test shows setup failing
		// because of it.
		if (withCategories)
		{
			service.setProperty( "categories", array(
					object( "identifier", "reply", "actions", array( action( "yes" ), action( "no" ) ) ),
					object( "identifier", "open", "actions", array( action( "view" ) ) ) ) );
		}
		return service;
	}

	private PersistentState state()
	{
		return PersistentState.getState( _activity );
	}

	@Test
	public void setupStoresTheServiceAndCreatesItsChannels() throws Exception
	{
		assertTrue( call( "setup", fcmService( true ) ).getAsBool() );

		NotificationManager manager = (NotificationManager) _activity.getSystemService( Context.NOTIFICATION_SERVICE );
		assertEquals( "News", manager.getNotificationChannelGroup( "news" ).getName().toString() );
		NotificationChannel breaking = manager.getNotificationChannel( "breaking" );
		assertEquals( "news", breaking.getGroup() );
		assertEquals( NotificationManager.IMPORTANCE_HIGH, breaking.getImportance() );
		assertEquals( "breaking description", breaking.getDescription() );
		assertFalse( breaking.shouldShowLights() );
		// An empty groupId leaves the channel without a group.
		assertNull( manager.getNotificationChannel( "general" ).getGroup() );

		assertEquals( "fcm", state().getString( PersistentState.SERVICE_TYPE ) );
		assertEquals( "1234567890", state().getString( PersistentState.SERVICE_ID ) );
		assertTrue( state().getBoolean( PersistentState.SERVICE_NOTIFY_WHEN_ACTIVE ) );
		// Categories are kept as a string in PersistentState and parsed back with their order and
		// each action list intact; e.g. the second action of reply is no.
		ArrayList<Category> categories = Service.categoriesFromString( state().getString( PersistentState.SERVICE_CATEGORIES ) );
		assertEquals( 2, categories.size() );
		assertEquals( "no", categories.get( 0 ).actions.get( 1 ).identifier );
		assertEquals( "view", categories.get( 1 ).actions.get( 0 ).identifier );

		// the context is handed on for the services and the receiver
		assertEquals( _context, Notifications.instance().extensionContext() );
	}

	@Test
	public void servicesAreSupportedByType() throws Exception
	{
		assertTrue( call( "isSupported" ).getAsBool() );
		// gcm's manifest permissions, granted at install on a device
		shadowOf( _activity.getApplication() ).grantPermissions( Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
				"com.google.android.c2dm.permission.RECEIVE" );
		// Each of the four types must be supported once the permissions are granted, and the type
		// is used as the assertion message to name the one that failed.
		for (String type : new String[] { "fcm", "gcm", "onesignal", "azure" })
		{
			assertTrue( type, call( "isServiceSupported", FREObject.newObject( type ) ).getAsBool() );
		}
		// apns is not supported.
		assertFalse( call( "isServiceSupported", FREObject.newObject( "apns" ) ).getAsBool() );
	}

	@Test
	public void authorisationFollowsTheAppsNotificationState() throws Exception
	{
		NotificationManager manager = (NotificationManager) _activity.getSystemService( Context.NOTIFICATION_SERVICE );
		// The status follows the manager's enabled flag: denied when off and authorised when on,
		// with hasAuthorisation agreeing each time.
		shadowOf( manager ).setNotificationsEnabled( false );
		assertEquals( "denied", call( "authorisationStatus" ).getAsString() );
		assertFalse( call( "hasAuthorisation" ).getAsBool() );

		shadowOf( manager ).setNotificationsEnabled( true );
		assertEquals( "authorised", call( "authorisationStatus" ).getAsString() );
		assertTrue( call( "hasAuthorisation" ).getAsBool() );
	}

	@Test
	public void openDeviceSettingsStartsTheAppsNotificationSettings() throws Exception
	{
		assertTrue( call( "openDeviceSettings" ).getAsBool() );
		Intent started = shadowOf( _activity.getApplication() ).getNextStartedActivity();
		assertEquals( Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction() );
		// The package name travels in EXTRA_APP_PACKAGE, so the settings open for this app.
		assertEquals( _activity.getPackageName(), started.getStringExtra( Settings.EXTRA_APP_PACKAGE ) );
	}

	@Test
	public void lifecycleSetsTheActiveStateAndSendsStoredEvents() throws Exception
	{
		call( "isSupported" );
		Notifications.instance().setContext( _activity );
		// A stored NOTIFICATION event waits in the dispatch list until the lifecycle sends it.
		Notifications.instance().store().addNotificationForDispatch( PushNotificationEvent.NOTIFICATION, "{\"stored\":1}" );

		// Resuming sets APPLICATION_ACTIVE, sends the stored event with its JSON as the level, and
		// empties the dispatch list.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivityState( AndroidActivityWrapper.ActivityState.RESUMED );
		assertTrue( state().getBoolean( PersistentState.APPLICATION_ACTIVE ) );
		assertTrue( _events.contains( PushNotificationEvent.NOTIFICATION + " {\"stored\":1}" ) );
		assertTrue( Notifications.instance().store().getNotificationForDispatch().isEmpty() );

		// Pausing clears the active flag.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivityState( AndroidActivityWrapper.ActivityState.PAUSED );
		assertFalse( state().getBoolean( PersistentState.APPLICATION_ACTIVE ) );
	}

	@Test
	public void callsBeforeOrWithoutAFullSetupEndInTheirCatch() throws Exception
	{
		// register before setup sends an extension ERROR and then a push ERROR, in that order.
		call( "register" );
		assertTrue( _events.get( 0 ).startsWith( ExtensionEvent.ERROR ) );
		assertTrue( _events.get( 1 ).startsWith( PushNotificationEvent.ERROR ) );

		// no categories: the function stops before the controller is set up
		assertNull( call( "setup", fcmService( false ) ) );
		NotificationManager manager = (NotificationManager) _activity.getSystemService( Context.NOTIFICATION_SERVICE );
		// No channel was created, so the failed setup never reached the notification manager.
		assertNull( manager.getNotificationChannel( "breaking" ) );
	}
}
