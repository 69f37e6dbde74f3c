/*
 * Reports to the runtime whether the controller can send tags. The result is false when ctx.v is
 * false and null if an exception is caught.
 */
package com.elsarix.extension.pushnotifications.functions.tags;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class CanSendTagsFunction implements FREFunction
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
					// With GcmController this is always false, since its canSendTags returns a
					// constant.
					success = ctx.controller().canSendTags();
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
