/*
 * Names the tag-retrieval events and serialises a tag map as the GET_TAGS_COMPLETE value, nested
 * under a "tags" key.
 */
package com.elsarix.extension.pushnotifications.events;

import com.elsarix.extension.pushnotifications.utils.Errors;

import java.util.HashMap;

import org.json.JSONObject;

public class TagEvent
{
	public static final String	GET_TAGS_COMPLETE	= "tag:getTags:complete";		//:VALUE: <String> { tags: { "key": "value", ... } }
	public static final String	GET_TAGS_ERROR		= "tag:getTags:error";
	
	
	public static String formatTagsForEvent( HashMap<String,String> tags )
	{
		try
		{
			JSONObject event = new JSONObject();
			event.put("tags", new JSONObject(tags) );
			return event.toString();
		}
		catch (Exception e)
		{
			// On failure the exception goes to Errors.handleException and the caller gets "{}"
			// instead.
			Errors.handleException(e);
		}
		return "{}";
	}
}
