/*
 * Native function that ignores both its context and its arguments and always returns null, so the
 * calling script receives no value.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ApplicationActivateFunction implements FREFunction
{
    public static String TAG = ApplicationActivateFunction.class.getSimpleName();


    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        return null;
    }

}
