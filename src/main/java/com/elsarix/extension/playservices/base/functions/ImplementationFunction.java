package com.elsarix.extension.playservices.base.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.playservices.base.BaseContext;

public class ImplementationFunction implements FREFunction
{

	/**
	 * <p>
	 * Google Play Services implementation
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	ExtensionInfo.implementation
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
		// caller receives null rather than an error.
		FREObject result = null;
		try
		{
			result = FREObject.newObject( BaseContext.IMPLEMENTATION );
		}
		catch (FREWrongThreadException e) { }
		
		return result;
	}

}
