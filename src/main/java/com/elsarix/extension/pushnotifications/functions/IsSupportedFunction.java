/*
 * Native function that reports whether push notifications are supported. It asks the controller
 * only when ctx.v holds and otherwise answers false.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class IsSupportedFunction implements FREFunction
{

    public static String TAG = IsSupportedFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] passedArgs )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            boolean isSupported = false;
            if (ctx.v)
            {
                isSupported = ctx.controller().isSupported();
            }
            result = FREObject.newObject(isSupported);
        }
        catch ( FREWrongThreadException e )
        {
            // Only FREWrongThreadException is caught here. Any other exception, such as a failed
            // cast of context, is not handled by this method and leaves it without a result.
            Errors.handleException( context, e );
        }
        return result;
    }

}
