/*
 * Places children left to right and starts a new row when the next child would pass the right
 * padding edge. onMeasure measures every visible child, records its bounds and row in a map and
 * sizes the view. onLayout only applies the stored bounds, so it relies on a measure pass having
 * run first. Children in a row are aligned to the row's bottom edge.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class FlowLayout extends ViewGroup {

  /**
   * Gives the spacing in pixels to the right of a child and above the row it starts. Width and
   * height are fixed at 0 because children are measured against this view's limits, not their own
   * params.
   */
  public static class LayoutParams extends ViewGroup.LayoutParams {

    public final int horizontalSpacing;

    public final int verticalSpacing;

    public LayoutParams(int horizontalSpacing, int verticalSpacing) {

      super(0, 0);
      this.horizontalSpacing = horizontalSpacing;
      this.verticalSpacing = verticalSpacing;
    }
  }

  /**
   * Bounds of one child relative to this view, padding included, plus its row index so that a
   * later, taller child can shift it down.
   */
  private class Layout {

    int row;

    int l;

    int t;

    int r;

    int b;

    public Layout(int row, int l, int t, int r, int b) {
      this.row = row;
      this.l = l;
      this.t = t;
      this.r = r;
      this.b = b;
    }
  }

  /**
   * Rebuilt on each measure. GONE children get no entry, so onLayout does not position them.
   */
  private HashMap<View, Layout> layouts = new HashMap<View, Layout>();

  public FlowLayout(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {

    // Params of any other type fail this check and are replaced through generateLayoutParams.
    if (p instanceof LayoutParams) {
      return true;
    }
    return false;
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {

    // Spacing from the given params is not kept; every child gets 1 pixel in each direction.
    return new LayoutParams(1, 1);
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {

    return new LayoutParams(1, 1);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);

      Layout layout = layouts.get(child);
      if (layout != null) {
        child.layout(layout.l, layout.t, layout.r, layout.b);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    layouts.clear();

    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int maxHeight = heightSize - getPaddingTop() - getPaddingBottom();

    int count = getChildCount();

    int rowHeight = 0;
    int usedWidth = 0;
    int left = getPaddingLeft();
    int top = getPaddingTop();
    int row = 0;

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // Children get the available height as a limit only when this view is AT_MOST. Under EXACTLY
    // or UNSPECIFIED they are measured with no height limit.
    int parentHeightSpec =
        (heightMode == MeasureSpec.AT_MOST) ? MeasureSpec.makeMeasureSpec(maxHeight,
            MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    int parentWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }

      child.measure(parentWidthSpec, parentHeightSpec);

      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      int gapHeight = lp.verticalSpacing;
      int width = child.getMeasuredWidth();
      int height = child.getMeasuredHeight();

      if (i == 0) {
        rowHeight = height;
      }

      // Wrap rule: the child's right edge would lie past the content width. The vertical gap comes
      // from the child that starts the new row.
      if (left + width > maxWidth + getPaddingLeft()) {
        left = getPaddingLeft();
        usedWidth = Math.max(usedWidth, left + width);
        top += rowHeight + gapHeight;
        row++;
        rowHeight = 0;
      }
      else {
        usedWidth = Math.max(usedWidth, left + width);
      }

      // Example: a row holds a 20 px child at top t, then a 30 px child arrives. The first child
      // moves down to t+10, rowHeight becomes 30 and the new child sits at t, so both bottoms meet
      // at t+30.
      if (height > rowHeight) {
        // adjust the already laid-out views
        int diff = height - rowHeight;
        for (Layout l : layouts.values()) {
          if (l.row == row) {
            l.t += diff;
            l.b += diff;
          }
        }
        rowHeight = height;
      }
      else {
        rowHeight = Math.max(rowHeight, height);
      }

      // layout the added view
      int offsetTop = top + rowHeight - height;
      layouts.put(child, new Layout(row, left, offsetTop, left + width, offsetTop + height));

      left += width + lp.horizontalSpacing; // next left position of a view
    }

    int maxWidthTmp = usedWidth;
    // UNSPECIFIED takes the content height, AT_MOST takes the smaller of the content and available
    // heights, and EXACTLY keeps the given size.
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      heightSize = top + rowHeight;
    }
    else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
      heightSize = top + rowHeight < heightSize ? top + rowHeight : heightSize;
    }
    // The width is the rightmost child edge found, left padding included, not the available width.
    setMeasuredDimension(maxWidthTmp, heightSize);
  }
}
