/*
 * Stand-in for the payment service's SDK, which is not rebuilt here. A payment answers unpaid after
 * the time a payment screen would take; only a test's own call to setPaid makes it answer paid.
 */
package com.ninegame.payment.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class SDKCore {
	/** How long the payment screen is shown before the answer comes, on the main thread. */
	public static final long PAY_SCREEN_MILLIS = 1000;

	private static boolean initialized;
	private static boolean paid;
	private static Intent lastPayIntent;

	public static void initSDK(Context context, Intent infoIntent, SDKCallbackListener listener) {
		initialized = true;
	}

	public static void pay(Context context, Intent infoIntent, final SDKCallbackListener listener) {
		lastPayIntent = infoIntent;
		final boolean answerPaid = initialized && paid;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (answerPaid) {
					listener.onSuccessful(0, new Response(Response.TYPE_PAID));
				} else {
					listener.onErrorResponse(new SDKError("unpaid"));
				}
			}
		}, PAY_SCREEN_MILLIS);
	}

	public static void exitSDK(Context context) {
		initialized = false;
	}

	/** For tests only: whether the next payments answer paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** For tests: the request of the last payment. */
	public static Intent getLastPayIntent() {
		return lastPayIntent;
	}

	/** For tests: between initSDK and exitSDK. */
	public static boolean isInitialized() {
		return initialized;
	}
}
