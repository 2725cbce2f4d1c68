/*
 * Turns a bitmap, or any drawable first rendered into one, into a circular avatar. The constructor
 * gives the paint a bitmap shader, onBoundsChange sizes the oval and positions the shader to the
 * new bounds, and draw fills the oval with that shader. Nothing appears until bounds are set. A
 * null bitmap gives a drawable that draws nothing and has no intrinsic size.
 */
package com.zenmevia.android.theme.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle that fills the bounds. The bitmap is scaled so its shorter
 * side fits and is centered, so a non-square picture is cropped rather than squeezed.
 */
public class RoundedAvatarDrawable extends Drawable
{
    /**
     * Size used to render a drawable that has no intrinsic size, e.g. a color.
     */
    private static final int DEFAULT_SIZE = 96;

    private final Bitmap bitmap;
    private final Paint paint;
    private final RectF oval = new RectF();

    public RoundedAvatarDrawable(Bitmap bitmap)
    {
        this.bitmap = bitmap;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (bitmap != null)
        {
            // Pixels past the bitmap's edges repeat its edge pixels, but the scaling in
            // onBoundsChange makes the bitmap cover the bounds, so they do not show inside the
            // oval.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /**
     * A BitmapDrawable gives its bitmap; any other drawable is first rendered into one.
     */
    public RoundedAvatarDrawable(Drawable drawable)
    {
        this(toBitmap(drawable));
    }

    private static Bitmap toBitmap(Drawable drawable)
    {
        if (drawable == null)
        {
            return null;
        }

        // A BitmapDrawable whose bitmap is null falls through and is rendered like any other
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // A drawable without an intrinsic size, such as a color, reports -1 here and is rendered
        // at 96 by 96 pixels.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable that was passed in.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        oval.set(bounds);

        if (bitmap != null)
        {
            // For 100 by 100 bounds and a 200 by 100 bitmap the scale is max(0.5, 1.0) = 1.0, and
            // the x offset is (100 - 200) / 2 = -50, so the middle 100 columns fill the circle.
            float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                    bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
            // The shader exists because the constructor sets it whenever the bitmap is not null.
            paint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (bitmap != null)
        {
            canvas.drawOval(oval, paint);
        }
    }

    @Override
    public int getIntrinsicWidth()
    {
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha)
    {
        // An unchanged alpha causes no redraw.
        if (paint.getAlpha() != alpha)
        {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // The corners outside the circle are transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
