/*
 * Implements the service controller on Google Play services' GCM. It checks whether the device and
 * manifest can support GCM, starts RegistrationIntentService to obtain a token, and reads that
 * token back from PersistentState in later calls. Unregistering deletes the instance ID on a new
 * thread and clears the stored token, after which topic calls return false until the next
 * registration. Topic changes are queued on one static background thread, while the tag and
 * consent methods always return false.
 */
package com.elsarix.extension.pushnotifications.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.services.Service;
import com.elsarix.extension.pushnotifications.services.ServiceController;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Controller manages all of the interactions with Google Playservices and
 * provides methods for
 * controlling the ANE in general
 */
public class GcmController implements ServiceController
	{
		public static final String TAG = GcmController.class.getSimpleName();

		private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 44332230;

		/**
		 * Topic changes are blocking calls, so they run off the calling thread, one after another
		 * in the order they were asked for.
		 */
		private static final Executor TOPICS_EXECUTOR = Executors.newSingleThreadExecutor();


		/**
		 * Returns false outright on Amazon devices; otherwise the result starts true and each
		 * failed check lowers it. A user-resolvable Play services error shows the library's dialog
		 * but keeps the result true, so only unresolvable errors count against support.
		 */
		public static boolean isSupported( Activity activity )
		{
			Logger.d( TAG, "isSupported() " );
			if (Build.MANUFACTURER.equals( "Amazon" ))
			{
				return false;
			}
			boolean isSupported = true;

			try
			{
				GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
				int result = apiAvailability.isGooglePlayServicesAvailable( activity );
				if (result != ConnectionResult.SUCCESS)
				{
					if (apiAvailability.isUserResolvableError( result ))
					{
						apiAvailability.getErrorDialog( activity, result, PLAY_SERVICES_RESOLUTION_REQUEST ).show();
					}
					else
					{
						Logger.d( TAG, "GooglePlayServices ANE is missing" );
						isSupported = false;
					}
				}


				// The checks don't stop at the first failure, so a single call logs every missing
				// permission and a missing receiver.
				if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission( "com.google.android.c2dm.permission.RECEIVE" ))
				{
					Logger.d( TAG, "To use GCM you need to add the manifest permission: %s",
							"com.google.android.c2dm.permission.RECEIVE" );
					isSupported = false;
				}
				if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission( "android.permission.WAKE_LOCK" ))
				{
					Logger.d( TAG, "To use GCM you need to add the manifest permission: %s",
							"android.permission.WAKE_LOCK" );
					isSupported = false;
				}
				if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission( "android.permission.INTERNET" ))
				{
					Logger.d( TAG, "To use GCM you need to add the manifest permission: %s",
							"android.permission.INTERNET" );
					isSupported = false;
				}
				if (!NotificationReceiver.canReceiveNotifications( activity ))
				{
					Logger.d( TAG, "To use GCM you need to add the NotificationsReceiver to your manifest additions" );
					isSupported = false;
				}
			}
			catch (Exception e)
			{
				// Any exception thrown during the checks makes the result false.
				Errors.handleException( e );
				isSupported = false;
			}

			return isSupported;
		}

		//
		//
		// CONSTRUCTOR
		//

		public GcmController( IExtensionContext extContext, Service service )
		{
			_extContext = extContext;
		}


		/**
		 * Nothing is released here; the topics executor is static and shared by all instances, so
		 * it outlives any one controller.
		 */
		@Override
		public void dispose()
		{
		}


		//
		//
		// REGISTRATION
		//

		@Override
		public boolean isSupported()
		{
			// Runs the static check against the context's current activity, so any Play services
			// dialog is shown on that activity.
			return isSupported( _extContext.getActivity() );
		}

		/**
		 * Set as soon as register() starts the service, not when a token arrives, and never reset
		 * in this class. It only gates checkStartupData.
		 */
		private boolean _registered = false;

		@Override
		public void register()
		{
			Logger.d( TAG, "register() " );
			// The static field must be set before the service starts, because onHandleIntent reads
			// it to dispatch registration events. If it is left null, registration still runs but
			// sends no events.
			RegistrationIntentService.extensionContext = _extContext;
			// No sender-ID extra is added, so the service falls back to the ID kept in
			// PersistentState.
			Intent intent = new Intent( _extContext.getActivity(), RegistrationIntentService.class );
			_extContext.getActivity().startService( intent );
			_registered = true;
		}


		@Override
		public void unregister()
		{
			Logger.d( TAG, "unregister() " );
			// Deleting the instance is a blocking call, so it runs off the calling thread; the
			// stored token goes with it.
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						InstanceID.getInstance( _extContext.getActivity() ).deleteInstanceID();
						// Writing an empty token makes getDeviceToken return "", so both topic
						// methods return false afterwards.
						PersistentState.getState( _extContext.getActivity() ).putString( "__dtpn_ps_token", "" );
					}
					catch (Exception e)
					{
						Errors.handleException( e );
					}
					// The event is sent after the try, so it fires even when deleting the instance
					// failed.
					_extContext.dispatchEvent( "registration:unregistered", "" );
				}
			} ).start();
		}


		@Override
		public String getDeviceToken()
		{
			// Any failure reading the stored state yields an empty string rather than an exception
			// reaching the caller.
			try
			{
				return PersistentState.getState( _extContext.getActivity() ).getString( "__dtpn_ps_token" );
			}
			catch (Exception e)
			{ }

			return "";
		}


		@Override
		public String getServiceToken()
		{
			// GCM has a single token, so the service token is the same stored value.
			return getDeviceToken();
		}


		@Override
		public void checkStartupData()
		{
			// Launch intents go to NotificationReceiver only after register() has been called on
			// this instance; before that, startup data is left alone.
			if (_registered)
			{
				Intent intent = _extContext.getActivity().getIntent();
				NotificationReceiver.handleIntent( _extContext.getActivity(), intent );
			}
		}


		@Override
		public void cancelAll()
		{
			// NotificationManager.cancelAll removes every notification this app has shown, not
			// only the ones this extension posted.
			NotificationManager notificationManager = (NotificationManager) _extContext.getActivity()
					.getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.cancelAll();
		}


		@Override
		public boolean canSubscribeToTopics()
		{
			// True even before a token exists, because subscribeToTopic does its own token check.
			return true;
		}


		@Override
		public boolean subscribeToTopic( String topic )
		{
			Logger.d( TAG, "subscribeToTopic( %s )", topic );
			try
			{
				final String token = getDeviceToken();
				// Without a stored token, which is only written after a successful registration,
				// nothing is sent and false is returned. True means the change was handed to the
				// topics thread.
				if (token != null && token.length() > 0)
				{
					final GcmPubSub pubSub = GcmPubSub.getInstance( _extContext.getActivity() );
					TOPICS_EXECUTOR.execute( new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// The prefix turns "news" into "/topics/news". A failure here
								// happens after true was already returned, so it only reaches
								// Errors.handleException.
								pubSub.subscribe( token, "/topics/" + topic, null );
							}
							catch (Exception e)
							{
								Errors.handleException( e );
							}
						}
					} );
					return true;
				}
			}
			catch (Exception e)
			{
				Errors.handleException( e );
			}
			return false;
		}


		@Override
		public boolean unsubscribeFromTopic( String topic )
		{
			Logger.d( TAG, "unsubscribeFromTopic( %s )", topic );
			try
			{
				final String token = getDeviceToken();
				// This uses the same token gate as subscribeToTopic: an empty or null token
				// returns false without queuing anything.
				if (token != null && token.length() > 0)
				{
					final GcmPubSub pubSub = GcmPubSub.getInstance( _extContext.getActivity() );
					TOPICS_EXECUTOR.execute( new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// This runs on the same single thread as subscriptions. A
								// subscribe followed by an unsubscribe for one topic therefore
								// reaches GcmPubSub in that order.
								pubSub.unsubscribe( token, "/topics/" + topic );
							}
							catch (Exception e)
							{
								Errors.handleException( e );
							}
						}
					} );
					return true;
				}
			}
			catch (Exception e)
			{
				Errors.handleException( e );
			}

			return false;
		}


		@Override
		public boolean canSendTags()
		{
			// This and the other tag and consent methods return a constant false, so the matching
			// extension functions report false as well.
			return false;
		}


		@Override
		public boolean provideUserConsent( boolean consent )
		{
			return false;
		}


		@Override
		public boolean sendTags( HashMap<String, String> tags )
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

		/// PRIVATE

		private IExtensionContext _extContext;

	}
