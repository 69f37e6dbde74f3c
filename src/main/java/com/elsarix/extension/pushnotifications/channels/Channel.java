/*
 * Plain data holder for a notification channel's settings; badge, lights and vibration start
 * enabled, importance starts at zero.
 */
package com.elsarix.extension.pushnotifications.channels;

public class Channel
{
	public String	id;
	public String	groupId;
	public String	name;
	public String	description;
	
	public boolean	enableBadge      = true;
	public boolean	enableLights     = true;
	public boolean	enableVibration  = true;
	
	public String	sound;
	
	public int		importance;
	
}
