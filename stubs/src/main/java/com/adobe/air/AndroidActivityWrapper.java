// Stand-in for the Adobe AIR runtime (a host program, not served): wraps the AIR app's activity.
// The host gives it the activity and fires its lifecycle states to the registered listeners.
package com.adobe.air;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper
{
	public enum ActivityState
	{
		STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	private static final AndroidActivityWrapper sWrapper = new AndroidActivityWrapper();

	private Activity _activity = null;
	private final List<ActivityResultCallback> _resultListeners = new ArrayList<ActivityResultCallback>();
	private final List<StateChangeCallback> _stateListeners = new ArrayList<StateChangeCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper()
	{
		return sWrapper;
	}

	public Activity getActivity()
	{
		return _activity;
	}

	public void setActivity( Activity activity )
	{
		_activity = activity;
	}

	public void addActivityResultListener( ActivityResultCallback callback )
	{
		_resultListeners.add( callback );
	}

	public void removeActivityResultListener( ActivityResultCallback callback )
	{
		_resultListeners.remove( callback );
	}

	public void addActivityStateChangeListner( StateChangeCallback callback )
	{
		_stateListeners.add( callback );
	}

	public void removeActivityStateChangeListner( StateChangeCallback callback )
	{
		_stateListeners.remove( callback );
	}

	public void setActivityState( ActivityState state )
	{
		for (StateChangeCallback callback : new ArrayList<StateChangeCallback>( _stateListeners ))
		{
			callback.onActivityStateChanged( state );
		}
	}
}
