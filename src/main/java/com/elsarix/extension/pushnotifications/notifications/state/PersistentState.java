/*
 * Keeps the extension's settings in the application's default SharedPreferences behind one shared
 * instance. Callers store and read booleans and strings under the key constants declared here. Any
 * other kind of value has to be converted to or from one of these two types.
 */
package com.elsarix.extension.pushnotifications.notifications.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PersistentState
{

    //
    //  Keys for settings we want to store
    //

    static public final String SENT_TOKEN_TO_SERVER        = "__dtpn_sentTokenToServer";

    /**
     * The token from the service - the one we send to the extension.
     */
    static public final String TOKEN                       = "__dtpn_ps_token";
    static public final String SERVICE_TOKEN               = "__dtpn_ps_service_token";
    static public final String APPLICATION_ACTIVE          = "__dtpn_ps_application_state";
    static public final String SERVICE_TYPE                = "__dtpn_ps_service_type";
    static public final String SERVICE_ID                  = "__dtpn_ps_service_id";
    static public final String SERVICE_KEY                 = "__dtpn_ps_service_key";
    static public final String SERVICE_NOTIFY_WHEN_ACTIVE  = "__dtpn_ps_service_notify_when_active";
    static public final String SERVICE_CATEGORIES          = "__dtpn_ps_service_categories";


    //
    //  Storage
    //

    private static PersistentState _instance = null;
    /**
     * Only set in the constructor, so every caller of getState reads and writes the same
     * preferences file.
     */
    private SharedPreferences _sharedPreferences = null;

    /**
     * Only the context passed on the first call is used to build the instance; contexts passed on
     * later calls are ignored.
     */
    static public PersistentState getState( Context context )
    {
        if (_instance == null)
        {
            _instance = new PersistentState( context );
        }
        return _instance;
    }

    private PersistentState( Context context )
    {
        // The application context is taken from the given context, so the shared instance does not
        // keep the caller's own context, such as an activity, alive.
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() );
    }


    /**
     * Only boolean and string accessors are provided,
     * all other data can easily be converted to/from these.
     */

    public void putBoolean( String key, boolean value )
    {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getBoolean straight after this sees the new value.
        _sharedPreferences.edit().putBoolean( key, value ).apply();
    }

    public void putString( String key, String value )
    {
        _sharedPreferences.edit().putString( key, value ).apply();
    }


    public boolean getBoolean( String key )
    {
        // A key that was never written reads as false.
        return _sharedPreferences.getBoolean( key, false );
    }

    public String getString( String key )
    {
        // A key that was never written reads as "", so an absent key cannot be told apart from a
        // stored empty string.
        return _sharedPreferences.getString( key, "" );
    }

}
