/*
 * Activity that builds the anti-cheat and SMS billing addins and forwards each lifecycle call to
 * them in array order. A back press goes to every addin and then to the billing addin's exit
 * dialog. It also stores the signature check's result for others to set and read.
 */
package com.fennorix.app.entry;

import android.app.Activity;
import android.os.Bundle;

import com.fennorix.app.addin.Addin;
import com.fennorix.app.addin.anticheat.AntiCheatAddin;
import com.fennorix.app.addin.billing.BillingAddin;
import com.fennorix.app.addin.billing.sms.smsSDKAddin;
import com.fennorix.platform.resource.ResourceLoader;

/**
 * The game's activity: creates the addins and passes its lifecycle on to them.
 */
public class Entry extends Activity {
	private BillingAddin billingAddin;
	private Addin[] addins;
	/**
	 * Volatile so a value written on one thread is seen when read on another.
	 */
	private volatile boolean signatureValid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any addin exists, since ResourceLoader.openStream uses the AssetManager
		// stored here.
		ResourceLoader.setAssets(getAssets());
		billingAddin = new smsSDKAddin();
		// Anti-cheat comes first, so it is created, started and disposed before billing.
		addins = new Addin[] { new AntiCheatAddin(), billingAddin };
		for (Addin addin : addins) {
			addin.onCreate(this);
		}
		// Runs after every onCreate, so each addin already holds the Entry when any delayLoad
		// starts.
		for (Addin addin : addins) {
			addin.delayLoad();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Addin addin : addins) {
			addin.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Addin addin : addins) {
			addin.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Addin addin : addins) {
			addin.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Addin addin : addins) {
			addin.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		for (Addin addin : addins) {
			addin.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		for (Addin addin : addins) {
			addin.onBackPressed();
		}
		// super.onBackPressed is never called, so back alone never finishes the activity; OK in
		// the dialog does.
		billingAddin.showExitDialog(this);
	}

	public BillingAddin getBillingAddin() {
		return billingAddin;
	}

	public void setSignatureValid(boolean valid) {
		signatureValid = valid;
	}

	public boolean isSignatureValid() {
		return signatureValid;
	}

	/**
	 * Runs the runnable on the main thread.
	 */
	public void postRunnable(Runnable runnable) {
		// Runs at once when already on the main thread, otherwise queues the runnable to it.
		runOnUiThread(runnable);
	}
}
