/*
 * Builds the parts of an Android notification from a NotificationData: a channel id, the accent
 * colour, sound, vibration and light defaults, a custom layout with a background image, and square
 * icon bitmaps loaded from assets. Every method is static; the add* methods set values on the
 * NotificationCompat.Builder they are given, so the caller creates the builder and later builds
 * it. addSounds and addBackgroundImage also write back into the data object: a sound name may gain
 * an ".mp3" suffix, and a loaded background bitmap is stored on it. getAssetImage decodes asset
 * files for addBackgroundImage and, when asked, passes the result through adjustBitmapForIcon.
 */
package com.elsarix.extension.pushnotifications.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.elsarix.core.utils.Assets;
import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.pushnotifications.R;
import com.elsarix.extension.pushnotifications.content.FileProvider;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.utils.Logger;

import java.io.File;
import java.util.List;

public class NotificationGenerate
{
	private static final String TAG = NotificationGenerate.class.getSimpleName();
	
	
	/**
	 * Only Android O and later have channels, so older versions always get "". A non-empty id is
	 * returned unchanged; an empty or null id falls back to the first channel the app has
	 * registered, or to "" when there are none or the lookup throws.
	 */
	public static String getChannel( Context context, String channelId )
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			if (channelId == null || channelId.length() <= 0)
			{
				try
				{
					NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
					java.util.List<NotificationChannel> channels = notificationManager.getNotificationChannels();
					if (channels.size() > 0)
					{
						channelId = channels.get( 0 ).getId();
					}
					else
					{
						channelId = "";
					}
				}
				catch (Exception e)
				{
					channelId = "";
				}
			}
			return channelId;
		}
		return "";
	}
	
	
	public static void addColour( Context context, NotificationData data, NotificationCompat.Builder builder )
	{
		// Null or empty means black; any other text goes straight to Color.parseColor, which
		// throws IllegalArgumentException for a string it cannot parse, and nothing here catches
		// it.
		if (data.colour != null && data.colour.length() > 0)
		{
			builder.setColor( Color.parseColor( data.colour ));
		}
		else
		{
			builder.setColor( Color.BLACK );
		}		
	}
	
	
	public static void addSounds( Context context, NotificationData data, NotificationCompat.Builder builder )
	{
		// Collects Notification.DEFAULT_* bit flags for the sound, vibrate and lights cases, then
		// applies them with one setDefaults call at the end; when no field asks for a default,
		// this sets 0.
		int defaults = 0;
		
		if (data.sound != null)
		{
			if (NotificationData.DEFAULT_SOUND.equals( data.sound ))
			{
				defaults |= Notification.DEFAULT_SOUND;
			}
			else
			{
				// A name that is not found as an asset and has no extension is retried as an mp3,
				// e.g. "chime" becomes "chime.mp3" while "chime.wav" is kept; the change is stored
				// in data.sound.
				if (!Assets.exists( context, data.sound ))
				{
					// check the extension and see if we need to find an audio file 
					String extension = MimeTypeMap.getFileExtensionFromUrl( data.sound );
					if (extension.length() == 0)
					{
						data.sound = data.sound + ".mp3";
					}
				}
				
				Logger.d( TAG, "Trying sound: %s", data.sound );
				// Copies the asset into this app's FileProvider so that the builder gets a content
				// Uri rather than an asset path.
				Uri soundUri = FileProviderUtils.copyAssetToProvider( context, FileProvider.authority( context ), data.sound );
				if (soundUri != null)
				{
					// System UI plays notification sounds, so it needs read access to the content
					// Uri, which belongs to this app's provider.
					context.grantUriPermission( "com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION );
					builder.setSound( soundUri );
				}
				else
				{
					Logger.d( TAG, "ERROR:: Sound asset not found [%s]", data.sound );
				}
			}
		}
		
		if (data.vibrate != null)
		{
			// Only the default marker has an effect here; any other vibrate value adds no flag in
			// this method.
			if (NotificationData.DEFAULT_VIBRATE.equals( data.vibrate ))
			{
				defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		
		if (data.lights != null)
		{
			if (NotificationData.DEFAULT_LIGHTS.equals( data.lights ))
			{
				defaults |= Notification.DEFAULT_LIGHTS;
			}
		}
		
		builder.setDefaults( defaults );
	}
	
	
	public static void addBackgroundImage( Context context, NotificationData data, NotificationCompat.Builder builder )
	{
		// A bitmap that is already present, such as one downloaded by NotificationTask, takes
		// precedence; otherwise the name is loaded as an asset, without icon cropping, and cached
		// on the data.
		if (data.backgroundImageBitmap == null)
		{
			if (data.backgroundImage != null && data.backgroundImage.length() > 0)
			{
				data.backgroundImageBitmap = getAssetImage( context, data.backgroundImage, false );
			}
		}
		
		// With no bitmap the builder is left untouched and the notification keeps its standard
		// layout.
		if (data.backgroundImageBitmap != null)
		{
			RemoteViews contentView = new RemoteViews( context.getPackageName(),R.layout.elsarix_pushnotifications_bgimage_layout );
			
			contentView.setTextViewText( R.id.elsarix_pushnotifications_bgimage_title, data.title );
			contentView.setTextViewText( R.id.elsarix_pushnotifications_bgimage_body, data.body );
			
			// One colour is applied to both the title and the body text; without one, the layout's
			// own colours stay.
			if (data.backgroundImageTextColour != null && data.backgroundImageTextColour.length() > 0)
			{
				contentView.setTextColor( R.id.elsarix_pushnotifications_bgimage_title, Color.parseColor( data.backgroundImageTextColour ) );
				contentView.setTextColor( R.id.elsarix_pushnotifications_bgimage_body, Color.parseColor( data.backgroundImageTextColour ) );
			}
			
			contentView.setImageViewBitmap( R.id.elsarix_pushnotifications_bgimage_image, data.backgroundImageBitmap );
			
			builder.setContent( contentView );
		}
		
	}
	
	
	/**
	 * Returns null when the asset file is missing, when decoding fails, or when decoding runs out
	 * of memory. ARGB_8888 keeps full colour and alpha.
	 */
	public static Bitmap getAssetImage( Context context, String assetName, boolean toNotificationCompatForm )
	{
		File asset = Assets.getAssetFile( context, assetName );
		if (asset == null || !asset.exists()) {
			return null;
		}
		
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile( asset.getAbsolutePath(), options );
			if (toNotificationCompatForm && bitmap != null)
			{
                bitmap = adjustBitmapForIcon( context, bitmap );
			}
			return bitmap;
		}
		catch (OutOfMemoryError e)
		{
			Logger.d( TAG, "getAssetImage:OutOfMemoryError: %s", e.getMessage() );
		}
		catch (Exception e)
		{
			Logger.d( TAG, "getAssetImage:ERROR:%s", e.getMessage() );
		}
		return null;
	}
	
	
    /**
     * Adjust a regularly formed bitmap to the specific form
	 * required for a notification
     */
    public static Bitmap adjustBitmapForIcon( Context context, Bitmap largeIcon )
    {
		Bitmap iconBitmap = largeIcon;
		
		// process the icon so it fits in the correct frame.
		// we centre to square and then resize to the correct shape
		if (iconBitmap.getWidth() >= iconBitmap.getHeight())
		{
			// Wide or square image: keeps a centred square as tall as the image. For example,
			// 400x300 gives x = 200 - 150 = 50, so the crop is 300x300 at (50, 0).
			iconBitmap = Bitmap.createBitmap( iconBitmap,
					iconBitmap.getWidth() / 2 - iconBitmap.getHeight() / 2,
					0,
					iconBitmap.getHeight(),
					iconBitmap.getHeight()
			);
		}
		else
		{
			// Tall image: keeps a centred square as wide as the image. For example, 300x400 gives
			// y = 200 - 150 = 50.
			iconBitmap = Bitmap.createBitmap( iconBitmap,
					0,
					iconBitmap.getHeight() / 2 - iconBitmap.getWidth() / 2,
					iconBitmap.getWidth(),
					iconBitmap.getWidth()
			);
		}
		// getDimension returns pixels for the current screen density, and the cast truncates them;
		// the square is then scaled to that size without filtering.
		int finalSize = (int)context.getResources().getDimension( android.R.dimen.notification_large_icon_width );
		iconBitmap = Bitmap.createScaledBitmap( iconBitmap, finalSize, finalSize, false );
		
		return iconBitmap;
	}
	
	
}
