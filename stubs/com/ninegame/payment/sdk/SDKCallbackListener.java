/*
 * Stand-in for the payment service's SDK, which is not rebuilt here: how a request's answer comes
 * back.
 */
package com.ninegame.payment.sdk;

public interface SDKCallbackListener {
	void onErrorResponse(SDKError error);

	void onSuccessful(int code, Response response);
}
