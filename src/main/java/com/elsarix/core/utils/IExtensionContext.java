package com.elsarix.core.utils;

import android.app.Activity;

/**
 * What the extension's controllers need of its context: the AIR activity and a way to send
 * events to the ActionScript side.
 */
public interface IExtensionContext
{
	Activity getActivity();

	void dispatchEvent( String type, String data );
}
