/*
 * Intercepts each incoming OneSignal notification and displays it itself, using a builder extender
 * that can replace the sound. The payload's sound name is resolved against the app's assets,
 * copied into the extension's file provider, and set as the notification sound with the default
 * sound bit cleared. Returning true tells OneSignal the notification has been handled, so it does
 * not display it a second time.
 */
package com.elsarix.extension.pushnotifications.onesignal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import com.elsarix.core.utils.Assets;
import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.pushnotifications.content.FileProvider;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalService extends NotificationExtenderService
{

    static public final String TAG = OneSignalService.class.getSimpleName();


    @Override
    protected boolean onNotificationProcessing( final OSNotificationReceivedResult notification )
    {
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender()
        {
            @Override
            public NotificationCompat.Builder extend( NotificationCompat.Builder builder )
            {
                Context context = OneSignalService.this;
                // With no sound in the payload, the builder is returned unchanged.
                if (notification.payload.sound != null)
                {
                    // Only a name that is not an existing asset and has no extension gets ".mp3"
                    // appended. For example, "alert" becomes "alert.mp3", while "alert.wav" is
                    // kept as it is.
                    if (!Assets.exists( context, notification.payload.sound ))
                    {
                        String ext = MimeTypeMap.getFileExtensionFromUrl( notification.payload.sound );
                        if (ext.length() == 0)
                        {
                            notification.payload.sound = notification.payload.sound + ".mp3";
                        }
                    }

                    Logger.d( TAG, "Trying sound: %s", notification.payload.sound );
                    // If copying the asset fails and no uri comes back, the builder keeps its
                    // default sound.
                    Uri uri = FileProviderUtils.copyAssetToProvider( context,
                                                                     FileProvider.authority( context ),
                                                                     notification.payload.sound );
                    if (uri != null)
                    {
                        // Grants the system UI package read access to the provider uri so that it
                        // can open the sound file.
                        context.grantUriPermission( "com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The defaults are read from a built notification. Clearing DEFAULT_SOUND
                        // stops the default sound from overriding setSound. For example,
                        // DEFAULT_ALL (-1) becomes -2, which keeps vibration and lights.
                        int defaults = builder.build().defaults;
                        defaults &= ~Notification.DEFAULT_SOUND;
                        builder.setDefaults( defaults );
                        builder.setSound( uri );
                    }
                }

                return builder;
            }
        };



        // Displays the notification with the extender applied; only the resulting Android
        // notification id is used, for logging.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Logger.d( TAG, "Notification displayed with id: " + displayedResult.androidNotificationId );

        return true;
    }

}
