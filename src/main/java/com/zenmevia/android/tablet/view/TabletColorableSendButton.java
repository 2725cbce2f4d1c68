package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import com.zenmevia.android.theme.view.ColorableSendButton;

// Draws the send button within the canvas bounds minus the view's padding
public class TabletColorableSendButton extends ColorableSendButton {

    public TabletColorableSendButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabletColorableSendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int size;
        int height;
        
        // on ICE_CREAM_SANDWICH_MR1 and lower the view size is used instead of the canvas size
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            size = canvas.getWidth();
            height = canvas.getHeight();
        } else {
            size = getWidth();
            height = getHeight();
        }
        
        drawButtonInBounds(canvas, getPaddingLeft(), getPaddingTop(), size - getPaddingRight(), height - getPaddingBottom());
    }

}
