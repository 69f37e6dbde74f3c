/*
 * Implements ServiceController on Firebase Cloud Messaging. isSupported checks the device and
 * Google Play services. register() checks that a Firebase app is configured, reads the current
 * token, stores it in PersistentState and reports the outcome as registration events through the
 * extension context. Topic calls and checkStartupData do nothing until register() has found a
 * configured app. Tags and consent are not handled.
 */
package com.elsarix.extension.pushnotifications.fcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.services.Service;
import com.elsarix.extension.pushnotifications.services.ServiceController;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FcmController
		implements ServiceController
{
	
	public static final String TAG = FcmController.class.getSimpleName();
	
	
	//
	//
	//  Static
	//
	//
	
	public static boolean isSupported( Activity activity )
	{
		Logger.d( TAG, "isSupported() " );

		// A manufacturer of exactly "Amazon" is rejected before Play services are queried.
		if (Build.MANUFACTURER.equals("Amazon"))
			return false;
		
		boolean supported = true;
		try
		{
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable( activity );
			if (result != ConnectionResult.SUCCESS)
			{
				// A user-resolvable result shows the resolution dialog but leaves supported true;
				// only an unresolvable result or an exception gives false.
				if (googleAPI.isUserResolvableError(result))
				{
					googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				else
				{
					Logger.d( TAG, "GooglePlayServices ANE is missing");
					supported = false;
				}
			}
		} 
		catch (Exception e)
		{
			Errors.handleException(e);
			supported = false;
		}
		return supported;
	}///
	

	
	//
	//
	//  Constructor
	//
	//
	
	public FcmController( IExtensionContext extContext, Service service )
	{
		_extContext = extContext;
		// The context also goes into a static field of FcmInstanceIDService, so each new
		// controller overwrites what that class holds.
		FcmInstanceIDService.extensionContext = _extContext;
	}
	
	
	
	//
	//
	//  Functions
	//
	//
	
	@Override
	public void dispose()
	{
		_extContext = null;
	}///
	
	
	@Override
	public boolean isSupported()
	{
		return isSupported( _extContext.getActivity() );
	}
	
	
	@Override
	public void register()
	{
		Logger.d( TAG, "register()" );
		_extContext.dispatchEvent(RegistrationEvent.REGISTERING, "" );
		
		// Cleared on each attempt; it is set again below only when a token is already available.
		hasDispatchedRegisterSuccess = false;
		List<FirebaseApp> apps = FirebaseApp.getApps( _extContext.getActivity().getApplicationContext() );
		// With no Firebase app, REGISTER_FAILED carries error code 0 and _registered stays false.
		if (apps.size() == 0)
		{
			Logger.d( TAG, "ERROR::Firebase App not configured" );
			_extContext.dispatchEvent(
					RegistrationEvent.REGISTER_FAILED,
					RegistrationEvent.formatErrorForEvent(0, "Firebase App not configured"));
		}
		else
		{
			Logger.d( TAG, "DEBUG:: apps.size = %d", apps.size() );
			for (FirebaseApp a : apps)
			{
				Logger.d( TAG, "DEBUG:: app id   : %s", a.getOptions().getApplicationId() );
				Logger.d( TAG, "DEBUG:: sender id: %s", a.getOptions().getGcmSenderId() );
			}
			
			// A null token sends no success event here, yet _registered is still set below.
			String regId = FirebaseInstanceId.getInstance().getToken();
			if (regId != null)
			{
				// The token is saved under a fixed PersistentState key, then REGISTER_SUCCESS
				// carries it as { deviceToken } with no serviceToken.
				PersistentState.getState(_extContext.getActivity()).putString("__dtpn_ps_token", regId );
				hasDispatchedRegisterSuccess = true;
				_extContext.dispatchEvent( RegistrationEvent.REGISTER_SUCCESS, RegistrationEvent.formatTokenForEvent(regId) );
			}
			else
			{
				Logger.d( TAG, "register(): token == null" );
			}
			_registered = true;
		}
	}///
	
	
	
	@Override
	public void unregister()
	{
		Logger.d( TAG, "unregister()" );
		// deleteInstanceId blocks, so it runs on a new thread. This call returns at once, and
		// UNREGISTERED arrives later from that thread.
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					FirebaseInstanceId.getInstance().deleteInstanceId();
				}
				catch (Exception e)
				{
					Errors.handleException(e);
				}
				// UNREGISTERED is dispatched even when deletion threw, unless the controller has
				// been disposed meanwhile.
				if (_extContext != null)
				{
					_extContext.dispatchEvent( RegistrationEvent.UNREGISTERED, "" );
				}
			}
		} ).start();
	}///
	
	
	
	@Override
	public String getDeviceToken()
	{
		// A missing token becomes the empty string, so callers never receive null.
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null)
		{
			return token;
		}
		return "";
	}
	
	
	@Override
	public String getServiceToken()
	{
		// FCM has a single token, so both getters return the same value.
		return getDeviceToken();
	}

	
	
	//  -- notifications
	//
	
	@Override
	public void checkStartupData()
	{
		// Before register() has found a Firebase app this does nothing; afterwards the activity's
		// launch intent goes to NotificationReceiver.handleIntent.
		if (_registered)
		{
			Intent mainIntent = _extContext.getActivity().getIntent();
			NotificationReceiver.handleIntent(_extContext.getActivity(), mainIntent);
		}
	}///
	
	
	
	@Override
    public void cancelAll()
	{
        // NotificationManager.cancelAll removes every notification this app has posted, not only
        // those built by this extension.
        NotificationManager mngr = (NotificationManager)_extContext.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mngr.cancelAll();
    }
	
	
	
	
	
	//
	//  -- topics
	//
	
	@Override
	public boolean canSubscribeToTopics()
	{
		return true;
	}
	
	
	
	@Override
	public boolean subscribeToTopic( String topic )
	{
		Logger.d( TAG, "subscribeToTopic( %s )", topic );
		try
		{
			// Returns false without contacting Firebase before registration. A true result means
			// only that the request was issued, since Firebase completes the subscription
			// asynchronously.
			if (!_registered)
				return false;
			
			FirebaseMessaging.getInstance().subscribeToTopic( topic );
			
			return true;
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		
		return false;
	}///
	
	
	
	@Override
	public boolean unsubscribeFromTopic( String topic )
	{
		Logger.d( TAG, "unsubscribeFromTopic( %s )", topic );
		try 
		{
			if (!_registered)
				return false;
			
			FirebaseMessaging.getInstance().unsubscribeFromTopic( topic );
			
			return true;
		} 
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		return false;
	}///
	

	
	//
	//  -- tags
	//
	
	@Override
	public boolean canSendTags()
	{
		// Tag calls here and below all return false without acting.
		return false;
	}



	@Override
	public boolean sendTags(HashMap<String, String> tags)
	{
		return false;
	}
	
	
	@Override
	public boolean getTags()
	{
		return false;
	}
	
	
	@Override
	public boolean deleteTags( ArrayList<String> tags )
	{
		return false;
	}
	
	
	
	//
	//
	//  -- consent
	//
	//
	
	@Override
	public boolean provideUserConsent( boolean consent )
	{
		return false;
	}

	
	
	
	//
	//
	//
	//  Properties / Variables
	//
	//
	//
	
	private static final int	PLAY_SERVICES_RESOLUTION_REQUEST = 44332230;
	
	
	private IExtensionContext _extContext;
	
	/**
	 * Public and static, so all instances and other classes share it; register() clears it and
	 * sets it when it dispatches REGISTER_SUCCESS.
	 */
	public static boolean								hasDispatchedRegisterSuccess = false;
	
	/**
	 * Set only by register() once a Firebase app exists; guards topic calls and checkStartupData.
	 */
	private boolean										_registered			= false;
	
	
}
