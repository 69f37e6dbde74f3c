/*
 * Native function that starts registration through the controller. It always returns null and
 * reports any failure asynchronously.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class RegisterFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            if (ctx.v)
            {
                ctx.controller().register();
            }
        }
        catch ( Exception e )
        {
            Errors.handleException( context, e );
            // Besides being handed to Errors, the exception message is dispatched as a
            // PushNotificationEvent.ERROR status event, so listeners on the script side learn of
            // the failure.
            context.dispatchStatusEventAsync(PushNotificationEvent.ERROR, e.getMessage());
        }
        return null;
    }

}
