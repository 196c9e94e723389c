/*
 * Handles messages from AntiCheatAddin's Handler: message 0 builds a modal prompt on the addin's
 * entry whose only button is wired to ExitDialogListener, which closes the app; other what values
 * do nothing.
 */
package com.fennorix.app.addin.anticheat;

import android.app.AlertDialog;
import android.os.Message;

import com.fennorix.app.entry.R;

final class CheatMessageCallback implements android.os.Handler.Callback {

	final AntiCheatAddin owner;
	
	CheatMessageCallback(AntiCheatAddin antiCheatAddin) {
		owner = antiCheatAddin;
	}

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.entry);
			builder.setTitle(owner.entry.getString(R.string.prompt));
			builder.setMessage(R.string.detectCheatingApp);
			builder.setPositiveButton(R.string.ok, new ExitDialogListener(owner));
			AlertDialog alertdialog = builder.create();
			// With cancel and outside touches turned off, neither back nor a tap elsewhere
			// dismisses the prompt, so the OK button is the only way out.
			alertdialog.setCancelable(false);
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.show();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
}
