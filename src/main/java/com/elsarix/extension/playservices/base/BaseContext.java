/*
 * Function table of the base context. getFunctions() maps each name the ActionScript side calls to
 * a new function object. dispose() has nothing to release, because the context keeps no state of
 * its own. The static VERSION and IMPLEMENTATION strings sit alongside the table.
 */
package com.elsarix.extension.playservices.base;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.playservices.base.functions.ImplementationFunction;
import com.elsarix.extension.playservices.base.functions.VersionFunction;
import com.elsarix.extension.playservices.base.functions.availability.AttemptResolutionFunction;
import com.elsarix.extension.playservices.base.functions.availability.GetErrorStringFunction;
import com.elsarix.extension.playservices.base.functions.availability.IsGooglePlayServicesAvailableFunction;
import com.elsarix.extension.playservices.base.functions.availability.IsUserRecoverableErrorFunction;
import com.elsarix.extension.playservices.base.functions.availability.ShowErrorDialogFunction;
import com.elsarix.extension.playservices.base.functions.availability.ShowErrorNotificationFunction;

import java.util.HashMap;
import java.util.Map;

public class BaseContext extends FREContext
{
	/**
	 * Public, static and non-final, so any code can reassign these values at run time.
	 */
	public static String 		VERSION 			= "16.0.1";
	public static String 		IMPLEMENTATION 		= "Android";


	/**
	 * Empty, because the context holds nothing: each function object is created by getFunctions()
	 * and is not kept here.
	 */
	@Override
	public void dispose()
	{
	}


	/**
	 * Each call builds a new map with new function instances, and nothing is cached between calls.
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The keys are the names the ActionScript side uses to call each function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// The example host calls the first five keys by these exact strings, so renaming a key
		// breaks callers on the ActionScript side.
		functionMap.put( "version", 						new VersionFunction() );
		functionMap.put( "implementation", 					new ImplementationFunction() );

		functionMap.put( "isGooglePlayServicesAvailable", 	new IsGooglePlayServicesAvailableFunction() );
		functionMap.put( "isUserRecoverableError", 			new IsUserRecoverableErrorFunction() );
		functionMap.put( "getErrorString", 					new GetErrorStringFunction() );
		functionMap.put( "showErrorDialog", 				new ShowErrorDialogFunction() );
		functionMap.put( "showErrorNotification", 			new ShowErrorNotificationFunction() );
		functionMap.put( "attemptResolution", 				new AttemptResolutionFunction() );

		return functionMap;
	}

}
