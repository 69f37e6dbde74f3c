/*
 * Asks the controller to fetch tags and returns only its boolean to the runtime, not any tag
 * values. The result is false when ctx.v is false and null on an exception.
 */
package com.elsarix.extension.pushnotifications.functions.tags;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class GetTagsFunction implements FREFunction
	{
		@Override
		public FREObject call( FREContext context, FREObject[] args )
		{
			FREObject result = null;
	
			try
			{
				boolean success = false;
				
				PushNotificationsContext ctx = (PushNotificationsContext) context;
				if (ctx.v)
				{
					// GcmController.getTags always returns false, so with that controller this
					// function never reports true.
					success = ctx.controller().getTags();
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
