/*
 * Keeps three lists and stores them in the default SharedPreferences as JSON arrays under fixed
 * keys: notifications that have been shown, scheduled alarms, and pending dispatch entries made of
 * a code and data pair. The constructor loads all three lists synchronously. Each changing method
 * then calls save(), which takes a snapshot of every list and writes all three on an AsyncTask,
 * cancelling any earlier save task first. The getters return shallow clones, so callers can
 * iterate a list while the store changes it, but the NotificationData objects themselves are
 * shared. Removing a notification also removes its alarm, unless that alarm is repeating or
 * scheduled for the future.
 */
package com.elsarix.extension.pushnotifications.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationDispatch;
import com.elsarix.extension.pushnotifications.utils.Errors;
import com.elsarix.extension.pushnotifications.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationStore
{
	
	private static final String TAG = NotificationStore.class.getSimpleName();
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// State
	
	private ArrayList<NotificationData>		_list;
	/**
	 * Scheduled alarms, keyed by the same id as the notifications.
	 */
	private ArrayList<NotificationData>		_alarms;
	/**
	 * Code and data pairs kept in insertion order until clearNotificationForDispatch empties the
	 * list.
	 */
	private ArrayList<NotificationDispatch> _dispatchList;
	
	/**
	 * The most recent save task; save() cancels it before starting a new one, so only the latest
	 * snapshot is written.
	 */
	private AsyncTask<Void, Void, Void>		_saveTask;
	
	private static final String KEY_NOTIFICATIONDATALIST		= "__dtpn_notificationdata_list";
	private static final String KEY_NOTIFICATIONDATAALARMS		= "__dtpn_notificationdata_alarms";
	private static final String KEY_NOTIFICATIONDISPATCHLIST	= "__dtpn_notificationdispatch_list";
	
	
	private SharedPreferences	_sharedPreferences	= null;
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Initialisation
	
	public NotificationStore( Context context )
	{
		// The application context is used, so the store does not keep the caller's context.
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() );
		_list = new ArrayList<NotificationData>();
		_alarms = new ArrayList<NotificationData>();
		_dispatchList = new ArrayList<NotificationDispatch>();
		load();
	}
	
	
	public void add( NotificationData data )
	{
		// no duplicates in the list
		// we remove any notification with this id before adding...
		clear( data.id, false );
		// Together with the clear above, this keeps one entry per id, and the newest one wins:
		// adding id 5 twice leaves only the second entry.
		_list.add( data );
		save();
	}
	
	
	public NotificationData get( int id )
	{
		// Returns the first entry with a matching id, or null.
		for (NotificationData n : _list)
		{
			if (n.id == id)
			{
				return n;
			}
		}
		return null;
	}
	
	
	public ArrayList<NotificationData> getAll()
	{
		return (ArrayList<NotificationData>)_list.clone();
	}
	
	
	public ArrayList<NotificationData> getGroup( String groupKey )
	{
		ArrayList<NotificationData> l = new ArrayList<>();
		for (NotificationData n : _list)
		{
			// A null or empty group key never matches, so getGroup(null) or getGroup("") returns
			// an empty list; entries scheduled for the future are left out.
			if (n.groupKey != null && n.groupKey.length() > 0 && n.groupKey.equals( groupKey ))
			{
				if (!n.isFuture()) {
					l.add( n );
				}
			}
		}
		return l;
	}
	
	
	/**
	 * Remove the notification from the notification list
	 * We also clear any alarms associated with the notification
	 *
	 * @param id the id of the notification
	 * @return the removed notification, or null if none matched
	 */
	public NotificationData clear( int id )
	{
		Logger.d( TAG, "clear( %d )", id );
		return clear( id, true );
	}
	
	
	public NotificationData clear( int id, boolean save )
	{
		NotificationData notification = null;
		// No break, so every entry with this id is removed, and the last one removed is returned.
		Iterator<NotificationData> i = _list.iterator();
		while (i.hasNext())
		{
			NotificationData notificationData = i.next();
			if (notificationData.id == id)
			{
				notification = notificationData;
				// This is the two-argument overload, so force is false and that call saves by
				// itself; clear(id, false) can still save when it finds a match.
				clearAlarm( id, false );
				i.remove();
			}
		}
		if (save)
		{
			save();
		}
		return notification;
	}
	
	
	public void clearGroup( String groupKey )
	{
		Logger.d( TAG, "clearGroup( %s )", groupKey );
		Iterator<NotificationData> i = _list.iterator();
		while (i.hasNext())
		{
			NotificationData notificationData = i.next();
			// A null groupKey matches no entry. Each removed entry also has its non-forced alarm
			// cleared, and each of those clears saves.
			if (notificationData.groupKey != null && notificationData.groupKey.equals( groupKey ))
			{
				clearAlarm( notificationData.id, false );
				i.remove();
			}
		}
		save();
	}
	
	
	public void clearAll( boolean save )
	{
		Logger.d( TAG, "clearAll()" );
		// Only the notification list is emptied; alarms and dispatch entries stay.
		_list.clear();
		if (save)
		{
			save();
		}
	}
	
	
	public ArrayList<NotificationData> getAlarms()
	{
		return (ArrayList<NotificationData>)_alarms.clone();
	}
	
	
	public NotificationData getAlarm( int id )
	{
		for (NotificationData n : _alarms)
		{
			if (n.id == id)
			{
				return n;
			}
		}
		return null;
	}
	
	
	public void addAlarm( NotificationData data )
	{
		// no duplicates in the list
		// we remove any alarm with this id before adding...
		clearAlarm( data.id, true, false );
		_alarms.add( data );
		save();
	}
	
	
	/**
	 * Removes the alarm by id from the list
	 *
	 * @param id    the id of the alarm
	 * @param force whether to clear the alarm even if it is repeating or scheduled in the future
	 */
	public void clearAlarm( int id, boolean force )
	{
		clearAlarm( id, force, true );
	}
	
	
	public void clearAlarm( int id, boolean force, boolean save )
	{
		Iterator<NotificationData> i = _alarms.iterator();
		while (i.hasNext())
		{
			NotificationData notificationData = i.next();
			if (notificationData.id == id)
			{
				// If we aren't forcing, only remove it when it is neither repeating nor in the future.
				if (force || (!notificationData.isRepeating() && !notificationData.isFuture()))
				{
					i.remove();
				}
			}
		}
		if (save)
		{
			save();
		}
	}
	
	
	public void clearAllAlarms( boolean save )
	{
		_alarms.clear();
		if (save)
		{
			save();
		}
	}
	
	
	//////////////////////////////////////////////////////
	
	public void addNotificationForDispatch( String code, String data )
	{
		NotificationDispatch d = new NotificationDispatch();
		d.code = code;
		d.data = data;
		// Duplicates are allowed and entries stay in the order they were added.
		_dispatchList.add( d );
		
		save();
	}
	
	
	public ArrayList<NotificationDispatch> getNotificationForDispatch()
	{
		return (ArrayList<NotificationDispatch>)_dispatchList.clone();
	}
	
	
	public void clearNotificationForDispatch()
	{
		_dispatchList.clear();
		save();
	}
	
	//////////////////////////////////////////////////////////////////////////
	///
	/// LOAD / SAVE
	///
	//////////////////////////////////////////////////////////////////////////
	
	private void load()
	{
		if (_sharedPreferences != null)
		{
			try
			{
				// A missing key reads as "[]", which gives an empty list. Each list is replaced
				// only after its whole array has parsed, so a failure in a later array leaves the
				// earlier lists loaded and the later ones empty.
				String json = _sharedPreferences.getString( KEY_NOTIFICATIONDATALIST, "[]" );
				JSONArray jsonList = new JSONArray( json );
				ArrayList<NotificationData> list = new ArrayList<NotificationData>();
				for (int i = 0; i < jsonList.length(); ++i)
				{
					JSONObject obj = jsonList.getJSONObject( i );
					list.add( new NotificationData().fromJSON( obj ) );
				}
				_list.clear();
				_list = list;
				
				String json1 = _sharedPreferences.getString( KEY_NOTIFICATIONDATAALARMS, "[]" );
				JSONArray jsonList1 = new JSONArray( json1 );
				ArrayList<NotificationData> alarms = new ArrayList<NotificationData>();
				for (int i = 0; i < jsonList1.length(); ++i)
				{
					JSONObject obj = jsonList1.getJSONObject( i );
					alarms.add( new NotificationData().fromJSON( obj ) );
				}
				_alarms.clear();
				_alarms = alarms;
				
				String json2 = _sharedPreferences.getString( KEY_NOTIFICATIONDISPATCHLIST, "[]" );
				JSONArray jsonList2 = new JSONArray( json2 );
				ArrayList<NotificationDispatch> dispatchList = new ArrayList<NotificationDispatch>();
				for (int i = 0; i < jsonList2.length(); ++i)
				{
					JSONObject obj = jsonList2.getJSONObject( i );
					dispatchList.add( new NotificationDispatch().fromJSON( obj ) );
				}
				_dispatchList.clear();
				_dispatchList = dispatchList;
			}
			catch (Exception e)
			{
				// A parse failure goes to Errors.handleException, and the constructor still
				// completes.
				Errors.handleException( e );
			}
		}
	}
	
	
	private void save()
	{
		if (_sharedPreferences != null)
		{
			if (_saveTask != null)
			{
				// cancel only sets a flag that the running loop checks between items, so a
				// cancelled task returns before it reaches apply.
				_saveTask.cancel( true );
			}
			try
			{
				// The copies are made on the calling thread, so changes made to the lists after
				// this point do not affect this snapshot.
				final ArrayList<NotificationData> listCopy = (ArrayList<NotificationData>)_list.clone();
				final ArrayList<NotificationData> alarmsCopy = (ArrayList<NotificationData>)_alarms.clone();
				final ArrayList<NotificationDispatch> dispatchCopy = (ArrayList<NotificationDispatch>)_dispatchList.clone();
				
				// do the save on a background thread
				_saveTask = new AsyncTask<Void, Void, Void>()
				{
					
					@Override
					protected void onPreExecute()
					{
						
					}
					
					
					@Override
					protected Void doInBackground( Void... voids )
					{
						try
						{
							SharedPreferences.Editor edit = _sharedPreferences.edit();
							
							JSONArray list = new JSONArray();
							for (NotificationData data : listCopy)
							{
								if (isCancelled())
								{
									return null;
								}
								JSONObject json = data.toJSONObject();
								list.put( json );
							}
							if (isCancelled())
							{
								return null;
							}
							
							JSONArray alarmsList = new JSONArray();
							for (NotificationData data : alarmsCopy)
							{
								if (isCancelled())
								{
									return null;
								}
								JSONObject json = data.toJSONObject();
								alarmsList.put( json );
							}
							if (isCancelled())
							{
								return null;
							}
							
							JSONArray dispatchList = new JSONArray();
							for (NotificationDispatch data : dispatchCopy)
							{
								if (isCancelled())
								{
									return null;
								}
								dispatchList.put( data.toJSONObject() );
							}
							if (isCancelled())
							{
								return null;
							}
							
							edit.putString( KEY_NOTIFICATIONDATALIST, list.toString() );
							edit.putString( KEY_NOTIFICATIONDATAALARMS, alarmsList.toString() );
							edit.putString( KEY_NOTIFICATIONDISPATCHLIST, dispatchList.toString() );
							
							// This is the last cancellation check: once apply runs, all three keys
							// are written together.
							if (isCancelled())
							{
								return null;
							}
							
							// apply updates the in-memory preferences at once and writes them to
							// disk in the background.
							edit.apply();
							
							Logger.d( TAG, "SAVED" );
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						return null;
					}
					
					
					@Override
					protected void onPostExecute( Void aVoid )
					{
					}
					
					
				}.execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
