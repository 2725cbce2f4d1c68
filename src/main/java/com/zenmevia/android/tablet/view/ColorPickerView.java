package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.zenmevia.android.lib.tablet.R;

/**
 * Root of layout color_picker: a colour wheel (id picker) with a saturation/value bar (id svbar)
 * attached to it.
 */
public class ColorPickerView extends LinearLayout {

    private ColorPicker picker;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        picker = (ColorPicker) findViewById(R.id.picker);
        SVBar svBar = (SVBar) findViewById(R.id.svbar);
        picker.addSVBar(svBar);
    }

    /**
     * Presets the picker. The colour also stays shown as the old colour in the wheel's centre.
     */
    public void setColor(int color) {
        picker.setColor(color);
        picker.setOldCenterColor(color);
    }

    public int getColor() {
        return picker.getColor();
    }
}
