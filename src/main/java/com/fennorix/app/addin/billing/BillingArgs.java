/*
 * Holds in one mutable object the values doCharge takes, except free.
 */
package com.fennorix.app.addin.billing;

import com.fennorix.CIL.charge.ChargeCallback;

/**
 * The arguments of one charge.
 */
public class BillingArgs {
	public String title;
	public String message;
	public String payCode;
	public int payType;
	public ChargeCallback chargeCallback;
	public Object obj;
}
