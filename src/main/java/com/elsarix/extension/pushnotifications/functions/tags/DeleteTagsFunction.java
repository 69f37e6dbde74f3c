/*
 * Turns the runtime's array of tag keys into a list and asks the controller to delete them,
 * returning the controller's boolean. The result is false when ctx.v is false and null on any
 * exception.
 */
package com.elsarix.extension.pushnotifications.functions.tags;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

import java.util.ArrayList;
import java.util.Arrays;

public class DeleteTagsFunction implements FREFunction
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
					// args[0] must be a runtime array of strings. A missing argument or another
					// type throws, and the catch then leaves the result null.
					String[] tags = FREUtils.GetObjectAsArrayOfStrings( (FREArray)args[0] );
					// Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to
					// match the parameter type of deleteTags.
					ArrayList<String> tagsList = new ArrayList<>(Arrays.asList(tags));
					success = ctx.controller().deleteTags( tagsList );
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
