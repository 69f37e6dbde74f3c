/*
 * Native function that asks the controller to cancel all notifications and always returns null,
 * whether or not the call succeeds.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class CancelAllFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            // When ctx.v is false, this step is skipped entirely and the call does nothing.
            if (ctx.v)
            {
                ctx.controller().cancelAll();
            }
        }
        catch (Exception e)
        {
            Errors.handleException(e); }
        return null;
    }

}
