// Stand-in for the Adobe AIR runtime (a host program, not served): an extension context. Its
// activity is the one the host gave to AndroidActivityWrapper, and its status events go to the
// listener the host set.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext
{
	/**
	 * The host's side of status events, as the runtime's StatusEvent on the ActionScript side.
	 */
	public interface StatusEventListener
	{
		void onStatusEvent( String code, String level );
	}

	private StatusEventListener _listener = null;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void setStatusEventListener( StatusEventListener listener )
	{
		_listener = listener;
	}

	public void dispatchStatusEventAsync( String code, String level )
	{
		StatusEventListener listener = _listener;
		if (listener != null)
		{
			listener.onStatusEvent( code, level );
		}
	}
}
