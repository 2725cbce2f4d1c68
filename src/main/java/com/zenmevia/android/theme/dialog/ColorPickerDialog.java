/*
 * Dialog fragment that shows a color wheel with saturation and value bars inside a Material
 * dialog, starting from a given color, and reports the chosen color on OK. Callers use
 * show(activity, listener, color). That method stores the listener in a field and passes the
 * initial color through the fragment arguments. onCreateDialog reads the color back, falling back
 * to white when the argument is absent.
 */
package com.zenmevia.android.theme.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.zenmevia.android.theme.R;

public class ColorPickerDialog extends DialogFragment
{
    /**
     * Held only in a field, not in the arguments. If the system re-creates the fragment, this
     * stays null, and OK then just dismisses without a callback.
     */
    private ColorPicker.OnColorChangedListener colorChangeListener;
    private static final String INITIAL_COLOR = "initialColor";

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.color_picker_dialog, null);
        final int initialColor = getArguments().getInt(INITIAL_COLOR, Color.WHITE);
        final SaturationBar saturationBar = (SaturationBar)v.findViewById(R.id.saturationbar);
        final ValueBar valueBar = (ValueBar)v.findViewById(R.id.valuebar);
        final ColorPicker colorPicker = (ColorPicker)v.findViewById(R.id.color_picker);

        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);
        colorPicker.setColor(initialColor);
        // Setting the old center color to the same value keeps the starting color visible for
        // comparison while the user picks.
        colorPicker.setOldCenterColor(initialColor);

        return new MaterialDialog.Builder(getActivity())
                .autoDismiss(false)
                .title(R.string.dialog_color_picker_title)
                .customView(v, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if (colorChangeListener != null)
                            colorChangeListener.onColorChanged(colorPicker.getColor());

                        ColorPickerDialog.this.dismiss();
                    }

                    @Override
                    public void onNegative(final MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * Arguments must be set before show, since onCreateDialog reads them when the fragment builds
     * its dialog.
     */
    public void show(final Activity activity, final ColorPicker.OnColorChangedListener colorChangeListener, final int initialColor)
    {
        this.colorChangeListener = colorChangeListener;

        final Bundle bundle = new Bundle();
        bundle.putInt(INITIAL_COLOR, initialColor);
        setArguments(bundle);

        show(activity.getFragmentManager(), "COLOR_PICKER");
    }
}
