/*
 * Holds the shared constants of the notification code: event names taken from
 * PushNotificationEvent, keys for values kept in persistent state, and formatting helpers for
 * event payloads. Notifications reads APPLICATION_ACTIVE and SERVICE_NOTIFY_WHEN_ACTIVE from
 * PersistentState to decide whether a due notification is posted.
 */
package com.elsarix.extension.pushnotifications.notifications;

import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;

import java.util.ArrayList;

public class NotificationsConfig
{

    // -----------------------------------------------------
    // Events
    //
    public static final boolean DISPATCH_ON_PROCESS             = false;

    /**
     * These four alias the event names of PushNotificationEvent, so both spellings compare equal.
     */
    public static final String EVENT_NOTIFICATION               = PushNotificationEvent.NOTIFICATION;
    public static final String EVENT_NOTIFICATION_SELECTED      = PushNotificationEvent.NOTIFICATION_SELECTED;
    public static final String EVENT_ACTION                     = PushNotificationEvent.ACTION;
    public static final String EVENT_GROUP_SELECTED             = PushNotificationEvent.GROUP_SELECTED;

    public static final String      NOTIFICATION_DATASCHEME     = "dtpn";


    // -----------------------------------------------------
    // State keys
    //
    public static final String KEY_NOTIFICATIONDATALIST         = "__dtpn_notificationdata_list";
    /**
     * Key for the stored alarm list, kept apart from the notification data list under its own key.
     */
    public static final String KEY_NOTIFICATIONDATAALARMS       = "__dtpn_notificationdata_alarms";
    public static final String KEY_NOTIFICATIONDISPATCHLIST     = "__dtpn_notificationdispatch_list";

    public static final String SENT_TOKEN_TO_SERVER             = "__dtpn_sentTokenToServer";


    public static final String TOKEN                            = "__dtpn_ps_token";
    public static final String SERVICE_TOKEN                    = "__dtpn_ps_service_token";
    /**
     * Read as a boolean in processNotification; when true, due notifications are held back unless
     * notify-when-active is also true.
     */
    public static final String APPLICATION_ACTIVE               = "__dtpn_ps_application_state";
    public static final String SERVICE_TYPE                     = "__dtpn_ps_service_type";
    public static final String SERVICE_ID                       = "__dtpn_ps_service_id";
    public static final String SERVICE_KEY                      = "__dtpn_ps_service_key";
    /**
     * Read as a boolean; when true, due notifications are posted even while the app is active.
     */
    public static final String SERVICE_NOTIFY_WHEN_ACTIVE       = "__dtpn_ps_service_notify_when_active";
    public static final String SERVICE_CATEGORIES               = "__dtpn_ps_service_categories";


    /**
     * The id is accepted but not passed on; only the payload, state and startup flag reach the
     * event text.
     */
    public static String formatForEvent( String id, String payload, String applicationState, boolean startup )
    {
        return PushNotificationEvent.formatForEvent( payload, applicationState, startup );
    }

    public static String formatForEvent( String id, String payload, String applicationState, boolean startup, String identifier )
    {
        return PushNotificationEvent.formatForEvent( payload, applicationState, startup, identifier );
    }

    /**
     * The fullest form also forwards the action identifier and a timestamp to
     * PushNotificationEvent.
     */
    public static String formatForEvent( String id, String payload, String applicationState, boolean startup, String identifier, long timestamp )
    {
        return PushNotificationEvent.formatForEvent( payload, applicationState, startup, identifier, timestamp );
    }


    /**
     * Forwards the group key and its member list so the event can describe the whole group.
     */
    public static String formatForGroupSelectedEvent( String groupKey, ArrayList<NotificationData> list, String applicationState, boolean startup )
    {
        return PushNotificationEvent.formatForGroupSelectedEvent( groupKey, list, applicationState, startup );
    }




}
