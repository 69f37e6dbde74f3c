/*
 * Answers whether an asset exists and copies assets out to files. getAssetFile puts the copy in
 * the cache folder, and copy() is package-visible so that other helpers in this package can choose
 * their own destination.
 */
package com.elsarix.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access to the app's assets.
 */
public class Assets
{
	public static boolean exists( Context context, String name )
	{
		// A null or empty name counts as missing without asking the AssetManager.
		if (name == null || name.length() == 0) return false;
		try
		{
			// An asset is taken to exist only if it can be opened; any failure to open counts as
			// missing.
			context.getAssets().open( name ).close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * A copy of the asset in the cache folder, or null when the asset is missing.
	 */
	public static File getAssetFile( Context context, String name )
	{
		if (!exists( context, name )) return null;
		try
		{
			// The cache path keeps the asset's name, subfolders included, and copy() creates those
			// folders.
			return copy( context, name, new File( context.getCacheDir(), name ) );
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static File copy( Context context, String name, File file ) throws Exception
	{
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open( name );
		OutputStream out = new FileOutputStream( file );
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((read = in.read( buffer )) != -1)
			{
				out.write( buffer, 0, read );
			}
		}
		finally
		{
			in.close();
			out.close();
		}
		return file;
	}
}
