package com.elsarix.extension.playservices.base.functions.availability;

import android.app.Dialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.playservices.base.BaseExtension;
import com.google.android.gms.common.GoogleApiAvailability;

public class ShowErrorDialogFunction implements FREFunction
{
	
	public static final String TAG = ShowErrorDialogFunction.class.getSimpleName();
	
	
	/**
	 * Same request code as AttemptResolutionFunction.
	 */
	public static final int 	PLAY_SERVICES_REQUESTCODE  	= 99550; 
	
	/**
	 * <p>
	 * Shows a dialog for the given Google Play Services error or status code.
	 * </p>
	 * 
	 * <listing version="3.0">
	 * 	errorCode:int - code to create dialog for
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
			Dialog dialog = apiAvailability.getErrorDialog(
							context.getActivity(), 
							errorCode, 
							PLAY_SERVICES_REQUESTCODE, 
							new DialogInterface.OnCancelListener() 
							{
								// Cancelling the dialog is only logged; no event or result is sent
								// back to the caller.
								@Override
								public void onCancel(DialogInterface dialog) 
								{
									LogUtil.d( BaseExtension.ID, TAG, "onCancel" );
								}
							} 
					);
			
			// Any exception from reading the argument, building the dialog or showing it goes to
			// handleException, and null is returned.
			dialog.show();
	    }
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}

		return result;
	}

}
