// Stand-in for Firebase's FirebaseApp (firebase-common): an app's Firebase configuration. Nothing is
// configured until the app calls initializeApp( context, options ), as an app without
// google-services does.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp
{
	/**
	 * The apps configured in this process, each with its application's context.
	 */
	private static final List<FirebaseApp> _apps = new ArrayList<FirebaseApp>();

	private final Context _context;
	private final FirebaseOptions _options;

	private FirebaseApp( Context context, FirebaseOptions options )
	{
		_context = context;
		_options = options;
	}

	/**
	 * Configures the default app of the context's application; a second one is refused.
	 */
	public static synchronized FirebaseApp initializeApp( Context context, FirebaseOptions options )
	{
		if (getApps( context ).size() > 0)
		{
			throw new IllegalStateException( "FirebaseApp name [DEFAULT] already exists!" );
		}
		FirebaseApp app = new FirebaseApp( context.getApplicationContext(), options );
		_apps.add( app );
		return app;
	}

	/**
	 * The apps configured in the context's application.
	 */
	public static synchronized List<FirebaseApp> getApps( Context context )
	{
		List<FirebaseApp> apps = new ArrayList<FirebaseApp>();
		for (FirebaseApp app : _apps)
		{
			if (app._context == context.getApplicationContext())
			{
				apps.add( app );
			}
		}
		return apps;
	}

	/**
	 * The default app, the last one configured.
	 */
	public static synchronized FirebaseApp getInstance()
	{
		if (_apps.isEmpty())
		{
			throw new IllegalStateException( "Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first." );
		}
		return _apps.get( _apps.size() - 1 );
	}

	public Context getApplicationContext()
	{
		return _context;
	}

	public FirebaseOptions getOptions()
	{
		return _options;
	}
}
