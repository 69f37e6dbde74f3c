package com.elsarix.extension.playservices.base.functions.availability;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.google.android.gms.common.GoogleApiAvailability;

public class ShowErrorNotificationFunction implements FREFunction
{

	/**
	 * <p>
	 * Displays an appropriate notification based on the given errorCode. If the errorCode
	 * indicates a Google Play Services resolvable error, then the notification will be an
	 * action to install, enable, update, etc. the Google Play Services. The notification will be 
	 * added to the Google Play Services group and replace any existing error notification.
	 *  
	 * Authorisation issues from APIs and Google Play Services connection failure are not supported by
	 * this method and will result in an error notification which simply indicates an error has 
	 * occurred.
	 * 
	 * Once the errorCode is determined the method in 
	 * GoogleApiAvailability.showErrorNotification(Activity, int) is called. 
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	errorCode:int - error that occured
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
			// First argument is the ConnectionResult code; an empty args array throws and is
			// reported through handleException.
			int errorCode = args[0].getAsInt();
			
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			// Unlike the dialog variant, there is no request code or cancel listener. The library
			// posts the notification, and this function always returns null.
			apiAvailability.showErrorNotification( 
							context.getActivity(), 
							errorCode 
					);
	    }
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}

		return result;
	}

}
