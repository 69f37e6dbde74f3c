package com.elsarix.extension.playservices.base.functions.availability;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.google.android.gms.common.GoogleApiAvailability;

public class IsGooglePlayServicesAvailableFunction implements FREFunction
{

	/**
	 * <p>
	 * 	Returns a ConnectionResult code indicating the state of the device. This result will be 
	 *  SUCCESS if the device has Play Services installed. 
	 * <p>
	 * 
	 * <listing version="3.0">
	 * 	result:int - The value of the state of Google services, see ConnectionResult values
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
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			// Checked against the current activity. This takes no arguments, so args is never
			// read.
			int connectionResult = apiAvailability.isGooglePlayServicesAvailable( context.getActivity() );
			
			// Raw ConnectionResult code, SUCCESS when Play Services is usable; the caller compares
			// it against those values.
			result = FREObject.newObject( connectionResult );
	    }
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}

		return result;
	}

}
