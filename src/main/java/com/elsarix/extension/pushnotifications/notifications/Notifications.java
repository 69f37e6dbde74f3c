/*
 * Builds, shows, groups, schedules and cancels local notifications through one shared instance,
 * which needs setContext or setExtensionContext first so that _context and _store exist.
 * processNotification builds a notification, records it in the store, shows it when it is due and
 * the app-state settings allow, and then rebuilds the group summary and registers any alarm.
 * processGroupNotification reads the stored group to choose between a summary and a single entry.
 * Every PendingIntent targets NotificationReceiver and is keyed by the notification id, so
 * cancelNotification and cancelAllNotifications can rebuild equal intents to cancel what was
 * scheduled. All system calls go through the application context.
 */
package com.elsarix.extension.pushnotifications.notifications;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.core.utils.Resources;
import com.elsarix.extension.pushnotifications.badge.shortcutbadger.ShortcutBadger;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationActionData;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationRepeatInterval;
import com.elsarix.extension.pushnotifications.notifications.receivers.NotificationReceiver;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;

import java.util.ArrayList;

public class Notifications
{
    private static final String     TAG                 = Notifications.class.getSimpleName();
    /**
     * The same id can be posted under both tags without one replacing the other, because the
     * notification manager keys each post by tag and id together.
     */
    public static final String      NOTIF_TAG_SINGLE    = "_dt_single";
    public static final String      NOTIF_TAG_GROUP     = "_dt_group";

