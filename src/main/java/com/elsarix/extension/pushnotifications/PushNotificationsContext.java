package com.elsarix.extension.pushnotifications;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.badge.BadgeController;
import com.elsarix.extension.pushnotifications.functions.ApplicationActivateFunction;
import com.elsarix.extension.pushnotifications.functions.CanOpenDeviceSettingsFunction;
import com.elsarix.extension.pushnotifications.functions.CancelAllFunction;
import com.elsarix.extension.pushnotifications.functions.CheckStartupData;
import com.elsarix.extension.pushnotifications.functions.GetDeviceTokenFunction;
import com.elsarix.extension.pushnotifications.functions.GetServiceTokenFunction;
import com.elsarix.extension.pushnotifications.functions.ImplementationFunction;
import com.elsarix.extension.pushnotifications.functions.IsServiceSupportedFunction;
import com.elsarix.extension.pushnotifications.functions.IsSupportedFunction;
import com.elsarix.extension.pushnotifications.functions.OpenDeviceSettingsFunction;
import com.elsarix.extension.pushnotifications.functions.ProvideUserConsentFunction;
import com.elsarix.extension.pushnotifications.functions.RegisterFunction;
import com.elsarix.extension.pushnotifications.functions.SetBadgeNumberFunction;
import com.elsarix.extension.pushnotifications.functions.SetupFunction;
import com.elsarix.extension.pushnotifications.functions.UnregisterFunction;
import com.elsarix.extension.pushnotifications.functions.VersionFunction;
import com.elsarix.extension.pushnotifications.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.pushnotifications.functions.authorisation.HasAuthorisationFunction;
import com.elsarix.extension.pushnotifications.functions.authorisation.RequestAuthorisationFunction;
import com.elsarix.extension.pushnotifications.functions.tags.CanSendTagsFunction;
import com.elsarix.extension.pushnotifications.functions.tags.DeleteTagsFunction;
import com.elsarix.extension.pushnotifications.functions.tags.GetTagsFunction;
import com.elsarix.extension.pushnotifications.functions.tags.SendTagsFunction;
import com.elsarix.extension.pushnotifications.functions.topics.CanSubscribeToTopicsFunction;
import com.elsarix.extension.pushnotifications.functions.topics.SubscribeToTopicFunction;
import com.elsarix.extension.pushnotifications.functions.topics.UnsubscribeFromTopicFunction;
import com.elsarix.extension.pushnotifications.services.ServicesController;
import com.elsarix.extension.pushnotifications.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for the native side. It listens to activity results and state changes from
 * construction until dispose().
 */
