/*
 * Native function that returns the controller's service token to the caller, wrapped as a String
 * FREObject.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class GetServiceTokenFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            // This empty default is what the caller receives when ctx.v is false.
            String token = "";

            if (ctx.v)
            {
                token = ctx.controller().getServiceToken();
            }

            result = FREObject.newObject(token);
        }
        catch (Exception e)
        {
            // On any exception, result remains null, so the caller gets null rather than the empty
            // string.
            Errors.handleException( context, e );
        }
        return result;
    };

}
