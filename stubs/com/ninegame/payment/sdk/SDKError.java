/*
 * Stand-in for the payment service's SDK, which is not rebuilt here: a failed answer.
 */
package com.ninegame.payment.sdk;

public class SDKError {
	private final String message;

	public SDKError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "SDKError: " + message;
	}
}
