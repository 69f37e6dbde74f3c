package com.elsarix.extension.pushnotifications;

import android.app.Activity;
import android.app.Application;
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

/**
 * The AIR host's part for the notification tests: the app's activity, an extension context set up
 * for fcm with a "reply" category, the status events it hears, and FCM messages delivered to
 * FcmMessagingService. The process-wide singletons, and the lifecycle listeners of earlier tests'
 * contexts, start afresh for each test's application.
 */
public class PushTestHost
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<String> events = new ArrayList<String>();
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
			if (field.get( f[1] ) instanceof List) ((List<?>) field.get( f[1] )).clear();
			else field.set( f[1], null );
		}
		// AsyncTasks (store saves, alarm deliveries) run at once; their results post to the main looper
		ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
		activity = Robolectric.buildActivity( Activity.class, launchIntent ).setup().get();
		aaw.setActivity( activity );
		newContext();
	}

	/** A new extension context, set up as the app does. */
	public void newContext() throws Exception
	{
		context = new PushNotificationsExtension().createContext( "" );
		context.setStatusEventListener( ( code, level ) -> events.add( code + " " + level ) );
		call( "setup", object( "type", "fcm", "serviceId", "1234", "serviceKey", "",
				"enableNotificationsWhenActive", true, "requiresUserPrivacyConsent", false, "locationShared", true,
				"categories", array( object( "identifier", "reply", "actions", array(
						action( "yes", false, true ), action( "no", true, false ) ) ) ),
				"channelGroups", array(), "channels", array() ) );
	}

	public FREObject call( String key, FREObject... args )
	{
		return context.getFunctions().get( key ).call( context, args );
	}

	/** Delivers an FCM message whose data carries the notification object as JSON. */
	public void receive( String notificationJSON )
	{
		Intent intent = new Intent( app, FcmMessagingService.class ).putExtra( "from", "1234" ).putExtra( "notification", notificationJSON );
		Robolectric.buildIntentService( FcmMessagingService.class, intent ).create().handleIntent();
	}

	/** The events heard with this code. */
	public List<String> events( String code )
	{
		List<String> list = new ArrayList<String>();
		for (String e : events) if (e.startsWith( code + " " )) list.add( e.substring( code.length() + 1 ) );
		return list;
	}

	public static FREObject object( Object... properties ) throws Exception
	{
		FREObject o = FREObject.newObject( "Object", null );
		for (int i = 0; i < properties.length; i += 2)
		{
			Object v = properties[i + 1];
			o.setProperty( (String) properties[i], v instanceof FREObject ? (FREObject) v
					: v instanceof String ? FREObject.newObject( (String) v ) : FREObject.newObject( (Boolean) v ) );
		}
		return o;
	}

	public static FREArray array( FREObject... elements ) throws Exception
	{
		FREArray a = FREArray.newArray( elements.length );
		for (int i = 0; i < elements.length; i++) a.setObjectAt( i, elements[i] );
		return a;
	}

	private static FREObject action( String id, boolean launch, boolean cancel ) throws Exception
	{
		return object( "identifier", id, "icon", "", "title", id.toUpperCase(), "destructive", false,
				"willLaunchApplication", launch, "shouldCancelOnAction", cancel );
	}
}
