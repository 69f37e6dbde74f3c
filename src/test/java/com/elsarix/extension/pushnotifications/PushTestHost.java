package com.elsarix.extension.pushnotifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.fcm.FcmMessagingService;
import com.elsarix.extension.pushnotifications.notifications.Notifications;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The AIR host's part for the tests: the app's activity, an extension context set up
 * for fcm with a "reply" category, its function calls, the status events it hears (from any
 * thread), the services Android was asked to start, and FCM messages delivered to
 * FcmMessagingService. The process-wide singletons, and the lifecycle listeners of earlier tests'
 * contexts, start afresh for each test's application.
 */
public class PushTestHost
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<String> events = new CopyOnWriteArrayList<String>();
	public Activity activity;
	public FREContext context;

	public PushTestHost( Intent launchIntent ) throws Exception
	{
		AndroidActivityWrapper aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		for (Object[] f : new Object[][] { { Notifications.class, Notifications.instance(), "_store" },
				{ Notifications.class, Notifications.instance(), "_context" },
				{ Notifications.class, Notifications.instance(), "_extContext" },
				{ PersistentState.class, null, "_instance" },
				{ AndroidActivityWrapper.class, aaw, "_stateListeners" } })
		{
			Field field = ((Class<?>) f[0]).getDeclaredField( (String) f[2] );
			field.setAccessible( true );
			if ( field.get( f[1] ) instanceof List )
			{
				((List<?>) field.get( f[1] )).clear();
			}
			else
			{
				field.set( f[1], null );
			}
		}
		// AsyncTasks (store saves, alarm deliveries) run at once; their results post to the main looper
		ShadowPausedAsyncTask.overrideExecutor( new Executor()
		{
			@Override
			public void execute( Runnable command )
			{
				command.run();
			}
		} );
		activity = Robolectric.buildActivity( Activity.class, launchIntent ).setup().get();
		aaw.setActivity( activity );
		newContext();
	}

	/** A new extension context, set up as the app does. */
	public void newContext() throws Exception
	{
		context = new PushNotificationsExtension().createContext( "" );
		context.setStatusEventListener( new FREContext.StatusEventListener()
		{
			@Override
			public void onStatusEvent( String code, String level )
			{
				events.add( code + " " + level );
			}
		} );
		call( "setup", object( "type", "fcm", "serviceId", "1234", "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"categories", array( object( "identifier", "reply", "actions", array(
						action( "yes", false, true ), action( "no", true, false ) ) ) ),
				"channelGroups", array(), "channels", array() ) );
	}

	/** Calls the function with the arguments as FREObjects (see value). */
	public FREObject call( String key, Object... args ) throws Exception
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			objects[i] = value( args[i] );
		}
		return context.getFunctions().get( key ).call( context, objects );
	}

	/** Runs the started services of this package, as Android runs them (the token event starts fcm's and azure's alike). */
	public void runStartedServices( Package own ) throws Exception
	{
		Intent intent;
		while ((intent = shadowOf( app ).getNextStartedService()) != null)
		{
			Class<?> service = Class.forName( intent.getComponent().getClassName() );
			if (service.getPackage() == own)
			{
				Robolectric.buildIntentService( service.asSubclass( IntentService.class ), intent ).create().handleIntent();
			}
		}
	}

	/** Delivers an FCM message whose data carries the notification object as JSON. */
	public void receive( String notificationJSON )
	{
		Intent intent = new Intent( app, FcmMessagingService.class ).putExtra( "from", "1234" ).putExtra( "notification", notificationJSON );
		Robolectric.buildIntentService( FcmMessagingService.class, intent ).create().handleIntent();
	}

	/** The values of the events heard so far with this code. */
	public List<String> heard( String code )
	{
		List<String> found = new ArrayList<String>();
		for (String e : events)
		{
			if ( e.startsWith( code + " " ) )
			{
				found.add( e.substring( code.length() + 1 ) );
			}
		}
		return found;
	}

	/** The values of the events heard with this code, waiting up to 5 s for the first (events sent from other threads). */
	public List<String> events( String code ) throws InterruptedException
	{
		List<String> found = heard( code );
		for (int i = 0; i < 500 && found.isEmpty(); i++)
		{
			Thread.sleep( 10 );
			found = heard( code );
		}
		return found;
	}

	/** A String, Integer or Boolean as an FREObject; an FREObject as it is. */
	private static FREObject value( Object v ) throws Exception
	{
		if ( v instanceof FREObject )
		{
			return (FREObject) v;
		}
		else if ( v instanceof String )
		{
			return FREObject.newObject( (String) v );
		}
		else if ( v instanceof Integer )
		{
			return FREObject.newObject( (Integer) v );
		}
		else
		{
			return FREObject.newObject( (Boolean) v );
		}
	}

	/** An ActionScript object: pairs of property name and value (see value). */
	public static FREObject object( Object... properties ) throws Exception
	{
		FREObject o = FREObject.newObject( "Object", null );
		for (int i = 0; i < properties.length; i += 2)
		{
			o.setProperty( (String) properties[i], value( properties[i + 1] ) );
		}
		return o;
	}

	/** An ActionScript array of the values (see value). */
	public static FREArray array( Object... elements ) throws Exception
	{
		FREArray a = FREArray.newArray( elements.length );
		for (int i = 0; i < elements.length; i++)
		{
			a.setObjectAt( i, value( elements[i] ) );
		}
		return a;
	}

	private static FREObject action( String id, boolean launch, boolean cancel ) throws Exception
	{
		return object( "identifier", id, "icon", "", "title", id.toUpperCase(), "destructive", false,
				"willLaunchApplication", launch, "shouldCancelOnAction", cancel );
	}
}
