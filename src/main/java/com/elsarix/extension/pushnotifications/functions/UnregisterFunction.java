/*
 * Native function that asks the controller to unregister, only when ctx.v holds, and always
 * returns null to the caller.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class UnregisterFunction implements FREFunction
{
    public static String TAG = UnregisterFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            if (ctx.v)
            {
                ctx.controller().unregister();
            }
        }
        catch (Exception e)
        {
            // Unlike registration, a failure here is only passed to Errors with the context, and
            // no ERROR status event is dispatched.
            Errors.handleException( context, e ); }
        return null;
    }

}
