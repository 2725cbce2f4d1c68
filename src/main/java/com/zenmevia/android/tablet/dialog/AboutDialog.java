package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.os.Bundle;

import c.a.a.c_2;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemedDialog;

/**
 * The dialog is rebuilt on every creation; nothing is restored from savedInstanceState.
 */
public class AboutDialog extends ThemedDialog {
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new c_2.d_2(getActivity())
                .t(R.string.about_dialog_title)
                .h(R.layout.about_dialog, false)
                .c();
    }
}
