/*
 * Caps its layout width at the smaller of the screen width and a maximum sheet width, minus the
 * horizontal padding on both sides. It writes that width into its layout params on every measure
 * pass, before the normal measurement runs.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmevia.android.lib.tablet.R;

public class SheetView extends LinearLayout {

    public SheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = Math.min(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDimensionPixelSize(R.dimen.sheet_max_width));

        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.composeSheetHorizontalPadding) * 2;

        getLayoutParams().width = width - margin;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
