package com.elsarix.extension.playservices.base.functions.availability;

import android.app.PendingIntent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.google.android.gms.common.GoogleApiAvailability;

public class AttemptResolutionFunction implements FREFunction
{
	
	/**
	 * Request code passed with the resolution intent; it matches the value used in
	 * ShowErrorDialogFunction.
	 */
	public static final int 	PLAY_SERVICES_REQUESTCODE  	= 99550; 


	/**
	 * <p>
	 * 	Attempts to present UI to resolve a Play Services error 
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	errorCode:int - The error code to resolve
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
			PendingIntent resolutionIntent = apiAvailability.getErrorResolutionPendingIntent( 
						context.getActivity(),
						errorCode,
						PLAY_SERVICES_REQUESTCODE
					);
			resolutionIntent.send();
	    }
		catch (Exception e)
		{
			// Always returns null; a missing argument or any failure while building or sending the
			// intent is reported through handleException.
			FREUtils.handleException( context, e );
		}

		return result;
	}

}
