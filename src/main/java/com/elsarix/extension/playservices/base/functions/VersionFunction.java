package com.elsarix.extension.playservices.base.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.playservices.base.BaseContext;

public class VersionFunction implements FREFunction
{

	/**
	 * <p>
	 * Google Play Services version
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	ExtensionInfo.version
	 * </listing>
	 * 
	 * @param context	The context for the function
	 * @param args		The arguments expected
	 * @return			The result, if any 
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Stays null if newObject throws FREWrongThreadException, which is swallowed, so the
		// caller receives null instead of an error.
		FREObject result = null;
		try
		{
			result = FREObject.newObject( BaseContext.VERSION );
		}
		catch (FREWrongThreadException e) { }
		
		return result;
	}

}
