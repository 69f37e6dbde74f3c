/*
 * Asks the controller to request authorisation and hands its boolean back to the runtime. The
 * result is false when ctx.v is false and null on an exception.
 */
package com.elsarix.extension.pushnotifications.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class RequestAuthorisationFunction implements FREFunction
	{
		
		public FREObject call( FREContext context, FREObject[] args )
		{
			FREObject result = null;
	
			try
			{
				boolean success			= false;
				PushNotificationsContext ctx = (PushNotificationsContext) context;
				if (ctx.v)
				{
					// Whatever requestAuthorisation reports is passed through unchanged; this
					// function adds no waiting, retry or event of its own.
					success 			= ctx.controller().requestAuthorisation();
				}
				
				result = FREObject.newObject( success );
			}
			catch (Exception e)
			{
				Errors.handleException( context, e );
			}
			
			return result;
		}
		
	}
