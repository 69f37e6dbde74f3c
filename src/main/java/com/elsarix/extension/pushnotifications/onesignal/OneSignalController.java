/*
 * Connects the extension to the OneSignal SDK and turns SDK callbacks into extension events.
 * register() configures the SDK, initialises it with this object as the received and opened
 * handler and as the permission and subscription observer, and then switches the subscription on.
 * Registration success is reported by whichever comes first of the idsAvailable callback and the
 * subscription observer, guarded by a static flag. Later subscription changes are reported as
 * "registration:changed". Tags map onto OneSignal tag calls, topics are not supported, and
 * dispose() detaches the observers and drops the extension context.
 */
package com.elsarix.extension.pushnotifications.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.events.TagEvent;
import com.elsarix.extension.pushnotifications.services.Service;
import com.elsarix.extension.pushnotifications.services.ServiceController;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class OneSignalController implements ServiceController, OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler, OSPermissionObserver, OSSubscriptionObserver
{

    static public final String TAG = OneSignalController.class.getSimpleName();


    /**
     * Static, so it is shared by every instance. The idsAvailable callback and
     * onOSSubscriptionChanged both check it, so only the first of them to see both ids dispatches
     * register success. notificationOpened also reads it: an open that arrives before success has
     * been reported counts as a cold start.
     */
    static public boolean hasDispatchedRegisterSuccess = false;


    public OneSignalController( IExtensionContext extensionContext, Service service )
    {
        _extContext = extensionContext;
        _service = service;

        // The first argument sets the logcat level to verbose; the second turns off the SDK's
        // on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // Sets the SDK type to this fixed string when the controller is built, which is before
        // register() calls init.
        OneSignal.sdkType = "adobeair";
    }


    public void dispose()
    {
        // After dispose, the listeners stop dispatching events and the observers are removed.
        OneSignal.removePermissionObserver( this );
        OneSignal.removeSubscriptionObserver( this );
        _extContext = null;
    }


    //
    //
    //

    public boolean isSupported()
    {
        try
        {
            // Probes by reflection whether the OneSignal SDK class is present. register,
            // unregister, the two token getters, checkStartupData, cancelAll and the topic methods
            // all return early when it is not.
            Class.forName( "com.onesignal.OneSignal" );
            return true;
        }
        catch( ClassNotFoundException e )
        {
        }
        return false;
    }



    //
    //  REGISTER & UNREGISTER
    //

    static public boolean registered = false;



    public void register()
    {
        Logger.d( TAG, "register()" );
        if (!isSupported())     return;
        // Dispatched before any SDK call, so listeners receive it even if setup below throws.
        _extContext.dispatchEvent( RegistrationEvent.REGISTERING, "" );

        try
        {
            // The flag is reset so that each call to register() can report success again.
            hasDispatchedRegisterSuccess = false;
            // With None, notifications that arrive while the app is in focus are not shown. Only
            // when enableNotificationsWhenActive is set are they shown as system notifications.
            OneSignal.OSInFocusDisplayOption notificationDisplay = OneSignal.OSInFocusDisplayOption.None;
            if (_service.enableNotificationsWhenActive)
            {
                notificationDisplay = OneSignal.OSInFocusDisplayOption.Notification;
            }

            Logger.d( TAG, "register(): OneSignal.init() appId:%s", _service.serviceId );
            // Consent is only ever switched on here, never off. While it is required, the SDK
            // waits for provideUserConsent(true).
            if (_service.requiresUserPrivacyConsent)
            {
                OneSignal.setRequiresUserPrivacyConsent( true );
            }

            OneSignal.setLocationShared( _service.locationShared );

            OneSignal.Builder builder = OneSignal.getCurrentOrNewInitBuilder();
            // Requests that the user be unsubscribed when notifications are disabled, and that
            // other GCM receivers be filtered out.
            builder.unsubscribeWhenNotificationsAreDisabled( true );
            builder.filterOtherGCMReceivers( true );

            // Passes this object as both the notification-opened handler and the
            // notification-received handler.
            OneSignal.init( _extContext.getActivity(),
                            null,
                            _service.serviceId,
                            this,
                            this );
            OneSignal.setInFocusDisplaying( notificationDisplay );
            OneSignal.addPermissionObserver( this );
            OneSignal.addSubscriptionObserver( this );
            // Turns the subscription back on after any earlier unregister() switched it off.
            OneSignal.setSubscription( true );

            OneSignal.idsAvailable( new OneSignal.IdsAvailableHandler()
            {
                @Override
                public void idsAvailable( String playerId, String registrationId )
                {
                    try
                    {
                        // Success is dispatched only when both ids are present and neither path
                        // has dispatched it yet. The push registration id is passed first and the
                        // player id second, the same order onOSSubscriptionChanged uses.
                        if ((playerId != null) &&
                                (registrationId != null) &&
                                (!hasDispatchedRegisterSuccess))
                        {
                            hasDispatchedRegisterSuccess = true;
                            _extContext.dispatchEvent( "registration:register:success",
                                                       RegistrationEvent.formatTokenForEvent( registrationId, playerId ) );
                        }
                    }
                    catch( Throwable t )
                    {
                        t.printStackTrace();
                    }
                }
            } );
        }
        catch( Throwable t )
        {
            // Setup failures are only printed and no failure event is sent, so listeners see
            // REGISTERING without a later result.
            t.printStackTrace();
        }
    }


    public void unregister()
    {
        Logger.d( TAG, "unregister()" );
        if (!isSupported())     return;

        // Only the subscription is switched off; the handlers and observers stay attached.
        // UNREGISTERED is dispatched at once, without waiting for the SDK.
        OneSignal.setSubscription( false );
        _extContext.dispatchEvent( RegistrationEvent.UNREGISTERED, "" );
    }


    public String getDeviceToken()
    {
        if (!isSupported())     return "";

        try
        {
            // Returns the push token from the current subscription state, or "" when the SDK is
            // missing, the token is null, or the lookup throws.
            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
            String token = status.getSubscriptionStatus().getPushToken();

            if (token != null)
            {
                return token;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return "";
    }


    public String getServiceToken()
    {
        if (!isSupported())     return "";

        try
        {
            // Returns the OneSignal user (player) id instead of the push token, with the same
            // fallback to "".
            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
            String playerId = status.getSubscriptionStatus().getUserId();

            if (playerId != null)
            {
                return playerId;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return "";
    }


    //
    //  NOTIFICATIONS
    //

    /**
     * OneSignal has no startup data to process here
     */
    public void checkStartupData()
    {
        if (!isSupported())     return;
    }


    /**
     * Removes all notifications from view
     */
    public void cancelAll()
    {
        if (!isSupported())     return;

        try
        {
            // Clears every notification this app is showing through the system
            // NotificationManager. The OneSignal clear after the try block still runs if that step
            // fails.
            NotificationManager notificationManager = (NotificationManager) _extContext.getActivity().getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.cancelAll();
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        OneSignal.clearOneSignalNotifications();
    }



    //
    //  TOPICS
    //

    public boolean canSubscribeToTopics()
    {
        // Topics are not supported: this method and both topic calls below return false.
        return false;
    }

    public boolean subscribeToTopic( String topic )
    {
        Logger.d( TAG, "subscribeToTopic( %s )", topic );
        if (!isSupported())     return false;
        return false;
    }

    public boolean unsubscribeFromTopic( String topic )
    {
        Logger.d( TAG, "unsubscribeFromTopic( %s )", topic );
        if (!isSupported())     return false;
        return false;
    }



    //
    //  TAGS
    //

    public boolean canSendTags()
    {
        return true;
    }

    public boolean sendTags( HashMap<String, String> tags )
    {
        Logger.d( TAG, "sendTags( %s )", tags.toString() );
        try
        {
            // Each map entry becomes a string property of the JSON object. A return of true means
            // the tags were handed to the SDK, not that the server accepted them.
            JSONObject tagsObject = new JSONObject( tags );
            OneSignal.sendTags( tagsObject );
            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return false;
    }

    public boolean getTags()
    {
        Logger.d( TAG, "getTags()" );
        try
        {
            // The lookup is asynchronous. The method returns true once the request is made, and
            // the result arrives later as a "tag:getTags:complete" event.
            OneSignal.getTags( new OneSignal.GetTagsHandler()
            {
                @Override
                public void tagsAvailable( JSONObject tagsObject )
                {
                    Logger.d( TAG, "getTags(): complete: %s", (tagsObject == null ? "null" : tagsObject.toString()) );
                    HashMap<String,String> tags = new HashMap<String,String>();
                    // A null result produces an event with an empty map. A key whose value cannot
                    // be read as a string is skipped and the remaining keys are still copied.
                    if (tagsObject != null)
                    {
                        for (Iterator<String> iterator = tagsObject.keys(); iterator.hasNext(); )
                        {
                            try
                            {
                                String key = iterator.next();
                                tags.put( key, tagsObject.getString( key ) );
                            }
                            catch( Throwable t )
                            {
                                t.printStackTrace();
                            }
                        }
                    }
                    // Once dispose() has cleared the context, the result is dropped.
                    if (_extContext != null)
                    {
                        _extContext.dispatchEvent( "tag:getTags:complete", TagEvent.formatTagsForEvent( tags ) );
                    }
                }
            } );
            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return false;
    }

    public boolean deleteTags( ArrayList<String> tags )
    {
        Logger.d( TAG, "deleteTags( %s )", tags.toString() );
        try
        {
            // Returns true once the key list has been passed to the SDK, or false if the call
            // throws.
            OneSignal.deleteTags( tags );
            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        return false;
    }


    //
    // USER PRIVACY CONSENT
    //

    public boolean provideUserConsent( boolean consent )
    {
        Logger.d( TAG, "provideUserConsent( %s )", consent ? "true" : "false" );
        try
        {
            // Returns true when the SDK accepts the call, whether consent is being granted or
            // withdrawn; false only if it throws.
            OneSignal.provideUserConsent( consent );
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return false;
    }



    //
    //  LISTENERS
    //

    public void notificationReceived( OSNotification notification )
    {
        Logger.d( TAG, "notificationReceived(): %s", notification.payload.toString() );
        if (_extContext == null)
        {
            return;
        }

        // The payload is sent as a JSON string, and the application state comes from isAppInFocus.
        // A received notification is never marked as a cold start.
        JSONObject jsonData = notification.payload.toJSONObject();
        String data = jsonData.toString();

        boolean inForeground = notification.isAppInFocus;
        String applicationStateStr = (inForeground ? "foreground" : "background" );

        _extContext.dispatchEvent( PushNotificationEvent.NOTIFICATION,
                PushNotificationEvent.formatForEvent( data, applicationStateStr, false ) );
    }

    public void notificationOpened( OSNotificationOpenResult result )
    {
        Logger.d( TAG, "notificationOpened(): %s", result.notification.payload.toString() );
        // As in notificationReceived, nothing is dispatched once the controller has been disposed.
        if (_extContext == null)
        {
            return;
        }

        // Example: the app is launched by tapping a notification, and the open callback arrives
        // before any ids were reported, so isColdStart is true.
        boolean isColdStart = !hasDispatchedRegisterSuccess;

        String data = result.notification.payload.toJSONObject().toString();
        String applicationStateStr = (result.notification.isAppInFocus ? "foreground" : "background" );
        OSNotificationAction.ActionType at = result.action.type;
        // A tapped action button (ActionTaken) produces an ACTION event carrying its action id;
        // any other open type produces NOTIFICATION_SELECTED.
        if (at == OSNotificationAction.ActionType.ActionTaken)
        {
            Logger.d( TAG, "notificationOpened(): action id: " + result.action.actionID );
            _extContext.dispatchEvent( PushNotificationEvent.ACTION,
                    PushNotificationEvent.formatForEvent( data, applicationStateStr, isColdStart, result.action.actionID ) );
        }
        else
        {
            _extContext.dispatchEvent( PushNotificationEvent.NOTIFICATION_SELECTED,
                    PushNotificationEvent.formatForEvent( data, applicationStateStr, isColdStart ) );
        }
    }


    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        // Permission changes are only logged; no event is dispatched.
        Logger.d( TAG, "onOSPermissionChanged()" );
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        Logger.d( TAG, "onOSSubscriptionChanged()" );

        // When both ids are present, the first report after register() dispatches register
        // success, and every report after that dispatches "registration:changed". Both events
        // carry the push token first and the user id second.
        String userId = stateChanges.getTo().getUserId();
        String token = stateChanges.getTo().getPushToken();

        try
        {
            if ((userId != null) &&
                    (token != null))
            {

                if (!hasDispatchedRegisterSuccess)
                {
                    hasDispatchedRegisterSuccess = true;
                    _extContext.dispatchEvent( "registration:register:success",
                            RegistrationEvent.formatTokenForEvent( token, userId ) );
                }
                else
                {
                    _extContext.dispatchEvent( "registration:changed",
                            RegistrationEvent.formatTokenForEvent( token, userId ) );
                }

            }
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
    }


    //
    //  VARIABLES
    //

    private IExtensionContext _extContext;
    private Service _service;

}
