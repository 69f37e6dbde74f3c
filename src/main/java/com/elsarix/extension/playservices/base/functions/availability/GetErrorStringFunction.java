package com.elsarix.extension.playservices.base.functions.availability;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.google.android.gms.common.GoogleApiAvailability;

public class GetErrorStringFunction implements FREFunction
{

	/**
	 * <p>
	 * 	Returns the string for the specified error code 
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	errorCode:int - Error code to generate the string for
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
			// Only maps the code to text; nothing is shown to the user.
			String error = apiAvailability.getErrorString( errorCode );
			
			result = FREObject.newObject( error );
	    }
		catch (Exception e)
		{
			// The result stays null when any step throws, such as an empty args array.
			FREUtils.handleException( context, e );
		}

		return result;
	}

}
