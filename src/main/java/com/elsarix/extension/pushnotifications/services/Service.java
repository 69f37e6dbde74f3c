/*
 * Holds the settings for one push service (its type, ID, key, behaviour flags, and notification
 * categories, channels and channel groups) and converts category lists to and from JSON text. The
 * two static methods mirror each other: categoriesToString writes the same keys that
 * categoriesFromString reads. Both send any exception to Errors.handleException instead of
 * throwing, so callers always get a value back.
 */
package com.elsarix.extension.pushnotifications.services;

import com.elsarix.extension.pushnotifications.actions.Action;
import com.elsarix.extension.pushnotifications.actions.Category;
import com.elsarix.extension.pushnotifications.channels.Channel;
import com.elsarix.extension.pushnotifications.channels.ChannelGroup;
import com.elsarix.extension.pushnotifications.utils.Errors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings ("WeakerAccess")
public class Service
{
    // These are the known service kinds as strings; nothing in this class checks that type matches
    // one of them.
    public static final String DEFAULT   = "default";
    public static final String GCM       = "gcm";
    public static final String FCM       = "fcm";
    public static final String APNS      = "apns";
    public static final String AZURE     = "azure";
    public static final String ONESIGNAL = "onesignal";

    public String type;
    public String serviceId;
    public String serviceKey;

    public boolean enableNotificationsWhenActive = false;
    public boolean requiresUserPrivacyConsent = false;
    public boolean locationShared = true;

    // The lists start empty rather than null, so callers can add to them or loop over them without
    // a null check.
    public ArrayList<Category>     categories     = new ArrayList<>();
    public ArrayList<Channel>      channels       = new ArrayList<>();
    public ArrayList<ChannelGroup> channelGroups  = new ArrayList<>();


    /**
     * Convert from JSON string to ArrayList
     */
    public static ArrayList<Category> categoriesFromString( String categoriesString )
    {
        // The list is filled as parsing goes. If a later element throws, the categories already
        // parsed are still returned. For example, with three categories where the second has no
        // "actions", only the first is returned.
        ArrayList<Category> categories = new ArrayList<>();
        try
        {
            JSONArray arr = new JSONArray( categoriesString );
            for ( int i = 0; i < arr.length(); i++ )
            {
                JSONObject catObject  = arr.getJSONObject( i );
                Category   category  = new Category();
                // The "identifier" and "actions" keys are required, because getString and
                // getJSONArray throw when a key is absent. Every action key is optional.
                category.identifier = catObject.getString( "identifier" );

                JSONArray actionsArr = catObject.getJSONArray( "actions" );
                for ( int j = 0; j < actionsArr.length(); j++ )
                {
                    JSONObject actionObj = actionsArr.getJSONObject( j );
                    Action     action    = new Action();

                    // An action key that is missing leaves that Action field at the value Action
                    // itself starts with.
                    if ( actionObj.has( "identifier" ) )
                        action.identifier = actionObj.getString( "identifier" );

                    if ( actionObj.has( "icon" ) )
                        action.icon = actionObj.getString( "icon" );

                    if ( actionObj.has( "title" ) )
                        action.title = actionObj.getString( "title" );

                    if ( actionObj.has( "destructive" ) )
                        action.destructive = actionObj.getBoolean( "destructive" );

                    if ( actionObj.has( "willLaunchApplication" ) )
                        action.willLaunchApplication = actionObj.getBoolean( "willLaunchApplication" );

                    if ( actionObj.has( "shouldCancelOnAction" ) )
                        action.shouldCancelOnAction = actionObj.getBoolean( "shouldCancelOnAction" );

                    // The category is added to the result only after all its actions parse, so a
                    // category that fails partway is dropped whole.
                    category.actions.add( action );
                }
                categories.add( category );
            }
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        return categories;
    }

    /**
     * Convert from ArrayList to JSON string
     */
    public static String categoriesToString( ArrayList<Category> categories )
    {
        try
        {
            JSONArray arr = new JSONArray();
            // All six action fields are written for every action, whether or not they were present
            // when parsed.
            for ( Category  category : categories )
            {
                JSONObject catObject = new JSONObject();
                catObject.put( "identifier", category.identifier );

                JSONArray actionsArr = new JSONArray();
                for ( Action    action : category.actions )
                {
                    JSONObject actionObj = new JSONObject();
                    actionObj.put( "identifier",             action.identifier );
                    actionObj.put( "icon",                   action.icon );
                    actionObj.put( "title",                  action.title );
                    actionObj.put( "destructive",            action.destructive );
                    actionObj.put( "willLaunchApplication",  action.willLaunchApplication );
                    actionObj.put( "shouldCancelOnAction",   action.shouldCancelOnAction );

                    actionsArr.put( actionObj );
                }
                catObject.put( "actions", actionsArr );
                arr.put( catObject );
            }
            // Passing this string back to categoriesFromString rebuilds equivalent categories and
            // actions.
            return arr.toString();
        }
        catch ( Exception e )
        {
            Errors.handleException( e );
        }
        // This is reached only after an exception. Passing "" to categoriesFromString makes the
        // JSONArray constructor throw, which yields an empty list.
        return "";
    }

}
