/*
 * Robolectric tests of the anti-cheat addin through a real Entry. Each test fakes the app's
 * signature and the running processes, starts an Entry, then polls until the addin has written its
 * result. Static flags on the addin decide whether a mismatch ends the game and record a
 * detection, so they are reset before each test. Every started Entry is destroyed afterwards.
 */
package com.fennorix.app.addin.anticheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.fennorix.app.entry.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AntiCheatAddinTest {
	/** The first PackageName of configs/anti_cheating.config.xml. */
	private static final String EXPECTED_SIGNATURE = "3082019a30820103a00302010202045f1e2d3c";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<Entry>> started = new ArrayList<>();

	@Before
	public void setUp() {
		AntiCheatAddin.cheatDetected = false;
		AntiCheatAddin.exitOnMismatch = false;
		// The shadow keeps killed pids in static state, so they would also carry into the next
		// test.
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void stopPolling() {
		for (ActivityController<Entry> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	private void sign(String signature) {
		// Replaces the signatures in the package info Robolectric keeps for this app, which the
		// package manager then returns.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(signature) };
	}

	private void running(String... names) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		for (String name : names) {
			// Pids count up from 1000 in list order, e.g. 1000 then 1001; the package list is left
			// null.
			processes.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + processes.size(), null));
		}
		// "activity" is the value of Context.ACTIVITY_SERVICE.
		shadowOf((ActivityManager) app.getSystemService("activity")).setProcesses(processes);
	}

	/** Starts an Entry whose signature result is preset to the opposite of what is expected. */
	private Entry start(boolean expectValid) {
		ActivityController<Entry> controller = Robolectric.buildActivity(Entry.class);
		started.add(controller);
		Entry entry = controller.get();
		// Presetting the opposite value keeps the wait below from passing before the addin writes.
		// For expectValid true the field starts false, and the wait ends only when it turns true.
		entry.setSignatureValid(!expectValid);
		// setup takes the Entry through create, start and resume, which builds the addins.
		controller.setup();
		waitFor(() -> entry.isSignatureValid() == expectValid);
		return entry;
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls for at most 5000 ms. Each pass checks the deadline, runs due main-thread work,
		// then sleeps 20 ms so other threads get time.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void signatureFromTheConfigIsValid() {
		sign(EXPECTED_SIGNATURE);
		running(app.getPackageName());
		Entry entry = start(true);
		assertFalse(entry.isFinishing());
	}

	@Test
	public void otherSignatureIsInvalidAndEndsTheGameOnlyWhenAsked() {
		sign("0badc0de");
		running(app.getPackageName());
		// With exitOnMismatch false, an invalid signature is only recorded; nothing finishes or is
		// killed.
		Entry kept = start(false);
		assertFalse(kept.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		AntiCheatAddin.exitOnMismatch = true;
		Entry ended = start(false);
		waitFor(ended::isFinishing);
		// ShadowProcess only records the kill, so the test process keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void listedProcessShowsADialogWhoseOkEndsTheGame() {
		sign(EXPECTED_SIGNATURE);
		running(app.getPackageName(), "CN.MC.SQ");
		Entry entry = start(true);
		// The dialog appears only after the addin's check, so the test waits for it rather than
		// looking at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(AntiCheatAddin.cheatDetected);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Not cancelable, so back or an outside touch cannot dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(entry.getString(com.fennorix.app.entry.R.string.prompt), shadowOf(dialog).getTitle());
		assertEquals(entry.getString(com.fennorix.app.entry.R.string.detectCheatingApp),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(entry.getString(com.fennorix.app.entry.R.string.ok),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posts, before checking that the Entry finishes and the kill is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noListedProcessShowsNoDialog() throws InterruptedException {
		sign(EXPECTED_SIGNATURE);
		running(app.getPackageName(), "com.example.notes");
		start(true);
		// An absent dialog cannot be waited for, so the test gives the check a fixed 300 ms and
		// then runs posted main-thread work before looking.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(AntiCheatAddin.cheatDetected);
	}
}
