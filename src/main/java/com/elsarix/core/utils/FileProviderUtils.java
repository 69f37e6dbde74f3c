package com.elsarix.core.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils
{
	/**
	 * Folder under the app's files that the provider's paths resource shares.
	 */
	public static final String FOLDER = "provided";

	/**
	 * Copies the asset to the shared folder and returns its content Uri through the provider with
	 * the given authority, or null when the asset is missing.
	 */
	public static Uri copyAssetToProvider( Context context, String authority, String assetName )
	{
		if (!Assets.exists( context, assetName )) return null;
		try
		{
			File file = Assets.copy( context, assetName, new File( new File( context.getFilesDir(), FOLDER ), assetName ) );
			return FileProvider.getUriForFile( context, authority, file );
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
