/*
 * Closes a sliding layout when a touch is released outside a given inner view, by calling the
 * superclass listener's onClosed. Releases inside that view, and all other touch events, go to the
 * superclass handling.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevia.android.theme.view.ClosableSlidingLayout;

public class DismissableClosableSlidingLayout extends ClosableSlidingLayout
{	
	private View innerView;
	
	public DismissableClosableSlidingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Raw event coordinates are relative to the screen, so the view's local drawing rect is
	 * shifted by its on-screen position before the test. setInnerView must have been called first.
	 */
	private boolean inTargetViewInBounds(int x, int y)
	{
	    Rect outRect = new Rect();
	    int[] location = new int[2];
	    innerView.getDrawingRect(outRect);
	    innerView.getLocationOnScreen(location);
	    outRect.offset(location[0], location[1]);
	    return outRect.contains(x, y);
	}
	
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_UP)
		{
			int x = (int)ev.getRawX();
	        int y = (int)ev.getRawY();
			if (!inTargetViewInBounds(x, y) && mListener != null)
			{
				mListener.onClosed();
				// Consuming the release keeps the superclass from handling it as well.
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setInnerView(View view)
	{
		this.innerView = view;
	}
}
