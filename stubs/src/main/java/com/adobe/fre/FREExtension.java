// Stand-in for the Adobe AIR runtime (a host program, not served): the class that the runtime loads
// as an extension's initializer.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext( String contextType );

	void dispose();
}
