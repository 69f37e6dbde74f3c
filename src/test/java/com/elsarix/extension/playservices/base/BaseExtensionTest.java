/*
 * Drives each BaseExtension function by key through the context's function map, as the AIR runtime
 * calls them, on a Robolectric activity held by AndroidActivityWrapper. setUp builds a fresh
 * extension and context for each test, and call looks a function up by key and passes it the
 * context and arguments. The tests check the version and platform strings, the availability code
 * when no Play Store is installed, the error descriptions, the visible effects of the dialog,
 * notification and resolution calls, and that the argument-taking functions return null and show
 * nothing when their argument is missing.
 */
package com.elsarix.extension.playservices.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every function of BaseExtension, through its context and the function map, as the AIR runtime
 * calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseExtensionTest
{
	private Activity _activity;
	private FREContext _context;

	@Before
	public void setUp()
	{
		_activity = Robolectric.buildActivity( Activity.class ).setup().get();
		// The wrapper holds the activity whose dialogs, notifications and started activities the
		// tests then inspect.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity( _activity );
		BaseExtension extension = new BaseExtension();
		extension.initialize();
		_context = extension.createContext( "" );
	}

	private FREObject call( String key, FREObject... args )
	{
		// A key with no registered function makes get return null and the call throw, so a
		// misspelt key fails the test instead of passing quietly.
		return _context.getFunctions().get( key ).call( _context, args );
	}

	@Test
	public void versionAndImplementation() throws Exception
	{
		assertEquals( BaseContext.VERSION, call( "version" ).getAsString() );
		assertEquals( "Android", call( "implementation" ).getAsString() );
	}

	@Test
	public void availabilityIsPlayServicesOwnAnswer() throws Exception
	{
		// no Play Store is installed here
		assertEquals( ConnectionResult.SERVICE_INVALID, call( "isGooglePlayServicesAvailable" ).getAsInt() );
	}

	@Test
	public void errorCodesAreDescribed() throws Exception
	{
		// SERVICE_MISSING counts as user-recoverable, which is the case the dialog, notification
		// and resolution tests below use.
		assertEquals( "SERVICE_MISSING", call( "getErrorString", FREObject.newObject( ConnectionResult.SERVICE_MISSING ) ).getAsString() );
		assertTrue( call( "isUserRecoverableError", FREObject.newObject( ConnectionResult.SERVICE_MISSING ) ).getAsBool() );
	}

	@Test
	public void showErrorDialogShowsTheDialog() throws Exception
	{
		call( "showErrorDialog", FREObject.newObject( ConnectionResult.SERVICE_MISSING ) );
		assertTrue( ShadowDialog.getLatestDialog().isShowing() );
	}

	@Test
	public void showErrorNotificationPostsIt() throws Exception
	{
		call( "showErrorNotification", FREObject.newObject( ConnectionResult.SERVICE_MISSING ) );
		NotificationManager manager = (NotificationManager) _activity.getSystemService( Context.NOTIFICATION_SERVICE );
		// Exactly one notification is posted by this one call; Robolectric resets the system
		// services for each test.
		assertEquals( 1, shadowOf( manager ).getAllNotifications().size() );
	}

	@Test
	public void attemptResolutionSendsTheResolutionIntent() throws Exception
	{
		call( "attemptResolution", FREObject.newObject( ConnectionResult.SERVICE_MISSING ) );
		// Only checks that some activity was started; the resolution intent's target is not
		// inspected.
		assertNotNull( shadowOf( _activity.getApplication() ).getNextStartedActivity() );
	}

	@Test
	public void aCallWithoutItsArgumentReturnsNull()
	{
		// Each of these functions takes an error code, and each must return null when called with
		// no arguments.
		for (String key : new String[] { "getErrorString", "isUserRecoverableError", "showErrorDialog", "showErrorNotification", "attemptResolution" })
		{
			assertNull( key, call( key ) );
		}
		// No dialog at all after the loop shows showErrorDialog skipped its side effect too.
		assertNull( ShadowDialog.getLatestDialog() );
	}
}
