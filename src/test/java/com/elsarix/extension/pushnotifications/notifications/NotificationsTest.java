/*
 * Follows messages from PushTestHost.receive through Notifications to the NotificationManager,
 * then fires the PendingIntents on the posted notifications and alarms to check what
 * NotificationReceiver does with them. Messages built by receive all share the chat group, so a
 * second message adds a group summary, and dropping back to one member removes it again. Each send
 * is followed by idle, which runs the main looper so that the receiver's work is finished before
 * the store, the events and the started activities are read. startedActivity takes the next
 * launched activity, so each check sees only what the last action started.
 */
package com.elsarix.extension.pushnotifications.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.air.AndroidActivityWrapper;
import com.elsarix.extension.pushnotifications.PushTestHost;
import com.elsarix.extension.pushnotifications.R;
import com.elsarix.extension.pushnotifications.events.PushNotificationEvent;
import com.elsarix.extension.pushnotifications.notifications.data.NotificationData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import java.util.List;

/**
 * FCM messages shown through Notifications, and what the notifications' PendingIntents
 * and alarms bring to NotificationReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	/**
	 * Summaries are looked up under the group tag with the hash code of the group key as their id,
	 * here for chat.
	 */
	private static final int GROUP_ID = "chat".hashCode();
	
	private PushTestHost _host;
	/**
	 * The shadow manager is kept so notifications can be found by tag and id.
	 */
	private ShadowNotificationManager _nm;
	
	@Before
	public void setUp() throws Exception
	{
		_host = new PushTestHost( null );
		_nm = shadowOf( (NotificationManager) _host.app.getSystemService( Context.NOTIFICATION_SERVICE ) );
	}
	
	/** A message of the "chat" group with the "reply" category and an inbox style. */
	private void receive( int id ) throws Exception
	{
		// The id is sent as a string, the body carries HTML markup that the shown text is expected
		// to lose, and lines is a JSON array encoded as a string.
		_host.receive( new JSONObject().put( "id", "" + id ).put( "title", "Title " + id ).put( "alert", "Alert " + id )
				.put( "body", "<b>Body</b> " + id ).put( "groupKey", "chat" ).put( "groupTitle", "%d chats" ).put( "category", "reply" )
				.put( "style", new JSONObject().put( "type", "inbox" ).put( "text", "more" ).put( "lines", "[\"one\",\"two\"]" ) ).toString() );
	}
	
	private Notification single( int id )
	{
		return _nm.getNotification( Notifications.NOTIF_TAG_SINGLE, id );
	}
	
	private Notification summary()
	{
		return _nm.getNotification( Notifications.NOTIF_TAG_GROUP, GROUP_ID );
	}
	
	private static void idle()
	{
		// Runs all work queued on the main looper.
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	private String startedActivity()
	{
		// getNextStartedActivity removes the entry it returns, so a second call sees only later
		// launches; null means nothing was started.
		Intent started = shadowOf( _host.app ).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}
	
	@Test
	public void anFcmMessageIsShownWithItsCategoryStyleAndGroupSummary() throws Exception
	{
		receive( 101 );
		
		Notification n = single( 101 );
		assertEquals( "Title 101", n.extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
		// The b tags are gone from the shown text.
		assertEquals( "Body 101", n.extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );
		assertEquals( "chat", n.getGroup() );
		// The reply category supplies two actions, titled YES and NO.
		assertEquals( 2, n.actions.length );
		assertEquals( "YES", n.actions[0].title );
		assertEquals( "NO", n.actions[1].title );
		assertEquals( Notification.InboxStyle.class.getName(), n.extras.getString( Notification.EXTRA_TEMPLATE ) );
		assertEquals( "two", n.extras.getCharSequenceArray( Notification.EXTRA_TEXT_LINES )[1].toString() );
		// Members use the extension's status bar icon, while the summary checked below uses the
		// app icon.
		assertEquals( R.drawable.ic_stat_elsarix_embedded, n.getSmallIcon().getResId() );
		// one member: no summary
		assertNull( summary() );
		
		List<String> events = _host.events( PushNotificationEvent.NOTIFICATION );
		assertEquals( 1, events.size() );
		JSONObject event = new JSONObject( events.get( 0 ) );
		// The event reports the application state as background at the time of dispatch.
		assertEquals( "background", event.getString( "applicationState" ) );
		assertTrue( event.getString( "payload" ).contains( "Title 101" ) );
		
		receive( 102 );
		Notification s = summary();
		// The %d in groupTitle becomes the member count, giving 2 chats.
		assertEquals( "2 chats", s.extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
		assertEquals( 2, s.extras.getCharSequenceArray( Notification.EXTRA_TEXT_LINES ).length );
		assertTrue( (s.flags & Notification.FLAG_GROUP_SUMMARY) != 0 );
		assertEquals( R.drawable.icon, s.getSmallIcon().getResId() );
		// Members stay posted alongside the summary.
		assertNotNull( single( 101 ) );
	}
	
	@Test
	public void theGroupSummaryIsSelectedOrDeletedAsAWhole() throws Exception
	{
		receive( 101 );
		receive( 102 );
		// Tapping the summary selects the whole group: one GROUP_SELECTED event lists the payloads
		// in arrival order, the group's data is removed and the activity is launched.
		summary().contentIntent.send();
		idle();
		JSONObject event = new JSONObject( _host.events( PushNotificationEvent.GROUP_SELECTED ).get( 0 ) );
		assertEquals( "chat", event.getString( "groupKey" ) );
		assertEquals( 2, event.getJSONArray( "payloads" ).length() );
		assertTrue( event.getJSONArray( "payloads" ).getString( 1 ).contains( "Title 102" ) );
		assertTrue( Notifications.instance().store().getGroup( "chat" ).isEmpty() );
		assertEquals( "android.app.Activity", startedActivity() );
		
		receive( 103 );
		receive( 104 );
		// Dismissing the summary also empties the group, but it sends no event and launches
		// nothing, so GROUP_SELECTED still counts one.
		summary().deleteIntent.send();
		idle();
		assertTrue( Notifications.instance().store().getGroup( "chat" ).isEmpty() );
		assertEquals( 1, _host.events( PushNotificationEvent.GROUP_SELECTED ).size() );
		assertNull( startedActivity() );
	}
	
	@Test
	public void selectingPressingAnActionAndDeletingSendTheirEvents() throws Exception
	{
		receive( 101 );
		receive( 102 );
		receive( 103 );
		
		// selected: the event with the payload, the app launched, the member dropped from the summary
		single( 101 ).contentIntent.send();
		idle();
		JSONObject selected = new JSONObject( _host.events( PushNotificationEvent.NOTIFICATION_SELECTED ).get( 0 ) );
		assertTrue( selected.getString( "payload" ).contains( "Title 101" ) );
		assertFalse( selected.getBoolean( "startup" ) );
		assertEquals( "android.app.Activity", startedActivity() );
		assertNull( Notifications.instance().store().get( 101 ) );
		// Two members remain, so the summary title is 2 chats.
		assertEquals( "2 chats", summary().extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
		
		// "yes" cancels and does not launch
		single( 102 ).actions[0].actionIntent.send();
		idle();
		JSONObject action = new JSONObject( _host.events( PushNotificationEvent.ACTION ).get( 0 ) );
		assertEquals( "yes", action.getString( "identifier" ) );
		assertTrue( action.getString( "payload" ).contains( "Title 102" ) );
		assertNull( single( 102 ) );
		assertNull( startedActivity() );
		// one member left: it stands alone, reposted without alerting again
		assertNull( summary() );
		assertTrue( (single( 103 ).flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0 );
		
		// "no" launches and leaves the notification
		single( 103 ).actions[1].actionIntent.send();
		idle();
		assertEquals( "no", new JSONObject( _host.events( PushNotificationEvent.ACTION ).get( 1 ) ).getString( "identifier" ) );
		assertNotNull( single( 103 ) );
		assertEquals( "android.app.Activity", startedActivity() );
		
		// Deleting a single notification removes its data, with no selection event and no launch.
		single( 103 ).deleteIntent.send();
		idle();
		assertNull( Notifications.instance().store().get( 103 ) );
		assertEquals( 1, _host.events( PushNotificationEvent.NOTIFICATION_SELECTED ).size() );
		assertNull( startedActivity() );
	}
	
	@Test
	public void withNoContextAliveTheSelectionIsStoredAndDispatchedLater() throws Exception
	{
		receive( 101 );
		// The context is disposed so there is no one to dispatch to; clearing the log makes the
		// emptiness check below meaningful.
		_host.context.dispose();
		_host.events.clear();
		
		single( 101 ).contentIntent.send();
		idle();
		// No event is heard, yet the app is still launched and the selection waits in the store's
		// dispatch list.
		assertTrue( _host.events.isEmpty() );
		assertEquals( "android.app.Activity", startedActivity() );
		
		// Once a new context exists and the activity reports RESUMED, the stored selection is
		// dispatched, marked startup with state inactive, and the dispatch list is emptied.
		_host.newContext();
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivityState( AndroidActivityWrapper.ActivityState.RESUMED );
		JSONObject selected = new JSONObject( _host.events( PushNotificationEvent.NOTIFICATION_SELECTED ).get( 0 ) );
		assertTrue( selected.getBoolean( "startup" ) );
		assertEquals( "inactive", selected.getString( "applicationState" ) );
		assertTrue( selected.getString( "payload" ).contains( "Title 101" ) );
		assertTrue( Notifications.instance().store().getNotificationForDispatch().isEmpty() );
	}
	
	@Test
	public void aFutureNotificationIsScheduledAndShownFromItsAlarm() throws Exception
	{
		NotificationData nd = new NotificationData();
		nd.id = 7;
		nd.title = nd.alert = "Later";
		// Notifications reads the wall clock: the alarm is set a moment ahead and fired once it has passed
		nd.timestamp = System.currentTimeMillis() + 100;
		Notifications.instance().processNotification( nd );
		
		ShadowAlarmManager alarms = shadowOf( (AlarmManager) _host.app.getSystemService( Context.ALARM_SERVICE ) );
		// One alarm is set for exactly the timestamp, nothing is shown yet, and the data waits as
		// an alarm entry.
		assertEquals( 1, alarms.getScheduledAlarms().size() );
		assertEquals( nd.timestamp, alarms.peekNextScheduledAlarm().getTriggerAtMs() );
		assertNull( single( 7 ) );
		assertNotNull( Notifications.instance().store().getAlarm( 7 ) );
		
		// Sleeps until one millisecond past the timestamp, so the wall clock has passed it when
		// the alarm fires; e.g. with 60 ms left it sleeps 61 ms, and it never sleeps a negative
		// time.
		Thread.sleep( Math.max( 0, nd.timestamp - System.currentTimeMillis() + 1 ) );
		// Firing delivers the alarm's intent; after idling, the notification is shown and its
		// alarm entry is removed.
		alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
		idle();
		assertEquals( "Later", single( 7 ).extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
		assertNull( Notifications.instance().store().getAlarm( 7 ) );
	}
	
	@Test
	public void aBackgroundImageNotificationInflatesItsLayout() throws Exception
	{
		// backgroundImage names an image file; with it, the notification uses a custom layout
		// filled from the title, the body and the text colour.
		_host.receive( new JSONObject().put( "id", "9" ).put( "title", "Sale" ).put( "alert", "Sale" ).put( "body", "Today" )
				.put( "backgroundImage", "elsarix_bg.png" ).put( "backgroundImageTextColour", "#FF0000" ).toString() );
		
		// contentView holds the RemoteViews of the custom layout, and applying them into a
		// FrameLayout inflates real views that can be inspected.
		View view = single( 9 ).contentView.apply( _host.app, new FrameLayout( _host.app ) );
		TextView title = view.findViewById( R.id.elsarix_pushnotifications_bgimage_title );
		assertEquals( "Sale", title.getText().toString() );
		// #FF0000 parses to the opaque ARGB int 0xFFFF0000.
		assertEquals( 0xFFFF0000, title.getCurrentTextColor() );
		assertEquals( "Today", ((TextView) view.findViewById( R.id.elsarix_pushnotifications_bgimage_body )).getText().toString() );
		assertNotNull( view.findViewById( R.id.elsarix_pushnotifications_bgimage_image ) );
	}
}
