/*
 * Checks the core helpers under Robolectric: resource lookup by name, including missing and null
 * names; copying a packaged asset to a file and to a content Uri under a given provider authority,
 * with null for a missing asset; and reading an ActionScript array into a Java string array.
 */
package com.elsarix.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The rules the jobs rest on: resources by name, assets as files and provider Uris, string arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	/**
	 * The package the resource lookups search, and the prefix of the provider authority built
	 * below.
	 */
	private static final String PACKAGE = "com.elsarix.extension.pushnotifications";

	@Test
	public void resourcesAreFoundByName()
	{
		assertEquals( com.elsarix.extension.pushnotifications.R.drawable.ic_stat_elsarix_embedded,
				Resources.getResourceIdByName( PACKAGE, "drawable", "ic_stat_elsarix_embedded" ) );
		assertFalse( Resources.hasResource( PACKAGE, "drawable", "no_such_icon" ) );
		// A null name counts as absent rather than throwing.
		assertFalse( Resources.hasResource( PACKAGE, "drawable", null ) );
	}

	@Test
	public void assetsBecomeFilesAndProviderUris()
	{
		Context context = RuntimeEnvironment.getApplication();
		File file = Assets.getAssetFile( context, "elsarix_bg.png" );
		// A positive length shows the asset's bytes were copied, not just an empty file created.
		assertTrue( file.length() > 0 );
		assertNull( Assets.getAssetFile( context, "missing.png" ) );

		Uri uri = FileProviderUtils.copyAssetToProvider( context, PACKAGE + ".pushnotificationsfileprovider", "elsarix_bg.png" );
		// The Uri is content-scheme under the given authority, the kind ServicesController grants
		// to the system UI for channel sounds.
		assertEquals( "content", uri.getScheme() );
		assertEquals( PACKAGE + ".pushnotificationsfileprovider", uri.getAuthority() );
		assertNull( FileProviderUtils.copyAssetToProvider( context, PACKAGE + ".pushnotificationsfileprovider", "missing.mp3" ) );
	}

	@Test
	public void stringArraysKeepTheElementsInTheirOrder() throws Exception
	{
		FREArray array = FREArray.newArray( 2 );
		array.setObjectAt( 0, FREObject.newObject( "b" ) );
		array.setObjectAt( 1, FREObject.newObject( "a" ) );
		// The elements are stored as "b" then "a", so a result sorted or otherwise reordered would
		// fail.
		assertArrayEquals( new String[] { "b", "a" }, FREUtils.GetObjectAsArrayOfStrings( array ) );
	}
}
