/*
 * Robolectric tests of the SMS billing addin against the payment SDK stub. The stub posts its
 * answer to the main thread PAY_SCREEN_MILLIS after pay, and answers paid only after
 * setPaid(true). The callback records each result as "result/payType/same obj", so order and
 * contents compare as strings. SDKCore's paid flag is reset after each test.
 */
package com.fennorix.app.addin.billing.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennorix.CIL.charge.ChargeCallback;
import com.fennorix.app.entry.Entry;
import com.ninegame.payment.sdk.SDKCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class smsSDKAddinTest {
	/**
	 * Token passed as obj; identity with it shows the addin hands back the very object it was
	 * given.
	 */
	private final Object order = new Object();
	private final List<String> results = new ArrayList<>();
	private final ChargeCallback callback = new ChargeCallback() {
		@Override
		public void receiveChargeResult(int result, int payType, Object obj) {
			// Fails the test if a result arrives off the main thread.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			results.add(result + "/" + payType + "/" + (obj == order));
		}
	};
	private ActivityController<Entry> controller;
	private Entry entry;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(Entry.class).setup();
		entry = controller.get();
	}

	@After
	public void stop() {
		SDKCore.setPaid(false);
		// Lets @After skip an Entry that the test has already destroyed.
		if (!entry.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Charges the pay code, and waits past the payment screen for the answer. */
	private void charge(String payCode) {
		entry.getBillingAddin().doCharge("Coins", "Buy coins?", payCode, callback, 7, order, false);
		// Advances the main looper's clock by exactly the stub's delay, so the delayed answer runs
		// inside this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SDKCore.PAY_SCREEN_MILLIS));
	}

	private static String productId() {
		return SDKCore.getLastPayIntent().getStringExtra("product_id");
	}

	@Test
	public void chargeFailsUnpaidAndSucceedsPaid() {
		charge("001");
		assertEquals("coins_100", productId());
		// Unpaid gives result 1 with payType 7 and the same obj, i.e. "1/7/true".
		assertEquals(List.of("1/7/true"), results);
		assertEquals("Purchase Fail!", ShadowToast.getTextOfLatestToast());

		SDKCore.setPaid(true);
		charge("002");
		assertEquals("coins_500", productId());
		assertEquals(List.of("1/7/true", "0/7/true"), results);
		assertEquals("Purchase Success!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumingWhilePendingFailsOnceAndDestroyingExitsTheSdk() {
		assertTrue(SDKCore.isInitialized());
		entry.getBillingAddin().doCharge("Coins", "Buy coins?", "003", callback, 7, order, false);
		// Runs only work that is already due; the SDK answer is still PAY_SCREEN_MILLIS away, so
		// nothing is reported yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());

		// Resuming while a charge is pending reports failure at once.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("1/7/true"), results);
		// The payment screen's own answer comes after the result and is ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SDKCore.PAY_SCREEN_MILLIS));
		assertEquals(List.of("1/7/true"), results);

		controller.pause().stop().destroy();
		// Destroying the Entry ended the SDK that setup had initialised.
		assertFalse(SDKCore.isInitialized());
	}

	@Test
	public void productIdsAreReadAsUtf8AndAnUnknownPayCodeKeepsThePreviousOne() {
		charge("004");
		assertEquals("金币大礼包", productId());

		// "999" maps to no product, yet the callback still runs, so two results are counted.
		charge("999");
		assertEquals("金币大礼包", productId());
		assertEquals(2, results.size());
	}
}
