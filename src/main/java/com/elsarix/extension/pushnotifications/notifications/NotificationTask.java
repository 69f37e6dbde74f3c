/*
 * Runs as an AsyncTask that downloads any remote images for a notification off the main thread,
 * then passes the same NotificationData to the Notifications singleton on the main thread.
 * getNotificationAssets looks at three fields: largeIconName, style.image and backgroundImage.
 * Each value that matches Patterns.WEB_URL is fetched with HttpURLConnection and decoded into the
 * matching bitmap field of the data. Values that are not URLs are left as they are, for asset
 * loading such as addBackgroundImage.
 */
package com.elsarix.extension.pushnotifications.notifications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Patterns;

import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This task will download any required images associated with the notification
 * and then call the Notifications.processNotification() method to continue with processing.
 */
public class NotificationTask extends AsyncTask<Void, Void, Boolean>
{
	
	private static final String TAG = NotificationTask.class.getSimpleName();
	
	
	private Context			_context;
	private NotificationData _data;
	/**
	 * Passed unchanged to processNotification.
	 */
	private boolean			_fromAlarm;
	
	
	public NotificationTask( Context context, NotificationData data )
	{
		_context = context;
		_data = data;
		_fromAlarm = false;
	}
	
	
	public NotificationTask( Context context, NotificationData data, boolean fromAlarm )
	{
		_context = context;
		_data = data;
		_fromAlarm = fromAlarm;
	}
	
	
	@Override
	protected Boolean doInBackground( Void... params )
	{
		// Always returns true; onPostExecute does not read the result.
		getNotificationAssets(_context, _data);
		return true;
	}
	
	
	@Override
	protected void onPostExecute( Boolean result )
	{
		// The singleton is given this task's context before processing, so processNotification
		// runs with it.
		Notifications.instance().setContext( _context );
		Notifications.instance().processNotification( _data, _fromAlarm );
	}
	
	
	///////////////////////////////////////////////////////
	// Content fetching
	//
	
	public static void getNotificationAssets( Context context, NotificationData data )
	{
		try
		{
			Logger.d( TAG, "getNotificationAssets(): largeIcon: %s", (data.largeIconName==null)?"null":data.largeIconName );
			// A failure in this download is caught inside the block, so the later downloads still
			// run.
			if (data.largeIconName != null && Patterns.WEB_URL.matcher( data.largeIconName ).matches())
			{
				Logger.d( TAG, "getNotificationAssets(): DOWNLOADING LARGE ICON: %s", data.largeIconName );
				
				HttpURLConnection connection = null;
				try
				{
					URL url = new URL( data.largeIconName );
					connection = (HttpURLConnection)url.openConnection();
					connection.setDoInput( true );
					connection.connect();
					InputStream in = connection.getInputStream();
					// decodeStream returns null when the body is not a decodable image, leaving
					// largeIconBitmap null.
					data.largeIconBitmap = BitmapFactory.decodeStream( in );
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
			
			// Unlike the large icon, an exception here goes to the outer catch, which ends the
			// method before the background image step.
			if (data.style != null && data.style.image != null && Patterns.WEB_URL.matcher( data.style.image ).matches())
			{
				URL url = new URL( data.style.image );
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				try
				{
					connection.setDoInput( true );
					connection.connect();
					InputStream in = connection.getInputStream();
					data.style.imageBitmap = BitmapFactory.decodeStream( in );
				}
				finally
				{
					connection.disconnect();
				}
			}
			
			// On success the bitmap is stored on the data, so addBackgroundImage uses it and does
			// not look for an asset.
			if (data.backgroundImage != null && Patterns.WEB_URL.matcher( data.backgroundImage ).matches())
			{
				URL url = new URL( data.backgroundImage );
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				try
				{
					connection.setDoInput( true );
					connection.connect();
					InputStream in = connection.getInputStream();
					data.backgroundImageBitmap = BitmapFactory.decodeStream( in );
				}
				finally
				{
					connection.disconnect();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
}
