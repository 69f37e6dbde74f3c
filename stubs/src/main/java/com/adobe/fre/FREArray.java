// Stand-in for the Adobe AIR runtime (a host program, not served): an ActionScript Array or Vector.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

/**
 * No call checks the thread, unlike AIR, which throws FREWrongThreadException off its thread.
 */
public class FREArray extends FREObject
{
	private final List<FREObject> _elements = new ArrayList<FREObject>();

	protected FREArray()
	{
		super( null );
	}

	public static FREArray newArray( int numElements ) throws FREWrongThreadException
	{
		FREArray array = new FREArray();
		for (int i = 0; i < numElements; i++) array._elements.add( null );
		return array;
	}

	public long getLength() throws FREWrongThreadException
	{
		return _elements.size();
	}

	public FREObject getObjectAt( long index ) throws FREWrongThreadException
	{
		return _elements.get( (int) index );
	}

	public void setObjectAt( long index, FREObject value ) throws FREWrongThreadException
	{
		while (_elements.size() <= index) _elements.add( null );
		_elements.set( (int) index, value );
	}
}
