/*
 * Base of the game's addins. Entry first calls onCreate, which stores the Entry in the public
 * field, then calls delayLoad, and later calls the other lifecycle methods.
 */
package com.fennorix.app.addin;

import com.fennorix.CIL.observer.Subject;
import com.fennorix.app.entry.Entry;

/**
 * A part of the game that the Entry creates and drives through its lifecycle.
 */
public abstract class Addin {
	/**
	 * Null until onCreate stores the Entry.
	 */
	public Entry entry;

	public void onCreate(Entry entry) {
		this.entry = entry;
	}

	public abstract void delayLoad();

	public abstract void display();

	public abstract void dispose();

	public abstract void onBackPressed();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void update(Subject subject, Object obj);
}
