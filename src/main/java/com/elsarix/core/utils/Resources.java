package com.elsarix.core.utils;

/**
 * Looks up an app resource by name through the package's generated R class, for code that only
 * has the package name.
 */
public class Resources
{
	public static boolean hasResource( String packageName, String type, String name )
	{
		return getResourceIdByName( packageName, type, name ) != 0;
	}

	/**
	 * The resource's id, or 0 when the name is null or no such resource exists.
	 */
	public static int getResourceIdByName( String packageName, String type, String name )
	{
		if (name == null || name.length() == 0) return 0;
		try
		{
			return Class.forName( packageName + ".R$" + type ).getField( name ).getInt( null );
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
