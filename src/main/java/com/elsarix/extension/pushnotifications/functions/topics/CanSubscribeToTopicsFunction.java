/*
 * Reports to the runtime whether the controller can subscribe to topics. The result is false when
 * ctx.v is false and null if anything throws.
 */
package com.elsarix.extension.pushnotifications.functions.topics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.functions.UnregisterFunction;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class CanSubscribeToTopicsFunction implements FREFunction
	{
		public static String TAG = UnregisterFunction.class.getSimpleName();

		@Override
		public FREObject call( FREContext context, FREObject[] args )
		{
			FREObject result = null;
	
			try
			{
				boolean canSubscribeToTopics = false;
				
				PushNotificationsContext ctx = (PushNotificationsContext) context;
				if (ctx.v)
				{
					// GcmController returns true unconditionally, so a true here says nothing
					// about whether a device token exists yet; the subscribe call checks that
					// itself.
					canSubscribeToTopics = ctx.controller().canSubscribeToTopics();
				}
				
				result = FREObject.newObject( canSubscribeToTopics );
			}
			catch (Exception e)
			{
				Errors.handleException( context, e );
			}
			
			return result;
		}

	}
