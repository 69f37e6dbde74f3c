/*
 * Reads a topic name from the first runtime argument and asks the controller to unsubscribe from
 * it, returning the controller's boolean. The result is false when ctx.v is false and null on an
 * exception.
 */
package com.elsarix.extension.pushnotifications.functions.topics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.functions.UnregisterFunction;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class UnsubscribeFromTopicFunction implements FREFunction
	{
		public static String TAG = UnregisterFunction.class.getSimpleName();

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
					String topic = args[0].getAsString();
					// With GcmController, false means no token was stored or queuing failed. A
					// failure of the unsubscribe itself happens later on the topics thread and
					// never reaches this result.
					success = ctx.controller().unsubscribeFromTopic( topic );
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
