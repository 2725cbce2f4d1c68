/*
 * Draws an image resource as a square inline glyph sized to the surrounding text. getSize fixes
 * the side length from the paint's text size on its first call. getDrawable loads the drawable
 * with those bounds and caches it, and draw centres it vertically in the line.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends ImageSpan {
  private WeakReference<Drawable> drawableRef;
  private int size = 0;

  public EmojiSpan(Context context, int drawableResId) {
    super(context, drawableResId, DynamicDrawableSpan.ALIGN_BASELINE);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    Drawable drawable = getDrawable();
    canvas.save();

    // With y 40, top 0, bottom 50 and size 30, transY is 40 - 30 + 10 = 20.
    int transY = y - size + (bottom - top - size) / 2;
    canvas.translate(x, transY);
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public Drawable getDrawable() {
    Drawable drawable = null;

    if (drawableRef != null) {
      drawable = drawableRef.get();
    }

    if (drawable == null) {
      drawable = super.getDrawable();
      drawable.setBounds(0, 0, size, size);
      // The weak reference lets the drawable be garbage collected; it is then reloaded with the
      // same bounds on the next call.
      drawableRef = new WeakReference<Drawable>(drawable);
    }

    return drawable;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
    if (size == 0) {
      size = (int)paint.getTextSize();
    }

    // Copying the paint's own metrics keeps the span from changing the line height.
    if (fm != null) {
      FontMetricsInt pfm = paint.getFontMetricsInt();

      fm.top = pfm.top;
      fm.ascent = pfm.ascent;
      fm.descent = pfm.descent;
      fm.bottom = pfm.bottom;
      fm.leading = pfm.leading;
    }

    return size;
  }
}
