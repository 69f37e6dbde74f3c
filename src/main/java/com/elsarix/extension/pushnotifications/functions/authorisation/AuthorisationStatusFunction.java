/*
 * Returns the controller's authorisation status to the runtime as a string. The string is empty
 * when ctx.v is false, and the result is null when any step throws.
 */
package com.elsarix.extension.pushnotifications.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class AuthorisationStatusFunction implements FREFunction
	{
		
		public FREObject call( FREContext context, FREObject[] args )
		{
			FREObject result = null;
	
			try
			{
				String status			= "";
				// The cast throws ClassCastException for any other context type. That exception
				// lands in the catch below, so the runtime gets null.
				PushNotificationsContext ctx = (PushNotificationsContext) context;
				if (ctx.v)
				{
					status 			= ctx.controller().authorisationStatus();
				}
				
				result = FREObject.newObject( status );
			}
			catch (Exception e)
			{
				Errors.handleException( context, e );
			}
			
			return result;
		}
		
	}
