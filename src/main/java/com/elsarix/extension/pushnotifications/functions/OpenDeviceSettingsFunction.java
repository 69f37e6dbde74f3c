/*
 * Native function that asks the controller to open the device settings screen and returns whether
 * that succeeded, as a Boolean FREObject.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.utils.Errors;

public class OpenDeviceSettingsFunction implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            PushNotificationsContext ctx = (PushNotificationsContext) context;

            boolean success = false;
            // When ctx.v is false, nothing is opened and the answer stays false.
            if (ctx.v)
            {
                success = ctx.controller().openDeviceSettings();
            }

            result = FREObject.newObject(success);
        }
        catch (Exception e)
        {
            // On any exception, result stays null instead of holding a Boolean.
            Errors.handleException(e); }
        return result;
    }

}
