package com.elsarix.extension.pushnotifications.notifications.data;

import android.app.AlarmManager;

/**
 * Repeat intervals a stored notification may carry in NotificationData.repeatInterval.
 */
public class NotificationRepeatInterval
{
	public static final int		REPEAT_NONE		= 0;
	public static final int		REPEAT_MINUTE	= 1;
	public static final int		REPEAT_HOUR		= 2;
	public static final int		REPEAT_DAY		= 3;
	public static final int		REPEAT_WEEK		= 4;
	
	
	/**
	 * The interval in milliseconds, or 0 for none or an unknown value.
	 */
	public static long intervalTimeMillis( int repeatInterval )
	{
		switch (repeatInterval)
		{
			case REPEAT_MINUTE:	return 60 * 1000;
			case REPEAT_HOUR:	return AlarmManager.INTERVAL_HOUR;
			case REPEAT_DAY:	return AlarmManager.INTERVAL_DAY;
			case REPEAT_WEEK:	return 7 * AlarmManager.INTERVAL_DAY;
		}
		return 0;
	}
	
}
