// Stand-in for OneSignal's OSNotificationAction (OneSignal Android SDK 3.x): how a notification was
// opened, by a tap (Opened) or by one of its buttons (ActionTaken, with the button's id).
package com.onesignal;

public class OSNotificationAction
{
	public enum ActionType
	{
		Opened, ActionTaken
	}

	public ActionType type;
	public String actionID;

	OSNotificationAction( String actionID )
	{
		this.type = (actionID == null ? ActionType.Opened : ActionType.ActionTaken);
		this.actionID = actionID;
	}
}
