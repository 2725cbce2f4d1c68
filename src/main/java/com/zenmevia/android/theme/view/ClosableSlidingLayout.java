package com.zenmevia.android.theme.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container of a bottom sheet that the user drags down to close. A downward drag moves the
 * children; the scrolling target keeps the gesture while it can still scroll up itself. Released
 * past a third of the height, or flung down, the sheet slides out and the listener's onClosed is
 * called; otherwise it slides back and onOpened is called.
 */
public class ClosableSlidingLayout extends FrameLayout
{
    private static final float CLOSE_FRACTION = 1f / 3f;

    protected SlideListener mListener;

    private View mTarget;

    private final int touchSlop;
    private final int minFlingVelocity;

    private VelocityTracker velocityTracker;
    private float initialY;
    private float dragOffset;
    private boolean dragging;

    public ClosableSlidingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSlideListener(SlideListener listener)
    {
        this.mListener = listener;
    }

    /**
     * The scrolling child that gets the drag while it is not scrolled to its top.
     */
    public void setmTarget(View target)
    {
        this.mTarget = target;
    }

    private boolean canTargetScrollUp()
    {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - initialY > touchSlop && !canTargetScrollUp())
                {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }

        return dragging;
    }

    /**
     * Takes the down event as well, so the rest of a gesture that starts on an empty spot (and
     * the release a subclass looks at) arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - initialY > touchSlop && !canTargetScrollUp())
                {
                    startDrag(ev);
                }
                if (dragging)
                {
                    velocityTracker.addMovement(ev);
                    setDragOffset(Math.max(0, ev.getY() - initialY));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging)
                {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    boolean close = dragOffset > getHeight() * CLOSE_FRACTION || velocityTracker.getYVelocity() > minFlingVelocity;
                    endDrag();
                    if (close)
                    {
                        slideOut();
                    }
                    else
                    {
                        slideBack();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                {
                    endDrag();
                    slideBack();
                }
                return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * The drag starts from the point where it was detected, so the sheet does not jump by the
     * slop.
     */
    private void startDrag(MotionEvent ev)
    {
        dragging = true;
        initialY = ev.getY();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void endDrag()
    {
        dragging = false;
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setDragOffset(float offset)
    {
        dragOffset = offset;
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void slideOut()
    {
        animateChildren(getHeight(), new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (mListener != null)
                {
                    mListener.onClosed();
                }
            }
        });
    }

    private void slideBack()
    {
        animateChildren(0, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (mListener != null)
                {
                    mListener.onOpened();
                }
            }
        });
    }

    /**
     * The listener runs once, at the end of the first child's animation.
     */
    private void animateChildren(float translationY, AnimatorListenerAdapter listener)
    {
        dragOffset = translationY;

        if (getChildCount() == 0)
        {
            listener.onAnimationEnd(null);
            return;
        }

        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).animate().translationY(translationY).setDuration(200).setListener(i == 0 ? listener : null);
        }
    }

    public interface SlideListener
    {
        void onClosed();
        void onOpened();
    }
}
