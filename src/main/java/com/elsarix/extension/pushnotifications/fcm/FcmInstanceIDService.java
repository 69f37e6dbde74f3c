package com.elsarix.extension.pushnotifications.fcm;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pushnotifications.events.RegistrationEvent;
import com.elsarix.extension.pushnotifications.notifications.state.PersistentState;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Hears FCM token refreshes. The token is stored, and the first refresh after register() is
 * dispatched as register:success, later ones as registration:changed.
 */
public class FcmInstanceIDService extends FirebaseInstanceIdService
{
	public static final String TAG = FcmInstanceIDService.class.getSimpleName();


	/**
	 * Set by the FcmController constructor, so events go to the last context constructed.
	 */
	public static IExtensionContext extensionContext = null;


	@Override
	public void onTokenRefresh()
	{
		String token = FirebaseInstanceId.getInstance().getToken();
		Logger.d( TAG, "onTokenRefresh(): token: %s", token );

		PersistentState.getState( this ).putString( "__dtpn_ps_token", token );

		if (extensionContext != null)
		{
			if (!FcmController.hasDispatchedRegisterSuccess)
			{
				FcmController.hasDispatchedRegisterSuccess = true;
				extensionContext.dispatchEvent( RegistrationEvent.REGISTER_SUCCESS, RegistrationEvent.formatTokenForEvent( token ) );
			}
			else
			{
				extensionContext.dispatchEvent( RegistrationEvent.CHANGED, RegistrationEvent.formatTokenForEvent( token ) );
			}
		}
	}

}
