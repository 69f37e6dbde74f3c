/*
 * Holds one notification action: identifier, icon, title and three behaviour flags.
 */
package com.elsarix.extension.pushnotifications.actions;

public class Action
{	
	public String	identifier;
	public String	icon;
	public String	title;
	
	public boolean	shouldCancelOnAction 		= false;
	public boolean	destructive;
	public boolean	willLaunchApplication;
	
}
