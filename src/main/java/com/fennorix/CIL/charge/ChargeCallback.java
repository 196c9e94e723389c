/*
 * Lets a charge report its result, pay type and the caller's object back.
 */
package com.fennorix.CIL.charge;

/**
 * Told the outcome of a charge: result 0 for success, 1 for failure.
 */
public interface ChargeCallback {
	void receiveChargeResult(int result, int payType, Object obj);
}
