/*
 * A Button whose constructor replaces the text colors and background with the primary_text_inverse
 * color state list and the material_button drawable, overriding what the layout attributes set for
 * them.
 */
package com.zenmevia.android.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenmevia.android.theme.R;

public class MaterialButton extends Button
{
    public MaterialButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    @SuppressWarnings("deprecation")
    private void init()
    {
        setTextColor(getContext().getResources().getColorStateList(R.color.primary_text_inverse));
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.material_button));
    }
}
