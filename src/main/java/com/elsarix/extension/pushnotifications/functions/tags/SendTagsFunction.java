/*
 * Builds a key-to-value map from two parallel runtime string arrays and passes it to the
 * controller's sendTags, returning its boolean. The result is false when ctx.v is false and null
 * if reading either argument throws.
 */
package com.elsarix.extension.pushnotifications.functions.tags;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

import java.util.HashMap;

public class SendTagsFunction implements FREFunction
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
					String[] keys 	= FREUtils.GetObjectAsArrayOfStrings( (FREArray)args[0] );
					String[] values	= FREUtils.GetObjectAsArrayOfStrings( (FREArray)args[1] );
					HashMap<String, String> tags = new HashMap<String, String>();
					// Pairs are matched by index and cut at the shorter array: keys [a, b, c] with
					// values [1, 2] give {a=1, b=2}, and c is dropped.
					for (int i=0; i<keys.length && i<values.length; ++i)
					{
						// A repeated key overwrites the earlier value, so keys [a, a] with values
						// [1, 2] send {a=2}.
						tags.put( keys[i], values[i] );
					}

					success = ctx.controller().sendTags( tags );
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
