/*
 * Native function that returns the static PushNotificationsContext.IMPLEMENTATION value to the
 * caller, without using the passed context state or arguments.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class ImplementationFunction implements FREFunction
{

    public static String TAG = ImplementationFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            // It neither checks ctx.v nor casts the context, so it answers whatever state the
            // controller is in.
            result = FREObject.newObject( PushNotificationsContext.IMPLEMENTATION );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
        }
        return result;
    }

}