public class PushNotificationsContext 
	extends FREContext
	implements IExtensionContext, 
	ActivityResultCallback, 
	StateChangeCallback
{
	public static String 		TAG 				= PushNotificationsContext.class.getSimpleName();
	public static String 		VERSION 			= "3.3";
	public static String 		IMPLEMENTATION 		= "Android"; 

	
	public boolean						v			= true;
		
	private AndroidActivityWrapper		_aaw;
	private ServicesController			_controller	= null;
	
	public PushNotificationsContext()
	{
		// These listeners must be removed in dispose(), or the wrapper keeps a reference to this
		// context after it is gone.
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		_aaw.addActivityResultListener( this );
		_aaw.addActivityStateChangeListner( this );
		
	}
	
	@Override
	public void dispose()
	{
		// Each part is null-checked and then cleared, so calling dispose twice does nothing extra.
		// The controllers are created again lazily if used afterwards.
		if (_aaw != null)
		{
			_aaw.removeActivityResultListener( this );
			_aaw.removeActivityStateChangeListner( this );
			_aaw = null;
		}
		
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
		
		if (_badgeController != null)
		{
			_badgeController.dispose();
			_badgeController = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map is built on every call. The keys are the names the ActionScript side uses to
		// call each function, so renaming a key breaks that call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put( "isSupported", 			new IsSupportedFunction() );
		functionMap.put( "version", 				new VersionFunction() );
		functionMap.put( "implementation", 			new ImplementationFunction() );
		
		functionMap.put( "isServiceSupported",		new IsServiceSupportedFunction() );
		functionMap.put( "setup", 					new SetupFunction() );
		
		functionMap.put( "authorisationStatus", 	new AuthorisationStatusFunction() );
		functionMap.put( "hasAuthorisation", 		new HasAuthorisationFunction() );
		functionMap.put( "requestAuthorisation", 	new RequestAuthorisationFunction() );
		
		functionMap.put( "canOpenDeviceSettings",	new CanOpenDeviceSettingsFunction() );
		functionMap.put( "openDeviceSettings",		new OpenDeviceSettingsFunction() );

		functionMap.put( "register", 				new RegisterFunction() );
		functionMap.put( "unregister", 				new UnregisterFunction() );
		
		functionMap.put( "getDeviceToken", 			new GetDeviceTokenFunction() );
		functionMap.put( "getServiceToken",			new GetServiceTokenFunction() );
		functionMap.put( "setBadgeNumber",			new SetBadgeNumberFunction() );
		
		functionMap.put( "cancelAll", 				new CancelAllFunction() );
		functionMap.put( "checkStartupData",		new CheckStartupData() );
		functionMap.put( "applicationActivate",		new ApplicationActivateFunction() );
		
		functionMap.put( "canSubscribeToTopics",	new CanSubscribeToTopicsFunction() );
		functionMap.put( "subscribeToTopic",		new SubscribeToTopicFunction() );
		functionMap.put( "unsubscribeFromTopic",	new UnsubscribeFromTopicFunction() );
		
		functionMap.put( "canSendTags",				new CanSendTagsFunction() );
		functionMap.put( "sendTags",				new SendTagsFunction() );
		functionMap.put( "getTags",					new GetTagsFunction() );
		functionMap.put( "deleteTags",				new DeleteTagsFunction() );
		
		functionMap.put( "provideUserConsent",		new ProvideUserConsentFunction() );
		
		return functionMap;
	}
	
	/**
	 * Return the current controller implementation
	 */
	public ServicesController controller()
	{
		// Created lazily on first use. After dispose() the next call builds a fresh controller.
		if ( _controller == null )
		{
			_controller = new ServicesController(this);
		}
		return _controller;
	}
	
	
	/**
	 * Dispatches an event 
	 */
	@Override
	public void dispatchEvent( final String type, final String data )
	{
		// The event is queued and sent asynchronously, not delivered within this call. Background
		// threads such as the one in unregister dispatch through here.
		dispatchStatusEventAsync( type, data );			
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity results are only logged and are not forwarded anywhere.
		Logger.d( TAG, "onActivityResult( %d, %d, ... )", requestCode, resultCode );
	}

	
	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) 
	{
		Logger.d( TAG, "onActivityStateChanged( %s ) %s", state.name(), getActivity().getIntent().getAction() );	
		
		// State changes that arrive before controller() is first called are dropped, because this
		// method never creates the controller.
		if (_controller != null)
		{
			switch (state)
			{
				case STARTED: 
					// Callback when the activity is started (visible to the user) after being initially launched, this is always 
					// preceded by a CREATED event.
					_controller.onStart();
					break;
					
				case STOPPED: 
					// Callback when the activity is no longer visible to the user because another activity has been resumed 
					// and is covering this one. This may happen either because a new activity is being started, an existing 
					// one is being brought in the foreground, or this one is being moved in the activity history stack. 
					_controller.onStop();
					break;
					
				case PAUSED: 
					// Callback when the Activity has lost focus and refuses focus events and interactions. 
					// The activity is still visible to the user state so this state is immediately followed by either RESUMED 
					// if the activity returns back to the front or by STOPPED if it is completely hidden.  
					_controller.onPause();
					break;
					
				case RESTARTED: 
					// Callback when the activity had been stopped but is now again being displayed to the user. 
					// It will be followed by a onStart callback and then a onResume.
					_controller.onRestart();
					break;
					
				case DESTROYED: 
					// Callback when the activity is finishing or being destroyed by the system.
					// This can happen either because the activity is finishing (someone called finish on it), 
					// or because the system is temporarily destroying this instance of the activity to save space. 
					_controller.onDestroy();
					break;
					
				case RESUMED: 
					// Callback when the activity has gained focus and will receive user input.
					// The state is always followed by a onPause state callback.
					_controller.onResume();
					break;
					
				// Any other state, such as CREATED, is not forwarded.
				default:
					break;

			}
		}
	}
	
	
	/**
	 * Callback when the application's configuration has changed, either because the configuration properties 
	 * changed or because it is now being displayed on a different configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) 
	{
		Logger.d( TAG, "onConfigurationChanged()" );	
	}

	
	//-------------------------------------
	//
	// BADGE CONTROLLER
	//
	//-------------------------------------	

	
	private BadgeController _badgeController = null;
	
	
	/**
	 * Created lazily on first use, like controller(). It is disposed and cleared in dispose().
	 */
	public BadgeController badgeController()
	{
		if ( _badgeController == null )
		{
			_badgeController = new BadgeController( this );
		}
		return _badgeController;
	}	
	
	
}
