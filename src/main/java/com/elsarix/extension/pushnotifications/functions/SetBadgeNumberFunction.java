/*
 * Native function that sets the badge number through the context's badge controller rather than
 * the main controller. The number comes from the first argument, read as an int.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class SetBadgeNumberFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            if (ctx.v)
            {
                // The argument is converted only when ctx.v holds. Result is never assigned, so
                // the caller always receives null.
                int number = args[0].getAsInt();
                ctx.badgeController().setBadgeNumber( number );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        return result;
    }

}
