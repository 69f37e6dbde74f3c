package com.elsarix.core.utils;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class FREUtils
{
	public static final String TAG = FREUtils.class.getSimpleName();

	/**
	 * Logs an exception raised inside a native function; the function then returns its result.
	 */
	public static void handleException( FREContext context, Exception e )
	{
		Log.e( TAG, "exception in " + (context == null ? "no context" : context.getClass().getSimpleName()), e );
	}

	/**
	 * Reads an ActionScript Array or Vector of Strings, in order.
	 */
	public static String[] GetObjectAsArrayOfStrings( FREArray array ) throws FREWrongThreadException, FRETypeMismatchException
	{
		String[] result = new String[ (int) array.getLength() ];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = array.getObjectAt( i ).getAsString();
		}
		return result;
	}
}
