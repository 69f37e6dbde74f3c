/*
 * Azure Notification Hubs controller built on Firebase tokens. register checks that a Firebase app
 * is configured, sets the static registered flag and starts AzureRegistrationService. That service
 * then reports the outcome through the static extensionContext and hasDispatchedRegisterSuccess
 * fields. Because those fields are static and shared with the service, a controller must have been
 * constructed before any event can be dispatched. Topic calls pass straight to Firebase messaging
 * once registered, while tags and user consent are unsupported and return false.
 */
package com.elsarix.extension.pushnotifications.azure;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.services.Service;
import com.elsarix.extension.pushnotifications.services.ServiceController;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AzureController implements ServiceController
{
	public static final String TAG = AzureController.class.getSimpleName();
	
	/**
	 * Static so that AzureRegistrationService, which Android creates on its own, can dispatch
	 * events; each new controller replaces the previous context.
	 */
	public static IExtensionContext extensionContext;
	
	private Service _service;
		
	
	public AzureController(IExtensionContext extensionContext, Service service)
	{
		AzureController.extensionContext 	= extensionContext;
		this._service 						= service;
	}
	
	@Override
	public boolean isSupported()
	{
		try
		{
			// Loads the hub class by name only to learn whether the Azure messaging library is on
			// the classpath; nothing is instantiated.
			Class.forName("com.microsoft.windowsazure.messaging.NotificationHub" );
		    return true;
		}
		catch (ClassNotFoundException e)
		{
		    return false;
		}		
	}
	
	@Override
	public void dispose()
	{
		
	}			


	/**
	 * Shared with AzureRegistrationService, which dispatches only while this is true; register
	 * sets it as soon as a Firebase app exists, even before a token is known.
	 */
	public static boolean registered = false;

	
	//----------------------------------
	//	REGISTRATION
	//----------------------------------
	
	@Override
	public void register()
	{	
		Logger.d(TAG, "register()");
				
		// While already registered, repeat calls neither dispatch events nor restart the service.
		if (!registered)
		{
			extensionContext.dispatchEvent( "registration:registering", "" );

			// Reset so the next registration the service completes is reported as register:success
			// rather than registration:changed.
			hasDispatchedRegisterSuccess = false;
			List<FirebaseApp> apps = FirebaseApp.getApps( extensionContext.getActivity().getApplicationContext() );
			// With no Firebase app, registration fails with code 0 and registered stays false, so
			// a later call can try again.
			if ( apps.size() == 0 )
			{
				Logger.d(TAG, "ERROR::Firebase App not configured");
				extensionContext.dispatchEvent( "registration:register:failed", RegistrationEvent.formatErrorForEvent(0, "Firebase App not configured") );	
			}
			else
			{
				String tokenCheck = FirebaseInstanceId.getInstance().getToken();
				registered = true;
				// With no token yet, nothing is started here; AzureInstanceIDService starts the
				// registration service once Firebase issues a token.
				if (tokenCheck != null)
				{		
					Intent intent = new Intent(extensionContext.getActivity(), AzureRegistrationService.class);
					extensionContext.getActivity().startService(intent);
				}	
				else
				{
					Logger.d(TAG, "register(): token == null");
				}
			}
		}
		
	}
	
	
	
	//----------------------------------
	//	UNREGISTER
	//----------------------------------
	
	@Override
	public void unregister()
	{
		Logger.d(TAG, "unregister()");		
		
		// Deleting the instance ID and unregistering from the hub run on a new thread; the
		// unregistered event is dispatched even when either step throws.
		new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	try
		    	{
		    		FirebaseInstanceId.getInstance().deleteInstanceId();
		    		
		    		NotificationHub hub = new NotificationHub(_service.serviceId, _service.serviceKey, extensionContext.getActivity());
		    		hub.unregister();
				
				} 
		    	catch (Exception e) 
				{
			    	Errors.handleException(e);
				}		    	
			    extensionContext.dispatchEvent( "registration:unregistered", "" );
		    }
		}).start();
		
		// Cleared on the calling thread at once, without waiting for the background unregistration
		// to finish.
		registered = false;
		
	}
	
	
	@Override
	public String getDeviceToken()
	{
		String token = FirebaseInstanceId.getInstance().getToken();
		// Gives an empty string instead of null while Firebase has no token.
		return (token != null ? token : "");
	}
	
	
	@Override
	public String getServiceToken()
	{
		try 
		{
			PersistentState ps = PersistentState.getState( extensionContext.getActivity() );
			// Reads the hub registration id that AzureRegistrationService stored; an empty string
			// means it was never stored or reading failed.
			String token = ps.getString( "__dtpn_ps_service_token" );
			return ((token != null) ? token : "");
		} 
		catch (Exception e) 
		{
			Errors.handleException(e);
		} 
		return "";
	}
	
	
	//----------------------------------
	//	STARTUP
	//----------------------------------
	
	@Override
	public void checkStartupData()
	{
		// Before registration the launch intent is ignored; afterwards NotificationReceiver
		// handles it.
		if ( registered )
		{
			Intent intent = extensionContext.getActivity().getIntent();
			NotificationReceiver.handleIntent( extensionContext.getActivity(), intent );
		}
	}

	
	//----------------------------------
	//	APPLICATION
	//----------------------------------

	@Override
	public void cancelAll()
	{
		NotificationManager notificationManager = (NotificationManager) extensionContext.getActivity().getSystemService( Context.NOTIFICATION_SERVICE );
		notificationManager.cancelAll();
	}
	
	
	//----------------------------------
	//	TOPICS
	//----------------------------------
	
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
			// Returns false before register; true only means the request reached Firebase, not
			// that the subscription has completed.
			if (!registered) return false;
			FirebaseMessaging.getInstance().subscribeToTopic( topic );
			return true;
		} 
		catch (Exception e) 
		{
			Errors.handleException(e);
		}
		return false;
	}
	
	@Override
	public boolean unsubscribeFromTopic( String topic )
	{
		Logger.d( TAG, "unsubscribeFromTopic( %s )", topic );
		try 
		{
			if (!registered) return false;
			FirebaseMessaging.getInstance().unsubscribeFromTopic( topic );
			return true;
		} 
		catch (Exception e) 
		{
			Errors.handleException(e);
		}
		return false;
	}
	
	
	
	@Override
	public boolean canSendTags()
	{
		// Tags not supported in direct Azure implementation
		return false;
	}
	
	@Override
	public boolean sendTags( HashMap<String,String> tags )
	{
		return false;
	}
	
	@Override
	public boolean getTags()
	{
		return false;
	}
	
	@Override
	public boolean deleteTags( ArrayList<String> keys )
	{
		return false;
	}
	
	// User consent
	
	@Override
	public boolean provideUserConsent( boolean consent )
	{
		return false;
	}	
	
	
	
	//----------------------------------
	//	TOKEN CALLBACKS
	//----------------------------------
	
	public static boolean	hasDispatchedRegisterSuccess	= false;
	
	public static void handleTokenRefreshBackground()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				
			}
		}).start();
	}
	
	
}
