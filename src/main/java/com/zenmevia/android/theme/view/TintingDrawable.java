package com.zenmevia.android.theme.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable and tints it with the color of a state list for the current state. It forwards
 * everything else like NonColorableDrawable, so color filters set from outside are dropped and the
 * tint stays.
 */
public class TintingDrawable extends NonColorableDrawable
{
    private Drawable wrapped;
    private ColorStateList tint;

    /**
     * Null until the first tint is applied.
     */
    private Integer currentColor;

    public TintingDrawable(Drawable wrapped, ColorStateList tint)
    {
        super(wrapped);
        this.wrapped = wrapped;
        this.tint = tint;

        updateTint(wrapped.getState());
    }

    /**
     * Returns true when the color changed, so the view redraws.
     */
    private boolean updateTint(int[] state)
    {
        int color = tint.getColorForState(state, tint.getDefaultColor());

        if (currentColor == null || currentColor != color)
        {
            currentColor = color;
            // The filter goes to the wrapped drawable directly; this wrapper ignores filters.
            wrapped.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            return true;
        }

        return false;
    }

    @Override
    public boolean isStateful()
    {
        return true;
    }

    /**
     * The base class forwards the state without calling onStateChange, so the tint is updated
     * here.
     */
    @Override
    public boolean setState(int[] stateSet)
    {
        boolean changed = super.setState(stateSet);
        return updateTint(stateSet) || changed;
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        return updateTint(state);
    }

    /**
     * Keeps the wrapper, so the tint survives a caller that mutates before use.
     */
    @Override
    public Drawable mutate()
    {
        wrapped.mutate();
        return this;
    }
}
