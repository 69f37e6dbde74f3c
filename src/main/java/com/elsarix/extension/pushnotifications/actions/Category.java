/*
 * Groups notification actions under an identifier; both start empty, not null.
 */
package com.elsarix.extension.pushnotifications.actions;

import java.util.ArrayList;

public class Category
{	
	public String 			identifier 	= "";
	public ArrayList<Action> actions	= new ArrayList<Action>();
	
}
