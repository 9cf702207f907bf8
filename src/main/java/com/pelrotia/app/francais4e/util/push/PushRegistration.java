/*
 * Registers a device token with Amazon SNS as a platform endpoint and subscribes endpoints to
 * topics, both through one SNS client kept in a static field and created on first use.
 * registerEndpoint loads app settings, then builds the endpoint request with the application name
 * as custom user data. It returns null when SNS rejects the request. subscribeEndpoint reuses the
 * same client with the application protocol.
 */
package com.pelrotia.app.francais4e.util.push;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.aws.AwsClientHolder;

public class PushRegistration {

	private static String logTag;

	private static AmazonSNSClient snsClient = null;

	/**
	 * Built on the first call and reused afterwards by both registration methods.
	 */
	static public AmazonSNSClient getSnsClient() {
		if (snsClient == null) {
			snsClient = new AwsClientHolder().getSnsClient();
		}

		return snsClient;
	}

	public static CreatePlatformEndpointResult registerEndpoint(Context context,
			String rid) {

		CreatePlatformEndpointResult endPointResult = null;

		AppSettings.loadSettings(context);

		CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
		String name = context.getResources().getString(R.string.application_name);
		platformEndpointRequest.setCustomUserData(name);
		String applicationArn = "arn:aws:sns:us-east-1:000000000000:app/GCM/YOUR_APPLICATION_NAME";
		platformEndpointRequest.setPlatformApplicationArn(applicationArn);
		platformEndpointRequest.setToken(rid);

		// Only AmazonServiceException is caught, so any other failure of the call reaches the
		// caller.
		try {
			endPointResult = getSnsClient().createPlatformEndpoint(platformEndpointRequest);
		} catch (AmazonServiceException e) {
			Logger.warning(logTag, "Could not create platform endpoint." + e.getStackTrace());
		}

		return endPointResult;
	}

	public static void subscribeEndpoint(String arn, String endPointArn) {

		// Arguments are the topic ARN, the protocol and the endpoint ARN, such as the one in the
		// result of registerEndpoint.
		SubscribeRequest subscribeRequest = new SubscribeRequest(arn,
				"application", endPointArn);

		getSnsClient().subscribe(subscribeRequest);

	}

}
