/*
 * Dialog base class that adds a shortcut for showing itself through an activity's fragment manager
 * under the tag "DIALOG".
 */
package com.zenmevia.android.tablet.theming;

import android.app.Activity;
import android.app.DialogFragment;

public abstract class ThemedDialog extends DialogFragment {
	
	public void show(Activity activity) {
		show(activity.getFragmentManager(), "DIALOG");
	}

}
