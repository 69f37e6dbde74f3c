/*
 * Renders a Bundle as "{key=value, …}" for logging, or as the text "null" when there is no bundle.
 */
package com.elsarix.core.utils;

import android.os.Bundle;

public class DebugUtil
{
	public static String bundleToString( Bundle bundle )
	{
		if (bundle == null) return "null";
		StringBuilder sb = new StringBuilder( "{" );
		for (String key : bundle.keySet())
		{
			// Any length past the opening "{" means an entry has already been written, so the
			// separator goes only between entries.
			if (sb.length() > 1) sb.append( ", " );
			sb.append( key ).append( "=" ).append( bundle.get( key ) );
		}
		return sb.append( "}" ).toString();
	}
}
