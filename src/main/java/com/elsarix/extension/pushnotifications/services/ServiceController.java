/*
 * Declares the operations that each push service backend provides: register and unregister, token
 * lookup, startup checks and disposal, plus topic, tag and consent operations that return
 * booleans.
 */
package com.elsarix.extension.pushnotifications.services;

import java.util.ArrayList;
import java.util.HashMap;

public interface ServiceController
{

    void register();

    void unregister();

    boolean isSupported();

    String getDeviceToken();

    String getServiceToken();

    void dispose();

    void checkStartupData();


    //
    //  Operations
    //

    void cancelAll();

    boolean canSubscribeToTopics();

    boolean subscribeToTopic( String topic );

    boolean unsubscribeFromTopic( String topic );

    boolean canSendTags();

    boolean sendTags( HashMap<String, String> tags );

    /**
     * This takes no arguments and returns only a boolean, so tag values do not come back through
     * this call.
     */
    boolean getTags();

    boolean deleteTags( ArrayList<String> tags );

    boolean provideUserConsent( boolean consent );
}
