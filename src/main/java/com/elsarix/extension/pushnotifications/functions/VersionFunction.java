/*
 * Native function that returns the static PushNotificationsContext.VERSION value to the caller.
 * The context state and the arguments are not used.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class VersionFunction implements FREFunction
{

    public static String TAG = VersionFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] passedArgs )
    {
        FREObject result = null;
        try
        {
            result = FREObject.newObject( PushNotificationsContext.VERSION );
        }
        catch ( FREWrongThreadException e )
        {
            // Only FREWrongThreadException raised while building the result is caught. It leaves
            // result null and is passed to Errors along with the context.
            Errors.handleException( context, e );
        }
        return result;
    }

}
