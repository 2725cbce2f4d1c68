/*
 * A Button that paints its own send icon and optional info text in place of the inherited drawing;
 * onDraw hands the whole canvas to drawButtonInBounds, which chooses the bitmap and text paint.
 * setColor installs a LightingColorFilter on both the icon paint and the text paint and stores the
 * info text. Until a color is set, or while the button is focused, pressed, selected or disabled,
 * the unfiltered icon and NONE_COLOR text are drawn instead. setScheduled swaps either icon for
 * the schedule icon.
 */
package com.zenmevia.android.theme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenmevia.android.theme.LibApp;
import com.zenmevia.android.theme.R;

public class ColorableSendButton extends Button {

    /**
     * Resolved once when the class is initialized, through LibApp's context, so that context must
     * exist before this class is first used.
     */
    public static final int NONE_COLOR = LibApp.getContext().getResources().getColor(R.color.send_button_none_color);
    public static final int FRIENDS_COLOR = LibApp.getContext().getResources().getColor(R.color.friends_color);
    public static final int MYSMS_COLOR = LibApp.getContext().getResources().getColor(R.color.send_button_mysms_color);
    public static final int SIM_COLOR = LibApp.getContext().getResources().getColor(R.color.send_button_sim_color);
    public static final int SIM2_COLOR = LibApp.getContext().getResources()
        .getColor(R.color.send_button_sim2_color);
    public static final int SIM_MMS_COLOR = LibApp.getContext().getResources()
        .getColor(R.color.send_button_sim_mms_color);
    
    private String info = null;
    private boolean isScheduled = false;

    private Bitmap defaultSendBitmap;
    private Bitmap whiteSendBitmap;
    private Bitmap scheduledSendBitmap;
    private Paint paint;
    private Paint defaultTextPaint;
    private Paint colorTextPaint;
    /**
     * Gap in pixels between the bottom edge and the baseline of the info text.
     */
    private final int infoTextSpacingPixels;

    public ColorableSendButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ColorableSendButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        defaultSendBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.send);
        whiteSendBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.send_white);
        scheduledSendBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.send_schedule);
        paint = new Paint();
        defaultTextPaint = new Paint();
        defaultTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.send_button_info_text));
        defaultTextPaint.setColor(NONE_COLOR);
        defaultTextPaint.setAntiAlias(true);
        colorTextPaint = new Paint();
        colorTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.send_button_info_text));
        colorTextPaint.setAntiAlias(true);

        infoTextSpacingPixels = context.getResources().getDimensionPixelSize(R.dimen.send_button_info_text_spacing);
    }
    
    protected void drawButtonInBounds(Canvas canvas, int left, int top, int right, int bottom)
    {
        // The plain branch is taken until setColor has installed a filter, and also whenever the
        // button is focused, pressed, selected or disabled.
        if ( paint.getColorFilter() == null || isFocused() || isPressed() || isSelected()
            || !isEnabled())
        {
            canvas.drawBitmap(isScheduled ? scheduledSendBitmap : defaultSendBitmap, left, top, null);

            if ( info != null )
            {
                // Text is right-aligned with its baseline lifted off the bottom: for right 120,
                // text width 30, bottom 96 and spacing 8, it starts at x 90, y 88.
                canvas.drawText(info, right - defaultTextPaint.measureText(info),
                    bottom - infoTextSpacingPixels, defaultTextPaint);
            }
        }
        else
        {
            // LightingColorFilter(0, color) zeroes each source channel and adds color, so the
            // white icon becomes a solid shape in that color with its own alpha kept. The
            // scheduled icon gets the same filter.
            canvas.drawBitmap(isScheduled ? scheduledSendBitmap : whiteSendBitmap, left, top, paint);

            if ( info != null )
            {
                canvas.drawText(info, right - colorTextPaint.measureText(info),
                    bottom - infoTextSpacingPixels, colorTextPaint);
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // super.onDraw is not called, so the Button's own text is never painted; only the icon and
        // info text are.
        drawButtonInBounds(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
    }
    
    public void setColor(int color)
    {
        // Passing null clears any info text shown before.
        this.setColor(color, null);
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // A redraw is needed because the enabled state chooses the drawing branch.
        invalidate();
    }

    public void setScheduled(boolean isScheduled)
    {
        this.isScheduled = isScheduled;
        requestLayout();
        invalidate();
    }

    public void setColor(int color, String info)
    {
        paint.setColorFilter(new LightingColorFilter(0, color));
        colorTextPaint.setColorFilter(new LightingColorFilter(0, color));
        this.info = info;        
        invalidate();
    }
}