    ///////////////////////////////////////////////////////////////////////
    //
    //  STATIC
    //
    public static void applyBadge( Context context, int badge )
    {
        try
        {
            // Negative counts are skipped and any badger failure is swallowed, so a badge problem
            // never stops the notification being posted.
            if (badge >= 0)
            {
                ShortcutBadger.applyCount( context, badge );
            }
        }
        catch (Exception e) { }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    //  SINGLETON
    //
    private static Notifications _instance = new Notifications();

    /**
     * The instance is created eagerly when the class loads, so every caller shares the same
     * _context, _extContext and _store.
     */
    public static Notifications instance()
    {
        return _instance;
    }


    ///////////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    private Notifications()
    {
    }

    ///////////////////////////////////////////////////////////////////////
    //
    //  FUNCTIONALITY
    //

    private Context _context                = null;
    /**
     * Only stored and returned here; nothing in this class reads it apart from
     * setExtensionContext.
     */
    private IExtensionContext _extContext   = null;
    /**
     * Created once, on the first setContext call with a usable context, and null until then.
     */
    private NotificationStore _store;

    public void setContext( Context context )
    {
        try
        {
            // The application context is kept instead of the caller's, so no Activity is held by
            // the singleton. With a null argument, the exception is swallowed and the previous
            // state stays.
            _context = context.getApplicationContext();
            // Later calls swap the context but keep the first store.
            if ( _store == null && _context != null )
            {
                _store = new NotificationStore( _context );
            }
        }
        catch (Throwable e) {}
    }


    public void setExtensionContext( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        // An existing context is never replaced here; the activity only supplies one when none is
        // set yet.
        if (_context == null)
        {
            setContext( _extContext.getActivity() );
        }
    }


    public IExtensionContext extensionContext()
    {
        return _extContext;
    }


    public NotificationStore store()
    {
        return _store;
    }


    public void processNotification( NotificationData notificationData )
    {
        processNotification( notificationData, false );
    }


    public void processNotification( NotificationData notificationData, boolean fromAlarm )
    {
        Logger.d( TAG, "processNotification( [%d] )", notificationData.id );
        // _context must already be set; with null, the manager lookup fails before anything is
        // stored.
        NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
        if ( nm == null )
        {
            return;
        }

        // Both flags come from persistent state, so the decision survives process restarts.
        boolean enableNotificationsWhenActive = PersistentState.getState( _context ).getBoolean( NotificationsConfig.SERVICE_NOTIFY_WHEN_ACTIVE );
        boolean applicationActive = PersistentState.getState( _context ).getBoolean( NotificationsConfig.APPLICATION_ACTIVE );

        // If building fails, it returns null and nothing is stored, shown or scheduled for this
        // id.
        Notification n = createNotification( notificationData, true );
        if ( n != null )
        {
            // Stored before display so that the group lookup in processGroupNotification already
            // includes this entry.
            _store.add( notificationData );

            if ( !notificationData.isFuture() )
            {
                // Reduces to "notify-when-active enabled, or app not active". With the setting off
                // and the app active, the entry is stored and may get an alarm but is not posted.
                if ( enableNotificationsWhenActive ||
                        !enableNotificationsWhenActive && !applicationActive )
                {
                    applyBadge( _context, notificationData.badge );
                    nm.notify( NOTIF_TAG_SINGLE, notificationData.id, n );
                    processGroupNotification( notificationData );
                }
            }

            // Callers that pass fromAlarm as true skip processAlarm, so no alarm is registered
            // again for this id.
            if ( !fromAlarm )
            {
                processAlarm( notificationData );
            }
        }
    }


    public void processGroupNotification( NotificationData notificationData )
    {
        processGroupNotification( notificationData, true );
    }


    public void processGroupNotification( NotificationData notificationData, boolean shouldAlert )
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
        if ( nm == null )
        {
            return;
        }

        // Ungrouped data (null or empty key) leaves the posted notifications as they are.
        if (notificationData.groupKey != null &&
                notificationData.groupKey.length() > 0 )
        {
            Logger.d( TAG, "processGroupNotification( [%s], %b )", notificationData.groupKey, shouldAlert );
            ArrayList<NotificationData> list = _store.getGroup( notificationData.groupKey );
            Logger.d( TAG, "processGroupNotification(): list.size() = %d", list.size() );
            for (NotificationData nd : list)
            {
                Logger.d( TAG, "processGroupNotification(): id = %d", nd.id );
            }

            // With two or more stored entries, a summary is posted under the group tag. With
            // exactly one, the summary is cancelled and the single entry reposted. With none,
            // nothing is posted or cancelled.
            if ( list.size() > 1 )
            {
                // Before API 21, the single entries are removed so only the summary stays visible
                // in the shade.
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
                {
                    Logger.d( TAG, "processGroupNotification(): SDK_INT < 21 : cancelling for old versions " );
                    for (NotificationData nd : list)
                    {
                        nm.cancel( NOTIF_TAG_SINGLE, nd.id );
                    }
                }

                // For example, key "chat" with three stored entries posts the summary with id
                // "chat".hashCode() under NOTIF_TAG_GROUP, titled "3 new notifications" when no
                // group title is set.
                int groupId = idForGroup( notificationData.groupKey );
                Notification n = createGroupNotification( groupId, notificationData, list, shouldAlert );
                nm.notify( NOTIF_TAG_GROUP, groupId, n );
            }
            else if ( list.size() == 1 )
            {
                int groupId = idForGroup( notificationData.groupKey );
                nm.cancel( NOTIF_TAG_GROUP, groupId );

                NotificationData nd = list.get( 0 );
                // Reposted with the caller's shouldAlert, so after a cancellation the surviving
                // entry is rebuilt without sounds.
                Notification n = createNotification( nd, shouldAlert );
                nm.notify( NOTIF_TAG_SINGLE, nd.id, n );
            }
        }
    }


