/*
 * Wraps another drawable and forwards nearly every call to it, but ignores every color filter and
 * tint setter, so the wrapped image keeps its own colors when a view or theme tries to recolor it.
 * Drawing, sizes, padding, state and bounds all come from or go to the composite, and the wrapper
 * adds no state of its own beyond the reference. The protected level, state and bounds hooks
 * cannot be called on another object directly, so they are reached through reflection, and any
 * failure there is logged.
 */
package com.zenmevia.android.theme.view;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NonColorableDrawable extends Drawable
{
    /**
     * The wrapped drawable. It is stored unchecked, so a null composite makes the first forwarded
     * call throw NullPointerException.
     */
    private Drawable composite;

    public NonColorableDrawable(Drawable composite)
    {
        this.composite = composite;
    }

    /**
     * TargetApi only silences the lint check. applyTheme and the other annotated methods exist on
     * the platform only from the named API level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void applyTheme(Resources.Theme t)
    {
        composite.applyTheme(t);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean canApplyTheme()
    {
        return composite.canApplyTheme();
    }

    @Override
    public void clearColorFilter()
    {
        composite.clearColorFilter();
    }

    @Override
    public void draw(Canvas canvas)
    {
        composite.draw(canvas);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int getAlpha()
    {
        return composite.getAlpha();
    }

    @Override
    public Callback getCallback()
    {
        // Returns the composite's callback, not the one a view set on this wrapper. invalidateSelf
        // and the schedule methods below also go through the composite, so they reach whatever
        // callback the composite holds.
        return composite.getCallback();
    }

    @Override
    public int getChangingConfigurations()
    {
        return composite.getChangingConfigurations();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public ColorFilter getColorFilter()
    {
        return composite.getColorFilter();
    }

    @Override
    public ConstantState getConstantState()
    {
        // Returns the composite's state, so newDrawable on it yields an unwrapped drawable that
        // accepts tints again.
        return composite.getConstantState();
    }

    @Override
    public Drawable getCurrent()
    {
        return composite.getCurrent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Rect getDirtyBounds()
    {
        return composite.getDirtyBounds();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return composite.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth()
    {
        return composite.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight()
    {
        return composite.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth()
    {
        return composite.getMinimumWidth();
    }

    @Override
    public int getOpacity()
    {
        // Always 0, which is PixelFormat.UNKNOWN, whatever the composite reports.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(Outline outline)
    {
        composite.getOutline(outline);
    }

    @Override
    public boolean getPadding(Rect padding)
    {
        return composite.getPadding(padding);
    }

    @Override
    public int[] getState()
    {
        return composite.getState();
    }

    @Override
    public Region getTransparentRegion()
    {
        return composite.getTransparentRegion();
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException
    {
        composite.inflate(r, parser, attrs);
    }

    @Override
    public void invalidateSelf()
    {
        composite.invalidateSelf();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isAutoMirrored()
    {
        return composite.isAutoMirrored();
    }

    @Override
    public boolean isStateful()
    {
        return composite.isStateful();
    }

    @Override
    public void jumpToCurrentState()
    {
        composite.jumpToCurrentState();
    }

    @Override
    public Drawable mutate()
    {
        // Returns the composite's result, not this wrapper, so color filters set on the returned
        // drawable are applied.
        return composite.mutate();
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        try
        {
            // getMethod finds public methods only. If the composite's class has no public
            // onBoundsChange, the lookup throws and the failure is only logged.
            Method method = composite.getClass().getMethod("onBoundsChange", Rect.class);
            method.setAccessible(true);
            method.invoke(composite, bounds);
        }
        catch(Exception e)
        {
            Log.e("mysms:Themes", "NonColorableDrawable.onBoundsChange parent call failed", e);
        }
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        try
        {
            // The protected base method is looked up on Drawable itself and invoked on the
            // composite, which dispatches to the composite's own override. On failure, false
            // reports no visible change.
            Method method = Drawable.class.getDeclaredMethod("onLevelChange", int.class);
            method.setAccessible(true);
            return (Boolean)method.invoke(composite, level);
        }
        catch(Exception e)
        {
            Log.e("mysms:Themes", "NonColorableDrawable.onLevelChange parent call failed", e);
            return false;
        }
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        try
        {
            // As in onBoundsChange, only a public onStateChange on the composite's class is found.
            // The state array is wrapped so it arrives as the one argument, and false is returned
            // on failure.
            Method method = composite.getClass().getMethod("onStateChange", int[].class);
            method.setAccessible(true);
            return (Boolean)method.invoke(composite, new Object[] {state});
        }
        catch(Exception e)
        {
            Log.e("mysms:Themes", "NonColorableDrawable.onStateChange parent call failed", e);
            return false;
        }
    }

    @Override
    public void scheduleSelf(Runnable what, long when)
    {
        composite.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        composite.setAlpha(alpha);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setAutoMirrored(boolean mirrored)
    {
        composite.setAutoMirrored(mirrored);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        // super is not called, so this wrapper's own bounds stay unset and its onBoundsChange is
        // not run. The composite's setBounds runs the composite's own hook.
        composite.setBounds(left, top, right, bottom);
    }

    @Override
    public void setChangingConfigurations(int configs)
    {
        composite.setChangingConfigurations(configs);
    }

    /**
     * Ignored, like the other color filter setter and the three tint setters, so tinting through
     * this wrapper never reaches the composite. clearColorFilter and getColorFilter above still do
     * reach it.
     */
    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode)
    {
        // Do nothing.
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        // Do nothing.
    }

    @Override
    public void setDither(boolean dither)
    {
        composite.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter)
    {
        composite.setFilterBitmap(filter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspot(float x, float y)
    {
        composite.setHotspot(x, y);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom)
    {
        composite.setHotspotBounds(left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet)
    {
        return composite.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor)
    {
        // Do nothing
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintList(ColorStateList tint)
    {
       // Do nothing
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintMode(PorterDuff.Mode tintMode)
    {
        // Do nothing
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart)
    {
        return composite.setVisible(visible, restart);
    }

    @Override
    public void unscheduleSelf(Runnable what)
    {
        composite.unscheduleSelf(what);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void inflate(Resources r, XmlPullParser parser,
            AttributeSet attrs, Resources.Theme t) throws XmlPullParserException,
            IOException
    {
        composite.inflate(r, parser, attrs, t);
    }

    @Override
    public void setBounds(Rect bounds)
    {
        composite.setBounds(bounds);
    }
}
