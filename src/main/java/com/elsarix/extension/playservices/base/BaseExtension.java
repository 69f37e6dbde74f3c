/*
 * Creates a new BaseContext on every createContext call, ignoring the type, and keeps the latest
 * in a static field that dispose clears.
 */
package com.elsarix.extension.playservices.base;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class BaseExtension implements FREExtension
{
	
	public static String ID 									= "com.elsarix.Base";
	
	
	
	public static FREContext 	context						= null;
	
	
	@Override
	public void initialize()
	{

	}
	
	@Override
	public FREContext createContext( String contextType )
	{
		context = new BaseContext();
		return context;
	}

	@Override
	public void dispose()
	{
		context = null;
	}

}
