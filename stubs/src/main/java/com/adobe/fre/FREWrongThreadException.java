// Stand-in for the Adobe AIR runtime (a host program, not served): thrown when an FRE call is made
// off the runtime's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}
