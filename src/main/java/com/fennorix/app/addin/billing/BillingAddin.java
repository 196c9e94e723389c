/*
 * Base for billing addins: it declares doCharge, offers the exit dialog that Entry shows on back,
 * and gives update and the Activity lifecycle hooks empty bodies. That leaves delayLoad, dispose
 * and doCharge for a subclass to write.
 */
package com.fennorix.app.addin.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fennorix.CIL.charge.ChargeCallback;
import com.fennorix.CIL.observer.Subject;
import com.fennorix.app.addin.Addin;
import com.fennorix.app.entry.Entry;
import com.fennorix.app.entry.R;

/**
 * An addin that charges the player. The lifecycle methods do nothing unless a billing addin needs
 * them.
 */
public abstract class BillingAddin extends Addin {
	/**
	 * Returns nothing, so the outcome reaches the caller only through chargeCallback, along with
	 * payType and obj.
	 */
	public abstract void doCharge(String title, String message, String payCode,
			ChargeCallback chargeCallback, int payType, Object obj, boolean free);

	/**
	 * Asks whether to leave the game: OK finishes the Entry, cancel leaves it running.
	 */
	public void showExitDialog(final Entry entry) {
		new AlertDialog.Builder(entry)
				.setMessage(R.string.exit_question)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						entry.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void display() {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void update(Subject subject, Object obj) {
	}
}
