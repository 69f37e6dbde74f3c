/*
 * Native function that asks the controller whether a service type is supported and returns the
 * Boolean answer. The service type comes from the first argument as a string.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class IsServiceSupportedFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            // This boxed false is the answer whenever ctx.v is false.
            Boolean isServiceSupported = false;
            if (ctx.v)
            {
                // The argument is read only when ctx.v holds. If args[0] is absent or not a
                // string, the exception leaves result null.
                String serviceType = args[0].getAsString();
                isServiceSupported = ctx.controller().isServiceSupported( serviceType );
            }

            result = FREObject.newObject(isServiceSupported);
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return result;
    }

}
