/*
 * Robolectric test that an Entry starts under the manifest's TalkingDataApplication, hands itself
 * to the billing addin, and leaves only through OK in the exit dialog that back shows.
 */
package com.fennorix.app.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.fennorix.app.addin.billing.sms.TalkingDataApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	@Test
	public void startsAndLeavesOnlyThroughTheExitDialogsOk() {
		Entry entry = Robolectric.buildActivity(Entry.class).setup().get();
		// Robolectric builds the application class named in the manifest, so this checks that
		// declaration.
		assertTrue(RuntimeEnvironment.getApplication() instanceof TalkingDataApplication);
		assertSame(entry, entry.getBillingAddin().entry);

		pressBackAndClick(entry, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(entry.isFinishing());
		pressBackAndClick(entry, DialogInterface.BUTTON_POSITIVE);
		assertTrue(entry.isFinishing());
	}

	private static void pressBackAndClick(Entry entry, int button) {
		// Back reaches onBackPressed on key up, so both halves of the press are sent.
		entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs posted main-thread work so the dialog is up before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Either button dismisses the dialog; only OK also finishes the Entry.
		assertFalse(dialog.isShowing());
	}
}
