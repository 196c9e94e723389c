/*
 * Addin base for addins that supply a View through getView and redraw it when refresh is called.
 */
package com.fennorix.app.addin.view;

import android.view.View;

import com.fennorix.app.addin.Addin;

public abstract class ViewAddin extends Addin {
	public abstract View getView();
	
	public abstract void refresh();
}
