/*
 * Stand-in for the payment service's SDK, which is not rebuilt here: a successful answer.
 */
package com.ninegame.payment.sdk;

public class Response {
	/** The type of the answer to a payment that went through. */
	public static final int TYPE_PAID = 101;

	private final int type;
	private String message;

	public Response(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
