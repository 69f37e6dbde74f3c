/*
 * Turns an incoming push message, either an Android Bundle or a Firebase RemoteMessage, into a
 * NotificationData. It also decides whether a message carries enough content to be shown. The keys
 * used to read each value are public static strings shared by every caller; checkFieldNames can
 * replace them from the app's manifest meta-data, so the same lookups can follow a different
 * payload layout. Values are read through getFieldValue and getFieldObjectValue. These first look
 * inside a nested object named by objectName, which may be a JSON object or a string holding JSON,
 * and then at the top level. Actions come either from a stored category list chosen by name or
 * from an inline JSON array. The whole message is also serialised to JSON text and kept as the
 * payload.
 */
package com.elsarix.extension.pushnotifications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elsarix.extension.pushnotifications.actions.Action;
import com.elsarix.extension.pushnotifications.actions.Category;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationActionData;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.services.Service;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsData
{
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = PushNotificationsData.class.getSimpleName();

    /**
     * Meta-data keys are this prefix plus a FIELD_ suffix; for example, meta-data
     * "com.elsarix.extension.pushnotifications.title" with value "heading" makes titleName
     * "heading", so titles are then read from a "heading" key.
     */
    private static final String FIELD_PREFIX = "com.elsarix.extension.pushnotifications.";

    /**
     * Suffixes of the meta-data keys checked by checkFieldNames. Many of them also serve as
     * default payload key names, but FIELD_OBJECT and the style and action suffixes differ from
     * the defaults they override.
     */
    private static final String FIELD_OBJECT        = "objectName";
    private static final String FIELD_ALERT         = "alert";
    private static final String FIELD_TITLE         = "title";
    private static final String FIELD_BODY          = "body";
    private static final String FIELD_COLOUR        = "colour";
    private static final String FIELD_PRIORITY      = "priority";
    private static final String FIELD_BADGE         = "badge";
    private static final String FIELD_CHANNEL       = "channel";
    private static final String FIELD_ICON          = "icon";
    private static final String FIELD_LARGEICON     = "largeIcon";
    private static final String FIELD_SOUND         = "sound";
    private static final String FIELD_VIBRATE       = "vibrate";
    private static final String FIELD_LIGHTS        = "lights";

    private static final String FIELD_BACKGROUNDIMAGE           = "backgroundImage";
    private static final String FIELD_BACKGROUNDIMAGETEXTCOLOUR = "backgroundImageTextColour";

    private static final String FIELD_GROUPKEY      = "groupKey";
    private static final String FIELD_GROUPICON     = "groupIcon";
    private static final String FIELD_GROUPTITLE    = "groupTitle";
    private static final String FIELD_GROUPSUMMARY  = "groupSummary";

    private static final String FIELD_STYLEOBJECT   = "styleObject";
    private static final String FIELD_STYLETYPE     = "styleType";
    private static final String FIELD_STYLETEXT     = "styleText";
    private static final String FIELD_STYLEIMAGE    = "styleImage";
    private static final String FIELD_STYLELINES    = "styleLines";

    private static final String FIELD_ACTIONSCATEGORYNAME   = "actionsCategoryName";
    private static final String FIELD_ACTIONSOBJECT         = "actionsObject";
    private static final String FIELD_ACTIONSICON           = "actionsIcon";
    private static final String FIELD_ACTIONSTITLE          = "actionsTitle";
    private static final String FIELD_ACTIONSIDENTIFER      = "actionsIdentifier";
    private static final String FIELD_ACTIONSLAUNCHAPP      = "actionsLaunchApp";


    /**
     * Payload key names, read on every lookup. They start with these defaults and may be rewritten
     * by checkFieldNames, so a change made for one call stays in place for all later calls. idName
     * and actionsShouldCancelName have no meta-data key, so checkFieldNames never changes them.
     */
    public static String objectName         = "notification";
    public static String idName             = "id";
    public static String alertName          = FIELD_ALERT;
    public static String titleName          = FIELD_TITLE;
    public static String bodyName           = FIELD_BODY;
    public static String colourName         = FIELD_COLOUR;
    public static String iconName           = FIELD_ICON;
    public static String largeIconName      = FIELD_LARGEICON;
    public static String soundName          = FIELD_SOUND;
    public static String vibrateName        = FIELD_VIBRATE;
    public static String lightsName         = FIELD_LIGHTS;
    public static String priorityName       = FIELD_PRIORITY;
    public static String badgeName          = FIELD_BADGE;
    public static String channelName        = FIELD_CHANNEL;

    public static String backgroundImageName            = FIELD_BACKGROUNDIMAGE;
    public static String backgroundImageTextColourName  = FIELD_BACKGROUNDIMAGETEXTCOLOUR;

    public static String groupKeyName       = FIELD_GROUPKEY;
    public static String groupIconName      = FIELD_GROUPICON;
    public static String groupTitleName     = FIELD_GROUPTITLE;
    public static String groupSummaryName   = FIELD_GROUPSUMMARY;

    /**
     * Keys inside the style object. getFieldObjectValue also tries them at the level that holds
     * the style object when it is absent.
     */
    public static String styleObjectName    = "style";
    public static String styleTypeName      = "type";
    public static String styleTextName      = "text";
    public static String styleImageName     = "image";
    public static String styleLinesName     = "lines";

    /**
     * actionsCategoryName and actionsObjectName are read from the message. The other five are keys
     * inside each element of an inline actions array.
     */
    public static String actionsCategoryName    = "category";
    public static String actionsObjectName      = "actions";
    public static String actionsIconName        = "icon";
    public static String actionsTitleName       = "title";
    public static String actionsIdentifierName  = "identifier";
    public static String actionsLaunchAppName   = "willLaunchApplication";
    public static String actionsShouldCancelName = "shouldCancelOnAction";



    /**
     * True only when both alert and title can be found, either nested under objectName or at the
     * top level. Unlike the RemoteMessage overload, an empty string counts as present here. Any
     * failure while converting the bundle gives false.
     */
    public static boolean hasNotificationFields(Context context, Bundle bundle)
    {
        // Refreshes the key names before the lookups below use them.
        checkFieldNames(context);
        try
        {
            JSONObject data = bundleToJSONObject(bundle);

            if (getFieldValue(data, alertName, null) != null && getFieldValue(data, titleName, null) != null)
            {
                return true;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return false;
    }


    /**
     * Starts from a NotificationData with its own defaults and overwrites each field only where
     * the bundle supplies a value. Errors are printed, not thrown, so the caller may get a partly
     * filled result.
     */
    public static NotificationData buildNotificationData(Context context, Bundle bundle)
    {
        Logger.d( TAG, "buildNotificationData( context, data )" );

        NotificationData data = new NotificationData();

        try
        {
            // Strings in the bundle that parse as JSON objects become nested objects here, so a
            // nested notification object can be reached directly.
            JSONObject json = bundleToJSONObject(bundle);
            // getNotificationId calls checkFieldNames, and it runs before any other lookup. That
            // means every key name used in the rest of this method is already refreshed from
            // meta-data.
            data.id             = getNotificationId(context, json);
            data.icon           = getFieldValue(json, iconName, data.icon);
            data.alert          = getFieldValue(json, alertName, data.alert);
            data.title          = getFieldValue(json, titleName, data.title);
            data.body           = getFieldValue(json, bodyName, data.body);
            data.colour         = getFieldValue(json, colourName, data.colour);
            data.largeIconName  = getFieldValue(json, largeIconName, data.largeIconName);
            data.sound          = getFieldValue(json, soundName, data.sound);
            data.vibrate        = getFieldValue(json, vibrateName, data.vibrate);
            data.lights         = getFieldValue(json, lightsName, data.lights);
            // Priority and badge arrive as strings and are parsed; a missing or non-numeric value
            // keeps the NotificationData default.
            data.priority       = getIntFieldValue(json, priorityName, data.priority);
            data.badge          = getIntFieldValue(json, badgeName, data.badge);
            data.channelId      = getFieldValue(json, channelName, data.channelId);

            data.backgroundImage            = getFieldValue(json, backgroundImageName, data.backgroundImage);
            data.backgroundImageTextColour  = getFieldValue(json, backgroundImageTextColourName, data.backgroundImageTextColour);

            data.groupKey       = getFieldValue(json, groupKeyName, data.groupKey);
            data.groupIcon      = getFieldValue(json, groupIconName, data.groupIcon);
            data.groupTitle     = getFieldValue(json, groupTitleName, data.groupTitle);
            data.groupSummary   = getFieldValue(json, groupSummaryName, data.groupSummary);

            // Style values are read first from the style object inside the nested notification
            // object. If that fails, they are read from the same keys at the level holding the
            // style object.
            data.style.type     = getFieldObjectValue( json, styleObjectName, styleTypeName, data.style.type );
            data.style.text     = getFieldObjectValue( json, styleObjectName, styleTextName, data.style.text );
            data.style.image    = getFieldObjectValue( json, styleObjectName, styleImageName, data.style.image );
            // Lines arrive as one string holding a JSON array. Each element is appended in order,
            // and a parse failure partway keeps the lines added so far.
            String lines = getFieldObjectValue( json, styleObjectName, styleLinesName, null );
            if (lines != null)
            {
                try
                {
                    JSONArray linesArr = new JSONArray(lines);
                    for (int i = 0; i < linesArr.length(); i++)
                    {
                        data.style.lines.add(linesArr.getString(i));
                    }
                }
                catch (Exception e) { }
            }

            // Actions
            String categoryName = getFieldValue(json, actionsCategoryName, null);
            // A category name takes precedence: the actions come from the stored category with
            // that identifier, and any inline actions array is ignored. Only the first matching
            // category is used, and if none matches, no actions are added.
            if (categoryName != null)
            {
                // The stored category list is kept in PersistentState as a string and rebuilt on
                // each call through Service.categoriesFromString.
                String str = PersistentState.getState(context).getString("__dtpn_ps_service_categories");
                ArrayList<Category> categories = Service.categoriesFromString(str);
                for (Category category : categories)
                {
                    if (category.identifier.equals(categoryName))
                    {
                        for (Action action : category.actions)
                        {
                            NotificationActionData nad = new NotificationActionData();
                            nad.identifier = action.identifier;
                            nad.icon = action.icon;
                            nad.title = action.title;
                            nad.willLaunchApplication = action.willLaunchApplication;
                            nad.shouldCancelOnAction = action.shouldCancelOnAction;
                            data.actions.add(nad);
                        }
                        break;
                    }
                }
            }
            else
            {
                // Without a category, actions come from an inline JSON array of objects. Keys
                // missing from an element leave that field at the NotificationActionData default.
                // A malformed element stops the loop, but actions already added are kept.
                String str = getFieldValue(json, actionsObjectName, null);
                if (str != null)
                {
                    try
                    {
                        JSONArray actionsArr = new JSONArray(str);
                        for (int i = 0; i < actionsArr.length(); i++)
                        {
                            JSONObject actionJSON = actionsArr.getJSONObject(i);
                            NotificationActionData nad = new NotificationActionData();
                            if (actionJSON.has(actionsIconName))
                            {
                                nad.icon = actionJSON.getString(actionsIconName);
                            }
                            if (actionJSON.has(actionsTitleName))
                            {
                                nad.title = actionJSON.getString(actionsTitleName);
                            }
                            if (actionJSON.has(actionsIdentifierName))
                            {
                                nad.identifier = actionJSON.getString(actionsIdentifierName);
                            }
                            if (actionJSON.has(actionsLaunchAppName))
                            {
                                nad.willLaunchApplication = actionJSON.getBoolean(actionsLaunchAppName);
                            }
                            if (actionJSON.has(actionsShouldCancelName))
                            {
                                nad.shouldCancelOnAction = actionJSON.getBoolean(actionsShouldCancelName);
                            }
                            data.actions.add(nad);
                        }

                    }
                    catch (Exception e) { }
                }
            }

            // Set last, so a failure earlier in the method leaves payload at its default rather
            // than the converted bundle.
            data.payload = json.toString();
        }
        catch (Exception e)
        {
            // The exception is printed and swallowed; the fields assigned before the failure stay
            // in the returned data.
            e.printStackTrace();
        }
        return data;
    }



    /**
     * Builds the full NotificationData and requires a non-empty alert and title. For example, a
     * message with a notification section but no title gets the app label, say "MyApp", as both
     * title and alert, so it passes whenever that label is non-empty. Any exception gives false.
     */
    public static boolean hasNotificationFields(Context context, RemoteMessage data)
    {
        checkFieldNames(context);
        try
        {
            NotificationData nd = PushNotificationsData.buildNotificationData(context, data);
            if (nd.alert != null && nd.alert.length() > 0 && nd.title != null && nd.title.length() > 0)
            {
                return true;
            }
        } catch (Exception e)
        {
            return false;
        }

        return false;
    }



    /**
     * Fills the data in three layers, each overwriting the one before only where a value is
     * present. First come the manifest defaults for colour and icon, then the Firebase
     * notification section, and last the data entry whose key equals objectName. Reordering these
     * steps would change which source wins.
     */
    public static NotificationData buildNotificationData(Context context, RemoteMessage data)
    {
        Logger.d( TAG, "buildNotificationData()" );

        // Done first so the objectName compared against the data keys below is already the
        // configured one.
        checkFieldNames(context);

        NotificationData nd = new NotificationData();

        //
        //  Try to get defaults from the App
        //
        try
        {
            // ApplicationInfo.metaData is null when the app declares no meta-data. The resulting
            // exception is caught, leaving colour unset.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle.containsKey("com.google.firebase.messaging.default_notification_color"))
            {
                // The meta-data holds a resource id; 0 means no usable resource, so the colour is
                // left unchanged.
                int defaultColourId = bundle.getInt("com.google.firebase.messaging.default_notification_color");
                if (defaultColourId != 0)
                {
                    nd.colour = context.getResources().getString(defaultColourId);
                }
            }
        }
        catch (Exception e)
        {
            // do nothing
        }

        try
        {
            // Read separately from the colour block, so a failure reading one default does not
            // skip the other.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle.containsKey("com.google.firebase.messaging.default_notification_icon"))
            {
                int defaultIconId = bundle.getInt("com.google.firebase.messaging.default_notification_icon");
                if (defaultIconId != 0)
                {
                    // Stores the resource's entry name rather than its numeric id.
                    nd.icon = context.getResources().getResourceEntryName(defaultIconId);
                }
            }
        }
        catch (Exception e)
        {
            // do nothing
        }


        //  Live Notifications
        if (data.getNotification() != null)
        {
            // Values from the notification section replace the manifest defaults only when they
            // are non-null.
            if (data.getNotification().getBody() != null)
            {
                nd.body = data.getNotification().getBody();
            }
            if (data.getNotification().getTitle() != null)
            {
                nd.title = data.getNotification().getTitle();
            }
            else
            {
                //  Android default of app name
                nd.title = getApplicationName( context );
            }
            if (data.getNotification().getSound() != null)
            {
                nd.sound = data.getNotification().getSound();
            }
            if (data.getNotification().getIcon() != null)
            {
                nd.icon = data.getNotification().getIcon();
            }

            if (data.getNotification().getColor() != null)
            {
                nd.colour = data.getNotification().getColor();
            }
            // Alert copies the final title, including the app-name fallback. For notification
            // messages the two match unless the data entry overrides either one.
            nd.alert = nd.title;
        }


        Logger.d(TAG, "-----------------------------------");
        // Every data entry is logged at debug level. Only the entry whose key equals objectName is
        // parsed, and all entries still end up in the payload below.
        if (data.getData().size() > 0)
        {
            for (Map.Entry<String, String> entry : data.getData().entrySet())
            {
                Logger.d(TAG, "data[%s] = %s", entry.getKey(), entry.getValue());

                // The comparison uses the current objectName, so a meta-data override changes
                // which data entry is treated as the notification.
                if (entry.getKey().equals(objectName))
                {
                    try
                    {
                        // The entry's value must be JSON object text. If it is not, nothing from
                        // this entry is applied and the exception is printed.
                        JSONObject json = new JSONObject(entry.getValue());

                        // Without an id in the entry, a time-based id is used. If no such entry
                        // exists, id keeps the NotificationData default.
                        nd.id               = getNotificationId(context, json);
                        // Each lookup passes the current value as its default, so values from the
                        // manifest or the notification section survive when the entry lacks that
                        // key.
                        nd.icon             = getFieldValue(json, iconName, nd.icon);
                        nd.alert            = getFieldValue(json, alertName, nd.alert);
                        nd.title            = getFieldValue(json, titleName, nd.title);
                        nd.body             = getFieldValue(json, bodyName, nd.body);
                        nd.colour           = getFieldValue(json, colourName, nd.colour);
                        nd.largeIconName    = getFieldValue(json, largeIconName, nd.largeIconName);
                        nd.sound            = getFieldValue(json, soundName, nd.sound);
                        nd.vibrate          = getFieldValue(json, vibrateName, nd.vibrate);
                        nd.lights           = getFieldValue(json, lightsName, nd.lights);
                        nd.priority         = getIntFieldValue(json, priorityName, nd.priority);
                        nd.badge            = getIntFieldValue(json, badgeName, nd.badge);
                        nd.channelId        = getFieldValue(json, channelName, nd.channelId);

                        nd.backgroundImage          = getFieldValue(json, backgroundImageName, nd.backgroundImage);
                        nd.backgroundImageTextColour= getFieldValue(json, backgroundImageTextColourName, nd.backgroundImageTextColour);

                        nd.groupKey     = getFieldValue(json, groupKeyName, nd.groupKey);
                        nd.groupIcon    = getFieldValue(json, groupIconName, nd.groupIcon);
                        nd.groupTitle   = getFieldValue(json, groupTitleName, nd.groupTitle);
                        nd.groupSummary = getFieldValue(json, groupSummaryName, nd.groupSummary);

                        nd.style.type  = getFieldObjectValue( json, styleObjectName, styleTypeName, nd.style.type );
                        nd.style.text  = getFieldObjectValue( json, styleObjectName, styleTextName, nd.style.text );
                        nd.style.image = getFieldObjectValue( json, styleObjectName, styleImageName, nd.style.image );
                        String lines = getFieldObjectValue( json, styleObjectName, styleLinesName, null );
                        if (lines != null)
                        {
                            try
                            {
                                JSONArray linesArr = new JSONArray(lines);
                                for (int i = 0; i < linesArr.length(); i++)
                                {
                                    nd.style.lines.add(linesArr.getString(i));
                                }
                            }
                            catch (Exception e) { }
                        }



                        // Same action rules as the Bundle overload: a category name wins over an
                        // inline array, and only the first matching stored category is used.
                        String categoryName = getFieldValue(json, actionsCategoryName, null);
                        if (categoryName != null)
                        {
                            String str = PersistentState.getState(context).getString("__dtpn_ps_service_categories");
                            ArrayList<Category> categories = Service.categoriesFromString(str);
                            for (Category category : categories)
                            {
                                if (category.identifier.equals(categoryName))
                                {
                                    for (Action action : category.actions)
                                    {
                                        NotificationActionData nad = new NotificationActionData();
                                        nad.identifier = action.identifier;
                                        nad.icon = action.icon;
                                        nad.title = action.title;
                                        nad.willLaunchApplication = action.willLaunchApplication;
                                        nad.shouldCancelOnAction = action.shouldCancelOnAction;
                                        nd.actions.add(nad);
                                    }
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // Inline actions: a bad element stops the loop but keeps the actions
                            // already added.
                            String str = getFieldValue(json, actionsObjectName, null);
                            if (str != null)
                            {
                                try
                                {
                                    JSONArray actionsArr = new JSONArray(str);
                                    for (int i = 0; i < actionsArr.length(); i++)
                                    {
                                        JSONObject actionJSON = actionsArr.getJSONObject(i);
                                        NotificationActionData nad = new NotificationActionData();
                                        if (actionJSON.has(actionsIconName))
                                        {
                                            nad.icon = actionJSON.getString(actionsIconName);

                                        }
                                        if (actionJSON.has(actionsTitleName))
                                        {
                                            nad.title = actionJSON.getString(actionsTitleName);
                                        }
                                        if (actionJSON.has(actionsIdentifierName))
                                        {
                                            nad.identifier = actionJSON.getString(actionsIdentifierName);
                                        }
                                        if (actionJSON.has(actionsLaunchAppName))
                                        {
                                            nad.willLaunchApplication = actionJSON.getBoolean(actionsLaunchAppName);
                                        }
                                        if (actionJSON.has(actionsShouldCancelName))
                                        {
                                            nad.shouldCancelOnAction = actionJSON.getBoolean(actionsShouldCancelName);
                                        }

                                        nd.actions.add(nad);
                                    }

                                }
                                catch (Exception e) { }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            Logger.d(TAG, "NO DATA");
        }
        Logger.d(TAG, "-----------------------------------");

        // The payload is built from the whole RemoteMessage, notification section and all data
        // entries, not only from the parsed entry.
        nd.payload = remoteMessageToPayload( data );
        Logger.d( TAG, "buildNotificationData(): payload = %s", nd.payload );

        return nd;
    }



    /**
     * Returns the app's label from PackageManager, or an empty string when the package lookup
     * fails.
     */
    public static String getApplicationName(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException e) {}
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
        return applicationName;
    }


    /**
     * Produces {"notification":{...},"data":{...}}. Data values are copied as plain strings and
     * are not parsed. org.json's put drops a key whose value is null, so a notification with only
     * a title becomes {"notification":{"title":"Hi"}, ...}. On failure the error goes to
     * Errors.handleException and the result is an empty string.
     */
    public static String remoteMessageToPayload(RemoteMessage data)
    {
        try
        {
            JSONObject json = new JSONObject();
            if (data.getNotification() != null)
            {
                JSONObject notification = new JSONObject();
                notification.put("body",        data.getNotification().getBody());
                notification.put("title",       data.getNotification().getTitle());
                notification.put("icon",        data.getNotification().getIcon());
                notification.put("sound",       data.getNotification().getSound());
                // The Firebase getColor value is stored under "colour" to match the spelling used
                // by colourName's default.
                notification.put("colour",      data.getNotification().getColor());

                json.put("notification", notification);
            }

            if (data.getData() != null)
            {
                JSONObject dataPayload = new JSONObject();

                for (Map.Entry<String, String> entry : data.getData().entrySet())
                {
                    dataPayload.put(entry.getKey(), entry.getValue());
                }

                json.put("data", dataPayload);
            }

            return json.toString();
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return "";
    }



    /**
     * Returns "{}" when the bundle cannot be converted. Bundle strings that parse as JSON objects
     * appear as nested objects in the result.
     */
    public static String bundleToPayload(Bundle data)
    {
        String params = "{}";

        try
        {
            JSONObject json = bundleToJSONObject( data );
            params = json.toString();
        }
        catch (Exception e) { }

        return params;
    }


    
    
    /**
     * Reads the app's meta-data on each call and overwrites a key name only when its meta-data key
     * is present; the others keep their current value. With no meta-data, or on any error, the
     * names stay as they were. A failure partway keeps the names already replaced.
     */
    private static void checkFieldNames(Context context)
    {
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            if (bundle.containsKey(FIELD_PREFIX + FIELD_OBJECT))
            {
                objectName = bundle.getString(FIELD_PREFIX + FIELD_OBJECT);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ALERT))
            {
                alertName = bundle.getString(FIELD_PREFIX + FIELD_ALERT);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_TITLE))
            {
                titleName = bundle.getString(FIELD_PREFIX + FIELD_TITLE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_BODY))
            {
                bodyName = bundle.getString(FIELD_PREFIX + FIELD_BODY);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_COLOUR))
            {
                colourName = bundle.getString(FIELD_PREFIX + FIELD_COLOUR);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ICON))
            {
                iconName = bundle.getString(FIELD_PREFIX + FIELD_ICON);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_LARGEICON))
            {
                largeIconName = bundle.getString(FIELD_PREFIX + FIELD_LARGEICON);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_SOUND))
            {
                soundName = bundle.getString(FIELD_PREFIX + FIELD_SOUND);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_VIBRATE))
            {
                vibrateName = bundle.getString(FIELD_PREFIX + FIELD_VIBRATE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_LIGHTS))
            {
                lightsName = bundle.getString(FIELD_PREFIX + FIELD_LIGHTS);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_PRIORITY))
            {
                priorityName = bundle.getString(FIELD_PREFIX + FIELD_PRIORITY);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_BADGE))
            {
                badgeName = bundle.getString(FIELD_PREFIX + FIELD_BADGE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_CHANNEL))
            {
                channelName = bundle.getString(FIELD_PREFIX + FIELD_CHANNEL);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_BACKGROUNDIMAGE))
            {
                backgroundImageName = bundle.getString(FIELD_PREFIX + FIELD_BACKGROUNDIMAGE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_BACKGROUNDIMAGETEXTCOLOUR))
            {
                backgroundImageTextColourName = bundle.getString(FIELD_PREFIX + FIELD_BACKGROUNDIMAGETEXTCOLOUR);
            }

            if (bundle.containsKey(FIELD_PREFIX + FIELD_GROUPKEY))
            {
                groupKeyName = bundle.getString(FIELD_PREFIX + FIELD_GROUPKEY);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_GROUPICON))
            {
                groupIconName = bundle.getString(FIELD_PREFIX + FIELD_GROUPICON);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_GROUPTITLE))
            {
                groupTitleName = bundle.getString(FIELD_PREFIX + FIELD_GROUPTITLE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_GROUPSUMMARY))
            {
                groupSummaryName = bundle.getString(FIELD_PREFIX + FIELD_GROUPSUMMARY);
            }

            if (bundle.containsKey(FIELD_PREFIX + FIELD_STYLEOBJECT))
            {
                styleObjectName = bundle.getString(FIELD_PREFIX + FIELD_STYLEOBJECT);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_STYLETYPE))
            {
                styleTypeName = bundle.getString(FIELD_PREFIX + FIELD_STYLETYPE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_STYLETEXT))
            {
                styleTextName = bundle.getString(FIELD_PREFIX + FIELD_STYLETEXT);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_STYLEIMAGE))
            {
                styleImageName = bundle.getString(FIELD_PREFIX + FIELD_STYLEIMAGE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_STYLELINES))
            {
                styleLinesName = bundle.getString(FIELD_PREFIX + FIELD_STYLELINES);
            }


            if (bundle.containsKey(FIELD_PREFIX + FIELD_ACTIONSCATEGORYNAME))
            {
                actionsCategoryName = bundle.getString(FIELD_PREFIX + FIELD_ACTIONSCATEGORYNAME);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ACTIONSOBJECT))
            {
                actionsObjectName = bundle.getString(FIELD_PREFIX + FIELD_ACTIONSOBJECT);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ACTIONSICON))
            {
                actionsIconName = bundle.getString(FIELD_PREFIX + FIELD_ACTIONSICON);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ACTIONSTITLE))
            {
                actionsTitleName = bundle.getString(FIELD_PREFIX + FIELD_ACTIONSTITLE);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ACTIONSIDENTIFER))
            {
                actionsIdentifierName = bundle.getString(FIELD_PREFIX + FIELD_ACTIONSIDENTIFER);
            }
            if (bundle.containsKey(FIELD_PREFIX + FIELD_ACTIONSLAUNCHAPP))
            {
                actionsLaunchAppName = bundle.getString(FIELD_PREFIX + FIELD_ACTIONSLAUNCHAPP);
            }

        }
        catch (Exception e)
        {
        }


    }





    /**
     * Convert bundle to JSON
     */
    private static JSONObject bundleToJSONObject(Bundle bundle) throws JSONException
    {
        // A null bundle gives an empty object. Each String value is stored as a nested JSONObject
        // when it parses as one, and as the raw string otherwise. Nested Bundles are converted
        // recursively. Values of any other type are left out; for example,
        // {"notification":"{\"title\":\"Hi\"}", "count":3} becomes
        // {"notification":{"title":"Hi"}}.
        JSONObject result = new JSONObject();
        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();
            for (String key : keys)
            {
                if (bundle.get(key) instanceof String)
                {
                    try
                    {
                        JSONObject val = new JSONObject(bundle.getString(key));
                        result.put( key, val);
                    }
                    catch (Exception e)
                    {
                        result.put( key, bundle.getString(key));
                    }
                }
                else if (bundle.get(key) instanceof Bundle)
                {
                    result.put( key, bundleToJSONObject(bundle.getBundle(key)));
                }
            }
        }
        return result;
    }


    /**
     * Example: "5" gives 5; a missing key returns the default silently; "high" fails to parse,
     * prints the exception and returns the default.
     */
    private static int getIntFieldValue(JSONObject data, String fieldName, int defaultValue)
    {
        try
        {
            String str = getFieldValue(data, fieldName, null);
            if (str == null) return defaultValue;
            return Integer.parseInt(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return defaultValue;
    }



    /**
     * Looks in the nested object first. {"notification":{"title":"A"},"title":"B"} gives "A",
     * while {"notification":{},"title":"B"} gives "B". If the nested value is a string that is not
     * valid JSON, the exception skips the top-level check and the default is returned.
     */
    private static String getFieldValue(JSONObject data, String fieldName, String defaultValue)
    {
        try
        {
            // objectName here is the shared static field, the same nested-object name used by
            // getFieldObjectValue.
            if (data.has(objectName))
            {
                if (data.get(objectName) instanceof String)
                {
                    JSONObject payload = new JSONObject(data.getString(objectName));
                    if (payload.has(fieldName))
                    {
                        return payload.getString(fieldName);
                    }
                }
                else if (data.get(objectName) instanceof JSONObject)
                {
                    JSONObject payload = data.getJSONObject(objectName);
                    if (payload.has(fieldName))
                    {
                        return payload.getString(fieldName);
                    }
                }
            }

            if (data.has(fieldName))
            {
                return data.getString(fieldName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return defaultValue;
    }


    /**
     * The objectName parameter (for example "style") shadows the static field, so the nested
     * notification object is named explicitly as PushNotificationsData.objectName. When that
     * nested object exists as a string or JSON object, the method recurses into it and returns the
     * result, even if that result is the default, so top-level values are then never consulted.
     */
    private static String getFieldObjectValue(JSONObject data, String objectName, String fieldName, String defaultValue)
    {
        try
        {
            // check inside the object
            if (data.has(PushNotificationsData.objectName))
            {
                // A nested string that is not valid JSON throws here. The exception is printed and
                // the top-level checks below still run.
                if (data.get(PushNotificationsData.objectName) instanceof String)
                {
                    JSONObject payload = new JSONObject(data.getString(PushNotificationsData.objectName));
                    return getFieldObjectValue( payload, objectName, fieldName, defaultValue );
                }
                else if (data.get(PushNotificationsData.objectName) instanceof JSONObject)
                {
                    JSONObject payload = data.getJSONObject(PushNotificationsData.objectName);
                    return getFieldObjectValue( payload, objectName, fieldName, defaultValue );
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        try
        {
            // check for object first
            if (data.has(objectName))
            {
                // Example: with {"style":{"type":"bigtext"}} this returns "bigtext". If the style
                // object lacks the key, the method moves on to the direct field check.
                if (data.get(objectName) instanceof String)
                {
                    JSONObject json = new JSONObject(data.getString(objectName));
                    if (json.has(fieldName))
                    {
                        return json.getString(fieldName);
                    }
                }
                else if (data.get(objectName) instanceof JSONObject)
                {
                    JSONObject json = data.getJSONObject(objectName);
                    if (json.has(fieldName))
                    {
                        return json.getString(fieldName);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            //  Finally check for field specified
            if (data.has(fieldName))
            {
                // Last fallback: the field name directly at this level, such as a bare "type" key
                // beside the style object.
                return data.getString(fieldName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return defaultValue;
    }


    private static int getNotificationId( Context context, JSONObject data )
    {
        // Also refreshes the shared key names, which makes this call the point where the Bundle
        // overload of buildNotificationData picks up meta-data overrides.
        checkFieldNames(context);
        // fall back to a time based ID for this notification
        int notificationId = (int) (System.currentTimeMillis());

        // getFieldValue returns null when no id is present. parseInt then throws, and the
        // time-based value is kept. A value of "42" gives 42.
        try
        {
            String notID = getFieldValue(data, idName, null);
            notificationId = Integer.parseInt(notID);
        }
        catch (Exception e) {}

        // The fallback is the current time in milliseconds cast to int, which keeps only the low
        // 32 bits and can therefore be negative.
        return notificationId;
    }


}
