// Stand-in for the Adobe AIR runtime (a host program, not served): an ActionScript value handed
// across the native boundary, a primitive or an object with named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private final Object _value;
	private final Map<String, FREObject> _properties = new HashMap<String, FREObject>();

	protected FREObject( Object value )
	{
		_value = value;
	}

	public static FREObject newObject( String value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( int value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	/**
	 * An ActionScript object of the given class; only plain objects are made here.
	 */
	public static FREObject newObject( String className, FREObject[] constructorArgs ) throws FREWrongThreadException
	{
		return new FREObject( null );
	}

	public FREObject getProperty( String propertyName ) throws FREWrongThreadException
	{
		return _properties.get( propertyName );
	}

	public void setProperty( String propertyName, FREObject propertyValue ) throws FREWrongThreadException
	{
		_properties.put( propertyName, propertyValue );
	}

	public int getAsInt() throws FRETypeMismatchException, FREWrongThreadException
	{
		if (_value instanceof Number) return ((Number) _value).intValue();
		throw new FRETypeMismatchException( "not an int: " + _value );
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREWrongThreadException
	{
		if (_value instanceof Boolean) return (Boolean) _value;
		throw new FRETypeMismatchException( "not a Boolean: " + _value );
	}

	public String getAsString() throws FRETypeMismatchException, FREWrongThreadException
	{
		if (_value instanceof String) return (String) _value;
		throw new FRETypeMismatchException( "not a String: " + _value );
	}

	/**
	 * The value as the host prints it.
	 */
	@Override
	public String toString()
	{
		return _value == null ? "[object]" : String.valueOf( _value );
	}
}
