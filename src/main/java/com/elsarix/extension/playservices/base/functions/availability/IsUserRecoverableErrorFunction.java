package com.elsarix.extension.playservices.base.functions.availability;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.google.android.gms.common.GoogleApiAvailability;

public class IsUserRecoverableErrorFunction implements FREFunction
{

	/**
	 * <p>
	 * 	Returns true if the error can be resolved by user action 
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	result:Boolean 
	 * </listing>
	 * 
	 * @param context	The context for the function
	 * @param args		The arguments expected
	 * @return			The result, if any 
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			int errorCode = args[0].getAsInt();
			
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			// Only reports whether the code is resolvable; nothing is shown to the user.
			boolean success = apiAvailability.isUserResolvableError( errorCode );
			
			result = FREObject.newObject( success );
	    }
		catch (Exception e)
		{
			// The caller gets null rather than false if any step throws.
			FREUtils.handleException( context, e );
		}

		return result;
	}

}