    @SuppressLint( "NewApi" )
    public void processAlarm(NotificationData notificationData)
    {
        Logger.d( TAG, "processAlarm( [%d] )", notificationData.id );
        AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
        if ( am == null )
        {
            return;
        }

        // Only future or repeating notifications get an alarm; a past one-shot returns without
        // scheduling.
        if ( notificationData.timestamp > System.currentTimeMillis() ||
                notificationData.repeatInterval != NotificationRepeatInterval.REPEAT_NONE )
        {
            long repeatIntervalMillis = NotificationRepeatInterval.intervalTimeMillis( notificationData.repeatInterval );
            if ( repeatIntervalMillis > 0 )
            {
                // Moves a past first time forward by whole intervals and changes the data in
                // place. For example, with an interval of 60000 ms and a timestamp 150000 ms
                // before now, it runs three times and ends 30000 ms after now.
                while (notificationData.timestamp < System.currentTimeMillis())
                {
                    notificationData.timestamp += repeatIntervalMillis;
                }
            }

            try
            {
                Logger.d( TAG, "Adding alarm: %d [%d]", notificationData.timestamp, repeatIntervalMillis );

                // The alarm carries the full JSON of the data, including the adjusted timestamp,
                // so the receiver can rebuild it later.
                PendingIntent pi = createDelayedIntent( Integer.toString( notificationData.id ), notificationData.toJSONObject().toString() );
                if ( notificationData.repeatInterval == NotificationRepeatInterval.REPEAT_NONE )
                {
                    // From API 19, plain set may be delivered late in a batch, so setExact keeps
                    // one-shot alarms on time.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    {
                        am.setExact( AlarmManager.RTC_WAKEUP, notificationData.timestamp, pi );
                    }
                    else
                    {
                        am.set( AlarmManager.RTC_WAKEUP, notificationData.timestamp, pi );
                    }
                }
                else
                {
                    am.setRepeating( AlarmManager.RTC_WAKEUP, notificationData.timestamp, repeatIntervalMillis, pi );
                }

                // Recorded only after scheduling succeeds, so cancelAllNotifications can later
                // rebuild and cancel this intent.
                _store.addAlarm( notificationData );
            }
            catch (Exception e)
            {
                Errors.handleException( e );
            }
        }
    }


    public void cancelNotification(  NotificationData notificationData )
    {
        Logger.d( TAG, "cancelNotification( %s )", notificationData.toString() );
        try
        {
            NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
            nm.cancel( NOTIF_TAG_SINGLE, notificationData.id );

            // Rebuilt with the same action, data URI, target and request code as when scheduled.
            // Intent matching ignores extras, so this matches the registered alarm.
            PendingIntent pi = createDelayedIntent( Integer.toString( notificationData.id ), notificationData.toJSONObject().toString() );

            AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
            am.cancel( pi );
            pi.cancel();

            Notifications.instance().store().clearAlarm( notificationData.id, true, false );
            Notifications.instance().store().clear( notificationData.id, true );

            // Rebuilt without alerts after the store entry is removed, so the summary count drops,
            // or the group falls back to its last single entry.
            processGroupNotification( notificationData, false );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

    }


    public void cancelAllNotifications()
    {
        Logger.d( TAG, "cancelAllNotifications()" );
        try
        {
            NotificationManagerCompat nm = NotificationManagerCompat.from( _context );
            // Also removes group summaries, since cancelAll covers every notification the app has
            // posted.
            nm.cancelAll();

            ArrayList<NotificationData> alarms = Notifications.instance().store().getAlarms();
            for( NotificationData nd : alarms )
            {
                // Each stored alarm needs its own matching PendingIntent to be cancelled, because
                // the alarm manager holds them separately.
                PendingIntent pi = createDelayedIntent( Integer.toString( nd.id ), nd.toJSONObject().toString() );

                AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
                am.cancel( pi );
                pi.cancel();
            }

            // The store is cleared only after every scheduled alarm is cancelled, since the loop
            // above reads it.
            Notifications.instance().store().clearAllAlarms(false);
            Notifications.instance().store().clearAll(true);
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }

    //
    //
    ///////////////////////////////////////////////////////////////////////


    /**
     * Create the Notification for the notification data
     * @param     nd             the notification data
     * @param     shouldAlert    whether sounds should be added
     *
     * @return    Notification, or null on failure
     */
    private Notification createNotification( NotificationData nd, boolean shouldAlert )
    {
        Logger.d( TAG, "createNotification( [%s], %b )", nd.alert, shouldAlert );
        try
        {
            NotificationReceiver.checkActions( _context );

            PendingIntent intentSelected    = createIntent( Integer.toString( nd.id ), NotificationReceiver.NOTIFICATION_SELECTED, nd.ongoing, nd.payload );
            PendingIntent intentDeleted     = createIntent( Integer.toString( nd.id ), NotificationReceiver.NOTIFICATION_DELETED, nd.ongoing, nd.payload );

            // Icon order: named drawable, then the default resource, then the embedded one on API
            // 21 and later, then the app's "icon" drawable.
            int iconId  = 0;
            if ( Resources.hasResource( _context.getPackageName(), "drawable", nd.icon ) )
            {
                Logger.d( TAG, "Using custom icon: %s", nd.icon );
                iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", nd.icon );
            }
            else if ( Resources.hasResource( _context.getPackageName(), "drawable", "ic_stat_elsarix_default" ) )
            {
                Logger.d( TAG, "Using default icon resource: ic_stat_elsarix_default" );
                iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "ic_stat_elsarix_default" );
            }
            else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                Logger.d( TAG, "Using embedded icon resource: ic_stat_elsarix_embedded" );
                iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "ic_stat_elsarix_embedded" );
            }
            else
            {
                Logger.d( TAG, "Using application icon" );
                iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "icon" );
            }

            // The channel is resolved from the data's channelId before the builder is created,
            // because the builder needs it.
            String channel = NotificationGenerate.getChannel( _context, nd.channelId );
            // Reposting a shown notification, as a group rebuild does, never alerts again;
            // shouldAlert decides the sounds below.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat
                            .Builder( _context, channel )
                            .setTicker( Html.fromHtml( nd.alert ) )
                            .setContentTitle( Html.fromHtml( nd.title ) )
                            .setContentText( Html.fromHtml( nd.body ) )
                            .setSmallIcon( iconId )
                            .setWhen( nd.timestamp )
                            .setContentIntent( intentSelected )
                            .setDeleteIntent( intentDeleted )
                            .setOnlyAlertOnce( true )
                            .setOngoing( nd.ongoing )
                            .setAutoCancel( !nd.ongoing )
                            .setPriority( nd.priority )
            ;

            NotificationGenerate.addColour( _context, nd, notificationBuilder );

            if ( nd.groupKey != null && nd.groupKey.length() > 0 )
            {
                notificationBuilder.setGroup( nd.groupKey );
            }

            NotificationGenerate.addBackgroundImage( _context, nd, notificationBuilder );

            // Only "inbox", "text" and "image" are handled; any other type keeps the default
            // layout. These big titles use the raw title, while the collapsed view renders it
            // through Html.fromHtml.
            if (nd.style != null && nd.style.type != null)
            {
                if (nd.style.type.equals( "inbox" ))
                {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.setBigContentTitle( nd.title );
                    if (nd.style.text != null)
                        inboxStyle.setSummaryText( nd.style.text );
                    if (nd.style.lines != null)
                        for( String line : nd.style.lines )
                        {
                            inboxStyle.addLine( line );
                        }
                    notificationBuilder.setStyle( inboxStyle );
                }

                else if (nd.style.type.equals( "text" ))
                {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.setBigContentTitle( nd.title );
                    if (nd.style.text != null)
                        style.bigText( nd.style.text );
                    notificationBuilder.setStyle( style );
                }

                else if (nd.style.type.equals( "image" ))
                { 
					// An in-memory bitmap takes precedence over loading the named asset. The style
					// is applied even when neither yields a picture.
					NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.setBigContentTitle( nd.title );
                    if (nd.style.imageBitmap != null)
					{
						style.bigPicture( nd.style.imageBitmap );
					}
					else if (nd.style.image != null) 
					{
						Bitmap image = NotificationGenerate.getAssetImage( _context, nd.style.image, false );
						if (image != null)
						{
							style.bigPicture( image );
						}
					}
                    notificationBuilder.setStyle( style );
                }
            }

            //  use the supplied bitmap for the large icon, otherwise load it from the assets
            //
            if (nd.largeIconBitmap != null)
            {
                Logger.d( TAG, "Adding large icon [%dx%d]: %s", nd.largeIconBitmap.getWidth(), nd.largeIconBitmap.getHeight(), nd.largeIconName );
                try
                {
                    // The bitmap is adjusted before use; if this fails, the notification is still
                    // built without a large icon.
                    notificationBuilder.setLargeIcon( NotificationGenerate.adjustBitmapForIcon( _context, nd.largeIconBitmap ) );
                }
                catch ( Exception e )
                {
                    //  We failed to set the large icon
                }
            }
            else if (nd.largeIconName != null && nd.largeIconName.length() > 0 )
            {
                Bitmap largeIcon = NotificationGenerate.getAssetImage( _context, nd.largeIconName, true );
                if (largeIcon != null)
                {
                    notificationBuilder.setLargeIcon( largeIcon );
                }
            }

            // Without alerting, no sounds are added, so a rebuild posts silently.
            if ( shouldAlert )
            {
                NotificationGenerate.addSounds( _context, nd, notificationBuilder );
            }

            for (int i = 0; i < nd.actions.size(); ++i)
            {
                NotificationActionData ad = nd.actions.get( i );
                Logger.d( TAG, "adding action[%d]: (%s) %s", i, ad.icon, ad.title );

                int iconActionId = 0;
                // An action icon that is not found falls back to the platform close icon rather
                // than id 0.
                if ( Resources.hasResource( _context.getPackageName(), "drawable", ad.icon ) )
                {
                    iconActionId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", ad.icon );
                }
                else
                {
                    iconActionId = android.R.drawable.ic_menu_close_clear_cancel;
                }
                // Shares the request code of the select and delete intents, but the action and the
                // "/identifier" path in the data URI keep each action's PendingIntent separate.
                PendingIntent actionIntent = createIntent( Integer.toString( nd.id ), NotificationReceiver.NOTIFICATION_ACTION, nd.ongoing, nd.payload, null, ad.identifier, ad.willLaunchApplication, ad.shouldCancelOnAction);
                notificationBuilder.addAction( iconActionId, ad.title, actionIntent );
            }

            return notificationBuilder.build();
        }
        catch (Exception e)
        {
            // Any failure is logged and turned into a null result, which callers treat as "do not
            // post".
            Errors.handleException( e );
        }

        return null;
    }


    private Notification createGroupNotification( int id, NotificationData nd, ArrayList<NotificationData> list, boolean shouldAlert )
    {
        Logger.d( TAG, "createGroupNotification( [%s], [%d] )", nd.alert, list.size() );
        try
        {
            NotificationReceiver.checkActions( _context );

            String groupTitle = "";
            // Each "%d" becomes the member count; for example, "%d messages" with three entries
            // gives "3 messages".
            if (nd.groupTitle != null) groupTitle = nd.groupTitle.replace( "%d", Integer.toString( list.size() ) );
            else groupTitle = Integer.toString( list.size() ) + " new notifications";

            String groupSummary = null;
            if (nd.groupSummary != null) groupSummary = nd.groupSummary.replace( "%d", Integer.toString( list.size() ) );

            int iconId  = 0;
            // Icon order here: groupIcon, then the entry's icon, then the app's "icon" drawable.
            if ( Resources.hasResource( _context.getPackageName(), "drawable", nd.groupIcon ) )
            {
                Logger.d( TAG, "Using group icon: %s", nd.groupIcon );
                iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", nd.groupIcon );
            }
            else if ( Resources.hasResource( _context.getPackageName(), "drawable", nd.icon ) )
            {
                Logger.d( TAG, "Using custom icon: %s", nd.icon );
                iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", nd.icon );
            }
	    else
            {
                Logger.d( TAG, "Using default icon" );
		iconId = Resources.getResourceIdByName( _context.getPackageName(), "drawable", "icon" );
            }

            // Keyed by the group id and carrying the group key, with no payload, so selecting the
            // summary is told apart from selecting a single entry.
            PendingIntent intentSelected    = createIntent( Integer.toString( id ), NotificationReceiver.NOTIFICATION_SELECTED, false, null, nd.groupKey );
            PendingIntent intentDeleted     = createIntent( Integer.toString( id ), NotificationReceiver.NOTIFICATION_DELETED, false, null, nd.groupKey );

            String channel = NotificationGenerate.getChannel( _context, nd.channelId );
            // setOnlyAlertOnce is set to !shouldAlert, so rebuilds after a cancellation update a
            // visible summary without alerting.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat
                            .Builder( _context, channel )
                            .setTicker( groupTitle )
                            .setContentTitle( groupTitle )
                            .setSmallIcon( iconId )
                            .setWhen( nd.timestamp )
                            .setContentIntent( intentSelected )
                            .setDeleteIntent( intentDeleted )
                            .setOnlyAlertOnce( !shouldAlert )
                            .setOngoing( nd.ongoing )
                            .setAutoCancel( !nd.ongoing )
                            .setPriority( nd.priority )
                            .setNumber( list.size() );

            NotificationGenerate.addColour( _context, nd, notificationBuilder );

            if ( nd.groupKey != null && nd.groupKey.length() > 0 )
            {
                notificationBuilder.setGroup( nd.groupKey );
                notificationBuilder.setGroupSummary( true );
            }

            NotificationGenerate.addBackgroundImage( _context, nd, notificationBuilder );

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle( groupTitle );
            // One line per stored member, in the order the store returns them.
            for( NotificationData gnd : list)
            {
                inboxStyle.addLine( gnd.title );
            }
            if (groupSummary != null)
            {
                inboxStyle.setSummaryText( groupSummary );
                notificationBuilder.setContentText( groupSummary );
            }
            notificationBuilder.setStyle( inboxStyle );

            // Sounds are always attached here; whether a repost plays them is left to the
            // only-alert-once setting above.
            NotificationGenerate.addSounds( _context, nd, notificationBuilder );

            return notificationBuilder.build();
        }
        catch (Exception e) { }

        // Failures are dropped silently, and the null result goes on to the nm.notify call in
        // processGroupNotification.
        return null;
    }


    private PendingIntent createIntent( String id, String action, Boolean ongoing, String payload )
    {
        // The shorter overloads default both launch-app and cancel-on-action to true and pass no
        // action identifier.
        return createIntent( id, action, ongoing, payload, null, null, true, true);
    }


    private PendingIntent createIntent( String id, String action, Boolean ongoing, String payload, String groupKey )
    {
        return createIntent( id, action, ongoing, payload, groupKey, null, true, true);
    }


    private PendingIntent createIntent( String id, String action, Boolean ongoing, String payload, String groupKey, String actionIdentifier, boolean willLaunchApplication, boolean shouldCancelOnAction )
    {
        // The data URI carries the id, plus "/identifier" for actions, so intents for different
        // notifications and actions do not match each other.
        Uri data = Uri.parse( NotificationReceiver.NOTIFICATION_DATASCHEME + "://" + id + ((actionIdentifier != null) ? "/" + actionIdentifier : "") );

        Intent intent = new Intent( _context, NotificationReceiver.class );
        intent.setAction( action );
        intent.putExtra( "notification_id", id );
        intent.putExtra( "notification_ongoing", ongoing );
        intent.putExtra( "notification_launchapp", willLaunchApplication );
        intent.putExtra( "notification_cancelonaction", shouldCancelOnAction );

        if (payload != null)
        {
            intent.putExtra( "notification_payload", payload );
        }
        if (groupKey != null)
        {
            intent.putExtra( "notification_groupkey", groupKey );
        }
        if (actionIdentifier != null)
        {
            intent.putExtra( "notification_identifier", actionIdentifier );
        }
        intent.setData( data );
        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION );
        // The request code is the parsed id, a notification id or a group hash, which may be
        // negative. With FLAG_UPDATE_CURRENT, an equal existing intent keeps its identity but gets
        // these extras.
        return PendingIntent.getBroadcast( _context, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }


    private PendingIntent createDelayedIntent( String id, String data )
    {
        Uri dataUri = Uri.parse( NotificationReceiver.NOTIFICATION_DATASCHEME + "://" + id );
        Intent delayIntent = new Intent( _context, NotificationReceiver.class );
        delayIntent.setAction( NotificationReceiver.NOTIFICATION_DELAYED );
        delayIntent.putExtra( "notification_id", id );
        delayIntent.putExtra( "notification_data", data );
        delayIntent.setData( dataUri );
        // Uses the same URI and request code pattern as createIntent, but a different action, so
        // the delayed intent for an id is never confused with its tap or delete intents.
        return PendingIntent.getBroadcast( _context, Integer.parseInt(id), delayIntent, PendingIntent.FLAG_UPDATE_CURRENT );
    }


    private int idForGroup( String groupKey )
    {
        // Two keys with equal hash codes map to the same summary id.
        return groupKey.hashCode();
    }

}
