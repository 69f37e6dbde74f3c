/*
 * Data holder for a channel group's id and name, both starting as empty strings.
 */
package com.elsarix.extension.pushnotifications.channels;

public class ChannelGroup
{
	public String	id	 = "";
	public String	name = "";
	
}
