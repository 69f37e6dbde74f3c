/*
 * Native function that tells the caller whether the device settings screen can be opened,
 * returning the controller's answer as a Boolean FREObject.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class CanOpenDeviceSettingsFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            boolean success = false;
            // When ctx.v is false, the controller is never asked and the answer stays false.
            if (ctx.v)
            {
                success = ctx.controller().canOpenDeviceSettings();
            }

            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            // On any exception, including a failed cast of context, result stays null instead of
            // holding a Boolean.
            Errors.handleException(e); }
        return result;
    }

}
