/*
 * Click listener for the cheat prompt: it dismisses the dialog, finishes the owner's entry
 * activity and then kills the current process, so pressing the button always exits the app.
 */
package com.fennorix.app.addin.anticheat;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

	final AntiCheatAddin owner;
	
	ExitDialogListener(AntiCheatAddin antiCheatAddin) {
		owner = antiCheatAddin;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		owner.entry.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
