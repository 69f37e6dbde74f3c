/*
 * Checks the rules of NotificationStore, NotificationData and PushNotificationsData directly,
 * without going through the function map. The store test fills the shared store of
 * Notifications.instance() and reads it back through a new NotificationStore over the same app, so
 * everything it asserts must be persisted. That covers repeated ids, future members left out of
 * their group, and alarms that are kept unless a clear is forced. The other tests cover the JSON
 * round trip of NotificationData, how a category replaces inline actions, and when
 * processNotification shows a notification depending on the persisted active and
 * notify-when-active flags.
 */
package com.elsarix.extension.pushnotifications.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.elsarix.extension.pushnotifications.PushNotificationsData;
import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationActionData;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationRepeatInterval;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules of NotificationStore, NotificationData and PushNotificationsData that the jobs rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest
{
	private PushTestHost _host;
	
	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
	}
	
	/**
	 * Builds minimal data with an id, a title derived from the id (e.g. 3 gives Title 3) and a
	 * group key, where null means no group.
	 */
	private static NotificationData data( int id, String groupKey )
	{
		NotificationData nd = new NotificationData();
		nd.id = id;
		nd.title = "Title " + id;
		nd.groupKey = groupKey;
		return nd;
	}
	
	@Test
	public void theStoreKeepsItsListsAcrossAReload() throws Exception
	{
		NotificationStore store = Notifications.instance().store();
		NotificationData later = data( 3, "g" );
		// Moves the timestamp one hour past its default, which makes this a future notification.
		later.timestamp += 3600000;
		NotificationData daily = data( 4, null );
		// A daily repeat makes this a repeating alarm, so an unforced clearAlarm keeps it.
		daily.repeatInterval = NotificationRepeatInterval.REPEAT_DAY;
		store.add( data( 1, "g" ) );
		store.add( data( 2, "g" ) );
		// Id 1 is added a second time; the reload still counts three entries, so a repeated id
		// adds no new entry.
		store.add( data( 1, "g" ) );
		store.add( later );
		store.addAlarm( later );
		store.addAlarm( daily );
		store.addNotificationForDispatch( "code", "{\"a\":1}" );
		
		// A new store over the same app sees only what the calls above persisted.
		NotificationStore reloaded = new NotificationStore( _host.app );
		assertEquals( 3, reloaded.getAll().size() );
		// a future member is left out of its group
		assertEquals( 2, reloaded.getGroup( "g" ).size() );
		// Id 4 was added only as an alarm, yet getAlarm finds it with its repeat interval intact.
		assertTrue( reloaded.getAlarm( 4 ).isRepeating() );
		assertEquals( "{\"a\":1}", reloaded.getNotificationForDispatch().get( 0 ).data );
		
		// future and repeating alarms stay unless forced
		reloaded.clear( 3 );
		// clear leaves the alarm of a future notification in place.
		assertNotNull( reloaded.getAlarm( 3 ) );
		// Without force the repeating alarm survives; with force it is removed.
		reloaded.clearAlarm( 4, false );
		assertNotNull( reloaded.getAlarm( 4 ) );
		reloaded.clearAlarm( 4, true );
		assertNull( reloaded.getAlarm( 4 ) );
		// Once the group is cleared nothing is left, and a second reload confirms that the empty
		// state was persisted.
		reloaded.clearGroup( "g" );
		assertTrue( reloaded.getAll().isEmpty() );
		assertTrue( new NotificationStore( _host.app ).getAll().isEmpty() );
	}
	
	@Test
	public void dataSurvivesItsJSONButNotItsBitmaps() throws Exception
	{
		// Sets every kind of field, including the nested style, the action list and the repeat
		// interval, so the comparison below covers them all.
		NotificationData nd = data( 5, "g" );
		nd.alert = "Alert";
		nd.body = "Body";
		nd.colour = "#00FF00";
		nd.sound = "bell";
		nd.badge = 2;
		nd.priority = 1;
		nd.ongoing = true;
		nd.payload = "{\"p\":1}";
		nd.groupTitle = "%d new";
		nd.style.type = "inbox";
		nd.style.lines.add( "one" );
		NotificationActionData action = new NotificationActionData();
		action.identifier = "ok";
		action.willLaunchApplication = true;
		nd.actions.add( action );
		nd.repeatInterval = NotificationRepeatInterval.REPEAT_HOUR;
		// The bitmap is the only field expected not to survive the JSON round trip.
		nd.largeIconBitmap = Bitmap.createBitmap( 4, 4, Bitmap.Config.ARGB_8888 );
		
		// toString is used as the JSON text that fromJSON reads back.
		NotificationData copy = new NotificationData().fromJSON( new JSONObject( nd.toString() ) );
		// Comparing the serialised forms checks every serialised field at once.
		assertEquals( nd.toJSONObject().toString(), copy.toJSONObject().toString() );
		assertTrue( copy.actions.get( 0 ).willLaunchApplication );
		assertEquals( "one", copy.style.lines.get( 0 ) );
		assertNull( copy.largeIconBitmap );
	}
	
	/**
	 * Passes notification JSON through buildNotificationData the way an incoming bundle carries
	 * it, as a string under notification, and returns only the resulting actions.
	 */
	private ArrayList<NotificationActionData> actions( JSONObject notification )
	{
		Bundle bundle = new Bundle();
		bundle.putString( "notification", notification.toString() );
		return PushNotificationsData.buildNotificationData( _host.app, bundle ).actions;
	}
	
	@Test
	public void aCategoryNameWinsOverInlineActions() throws Exception
	{
		JSONArray inline = new JSONArray().put( new JSONObject().put( "identifier", "inline" ).put( "title", "Inline" ) );
		
		// The reply category yields two actions, the first being yes, which cancels on action; the
		// inline list is ignored.
		ArrayList<NotificationActionData> fromCategory = actions( new JSONObject().put( "category", "reply" ).put( "actions", inline.toString() ) );
		assertEquals( 2, fromCategory.size() );
		assertEquals( "yes", fromCategory.get( 0 ).identifier );
		assertTrue( fromCategory.get( 0 ).shouldCancelOnAction );
		
		// an unknown category still hides the inline list
		assertTrue( actions( new JSONObject().put( "category", "unknown" ).put( "actions", inline.toString() ) ).isEmpty() );
		
		// With no category the inline actions are used, and willLaunchApplication is false when
		// the JSON omits it.
		ArrayList<NotificationActionData> fromInline = actions( new JSONObject().put( "actions", inline.toString() ) );
		assertEquals( "Inline", fromInline.get( 0 ).title );
		assertFalse( fromInline.get( 0 ).willLaunchApplication );
	}
	
	/**
	 * Looks the notification up under the single tag by its id.
	 */
	private boolean shown( int id )
	{
		NotificationManager nm = (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE );
		return shadowOf( nm ).getNotification( Notifications.NOTIF_TAG_SINGLE, id ) != null;
	}
	
	@Test
	public void whileTheAppIsActiveANotificationIsShownOnlyWhenAskedFor() throws Exception
	{
		// Both flags live in PersistentState, and each processNotification call below runs with
		// the values set just before it.
		PersistentState state = PersistentState.getState( _host.app );
		state.putBoolean( PersistentState.APPLICATION_ACTIVE, true );
		state.putBoolean( PersistentState.SERVICE_NOTIFY_WHEN_ACTIVE, false );
		// Active and not asked to notify: nothing is shown, yet the data is still stored.
		Notifications.instance().processNotification( data( 11, null ) );
		assertFalse( shown( 11 ) );
		assertNotNull( Notifications.instance().store().get( 11 ) );
		
		state.putBoolean( PersistentState.SERVICE_NOTIFY_WHEN_ACTIVE, true );
		// With SERVICE_NOTIFY_WHEN_ACTIVE set, a notification is shown while the app is active.
		Notifications.instance().processNotification( data( 12, null ) );
		assertTrue( shown( 12 ) );
		
		state.putBoolean( PersistentState.SERVICE_NOTIFY_WHEN_ACTIVE, false );
		state.putBoolean( PersistentState.APPLICATION_ACTIVE, false );
		// When the app is inactive the notification is shown even though the flag is off.
		Notifications.instance().processNotification( data( 13, null ) );
		assertTrue( shown( 13 ) );
	}
}
