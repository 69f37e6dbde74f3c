// Stand-in for Firebase's FirebaseOptions (firebase-common): the ids an app configures Firebase with.
package com.google.firebase;

public final class FirebaseOptions
{
	private final String _applicationId;
	private final String _gcmSenderId;

	private FirebaseOptions( String applicationId, String gcmSenderId )
	{
		_applicationId = applicationId;
		_gcmSenderId = gcmSenderId;
	}

	public String getApplicationId()
	{
		return _applicationId;
	}

	public String getGcmSenderId()
	{
		return _gcmSenderId;
	}


	public static final class Builder
	{
		private String _applicationId;
		private String _gcmSenderId;

		public Builder setApplicationId( String applicationId )
		{
			_applicationId = applicationId;
			return this;
		}

		public Builder setGcmSenderId( String gcmSenderId )
		{
			_gcmSenderId = gcmSenderId;
			return this;
		}

		/**
		 * An app id is required, as Firebase requires it.
		 */
		public FirebaseOptions build()
		{
			if (_applicationId == null || _applicationId.length() == 0)
			{
				throw new IllegalStateException( "ApplicationId must be set." );
			}
			return new FirebaseOptions( _applicationId, _gcmSenderId );
		}
	}
}
