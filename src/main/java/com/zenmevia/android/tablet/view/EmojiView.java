/*
 * Draws a grid of emoji bitmaps from an array of image resource ids and turns taps on the grid
 * into selected text. setEmojiResIds requests a new layout, and onMeasure sizes the view to the
 * full width and enough rows of emojiHeight. onDraw decodes each bitmap, scales it if a size is
 * set, caches it and centres it in its cell. onTouchEvent keeps the latest touch so performClick
 * can map its screen position to a cell. handleClick turns that cell into text and reports it to
 * the listener; for non-smiley emojis it also moves the text to the front of the recently used
 * list.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.Preferences;

import java.util.regex.Pattern;

public class EmojiView extends View {

  protected interface OnEmojiSelectedListener {

    void onEmojiSelected(String text, boolean smiley);
  }

  /**
   * Shared by all instances and keyed by resource id; once stored, a bitmap keeps the size it was
   * first scaled to.
   */
  private static final SparseArray<Bitmap> cache = new SparseArray<Bitmap>();

  private int emojisPerRow = 11;

  private int emojiHeight = 60;

  /**
   * Target edge length in pixels for scaled bitmaps; at 0 or below, bitmaps are drawn at their
   * decoded size.
   */
  private int emojiSize = -1;

  private MotionEvent lastEvent = null;

  private int[] emojiResIds = null;

  private OnEmojiSelectedListener onEmojiSelectedListener = null;

  public EmojiView(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  /**
   * Example with width 1100, 11 per row and height 60: a tap at (250, 130) gives row 2, column 2
   * and index 24.
   */
  private void handleClick(int x, int y) {

    int row = y / emojiHeight;
    int column = (emojisPerRow * x) / getMeasuredWidth();
    int index = row * emojisPerRow + column;

    // A tap on an empty cell after the last emoji indexes past the array, and the catch below
    // makes that tap do nothing.
    try {
      int emojiResId = emojiResIds[index];
      // Compares references, so this is true only when the exact smiley array from EmojiParser was
      // set, and only then is smiley text looked up.
      boolean smiley = (emojiResIds == EmojiParser.smileys);

      String text = null;
      if (smiley) {
        text = EmojiParser.getSmileyText(getContext(), emojiResId);
      }
      else {
        text = EmojiParser.getEmojiText(getContext(), emojiResId);
      }

      if (text != null) {
        handleEmojiSelected(text, smiley);
      }
    }
    catch (Exception e) {
      // ignore
    }
  }

  private void handleEmojiSelected(String text, boolean smiley) {

    if (onEmojiSelectedListener != null) {
      onEmojiSelectedListener.onEmojiSelected(text, smiley);
    }

    if (!smiley) {
      // save recently used emoji
      Preferences preferences = App.getPreferences();
      String recentlyUsedEmojis = preferences.getRecentlyUsedEmojis();
      // Moves the emoji to the front and removes its first earlier occurrence. Example: "b a" plus
      // a gives "a b". The text is matched literally as a whole entry.
      String others = (" " + recentlyUsedEmojis + " ").replaceFirst(" " + Pattern.quote(text) + " ", " ").trim();
      recentlyUsedEmojis = (text + " " + others).trim();
      preferences.setRecentlyUsedEmojis(recentlyUsedEmojis);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {

    if (emojiResIds == null) {
      return;
    }

    Paint paint = new Paint();

    // Cells are filled row by row in array order, which matches the index formula in handleClick.
    int emojiWidth = getMeasuredWidth() / emojisPerRow;
    int x = 0;
    int y = 0;

    Bitmap bitmap = null;
    for (int emojiResId : emojiResIds) {

      bitmap = cache.get(emojiResId);
      if (bitmap == null) {

        bitmap = BitmapFactory.decodeResource(getResources(), emojiResId);
        if (bitmap != null) {

          if (emojiSize > 0) {
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, emojiSize, emojiSize, true);
            if (!bitmap.equals(bitmapScaled)) {
              // recycle original bitmap
              bitmap.recycle();
            }
            bitmap = bitmapScaled;
          }

          cache.put(emojiResId, bitmap);
        }
      }

      // Each bitmap is centred in its cell, so bitmaps of different sizes still line up on the
      // same grid.
      int centerX = (int) ((x + 0.5f) * emojiWidth);
      int centerY = (int) ((y + 0.5f) * emojiHeight);
      canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, paint);

      if (++x >= emojisPerRow) {
        x = 0;
        y += 1;
      }
    }
  }

  @Override
  protected void onFinishInflate() {

    // Makes the base onTouchEvent call performClick, which is where taps are handled.
    setClickable(true);

    Resources resources = getResources();
    emojisPerRow = resources.getInteger(R.integer.emojisPerRow);
    emojiHeight = resources.getDimensionPixelOffset(R.dimen.emoji_height);
    try {
      emojiSize = resources.getDimensionPixelOffset(R.dimen.emoji_size);
    }
    catch (Resources.NotFoundException e) {
      emojiSize = -1;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // view size depends on the number of emoji resourceIds we use
    if (emojiResIds == null) {
      setMeasuredDimension(0, 0);
      return;
    }

    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Rounds up: 25 ids at 11 per row need 3 rows, so the height is 180 with emojiHeight 60.
    int rows = emojiResIds.length / emojisPerRow + (emojiResIds.length % emojisPerRow > 0 ? 1 : 0);
    setMeasuredDimension(width, rows * emojiHeight);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    lastEvent = event;

    return super.onTouchEvent(event);
  }

  @Override
  public boolean performClick() {

    int[] location = new int[2];
    getLocationOnScreen(location);

    if (lastEvent != null) {
      // Subtracting the view's screen position from the raw screen coordinates gives coordinates
      // inside the view, even when a parent has scrolled it.
      handleClick((int) lastEvent.getRawX() - location[0], (int) lastEvent.getRawY() - location[1]);
    }
    return super.performClick();
  }

  public void setEmojiResIds(int[] emojiResIds) {

    this.emojiResIds = emojiResIds;
    // A new array can change the row count, so a new layout pass is requested.
    requestLayout();
  }

  public void setOnEmojiSelectedListener(OnEmojiSelectedListener onEmojiSelectedListener) {

    this.onEmojiSelectedListener = onEmojiSelectedListener;
  }
}
