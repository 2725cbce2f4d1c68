/*
 * Builds the about dialog for the hosting activity: onCreateDialog returns a Material Dialogs
 * dialog with a title from resources and the about_dialog layout as its body.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.theming.ThemedDialog;

public class AboutDialog extends ThemedDialog {
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.about_dialog_title)
                .customView(R.layout.about_dialog, false)
                .build();
    }
}
