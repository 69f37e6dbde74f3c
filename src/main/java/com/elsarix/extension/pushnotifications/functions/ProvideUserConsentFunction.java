/*
 * Native function that passes the user's consent decision to the controller and returns whether
 * the controller accepted it. The decision is the first argument, read as a Boolean.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class ProvideUserConsentFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            boolean success = false;
            if (ctx.v)
            {
                // The argument is read only when ctx.v holds. If args[0] is absent or not a
                // Boolean, the thrown exception leaves result null.
                boolean granted = args[0].getAsBool();
                success = ctx.controller().provideUserConsent( granted );
            }

            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            Errors.handleException(e); }
        return result;
    }

}
