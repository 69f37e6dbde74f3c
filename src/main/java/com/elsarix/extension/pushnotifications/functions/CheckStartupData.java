/*
 * Native function that asks the controller to check startup data. It never assigns result, so the
 * caller always receives null.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class CheckStartupData implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;
            // The controller is reached only when ctx.v holds; otherwise nothing happens.
            if (ctx.v)
            {
                ctx.controller().checkStartupData();
            }
        }
        catch (Exception e)
        {
            // Failures are passed to Errors together with the context.
            Errors.handleException( context, e );
        }
        return result;
    }
}
