/*
 * Returns the controller's answer to whether authorisation is held, as a runtime Boolean. It falls
 * back to false when ctx.v is false, and to null if anything throws.
 */
package com.elsarix.extension.pushnotifications.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class HasAuthorisationFunction implements FREFunction
	{

		public FREObject call( FREContext context, FREObject[] args )
		{
			FREObject result = null;
	
			try
			{
				boolean hasAuthorisation			= false;
				PushNotificationsContext ctx = (PushNotificationsContext) context;
				if (ctx.v)
				{
					hasAuthorisation 			= ctx.controller().hasAuthorisation();
				}
				
				// False is sent both for a real false and for the skipped case, so a caller can't
				// tell the two apart from this value alone.
				result = FREObject.newObject( hasAuthorisation );
			}
			catch (Exception e)
			{
				Errors.handleException( context, e );
			}
			
			return result;
		}
		
	}
