// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library). No
// usable build of the library is served.
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Hosts a refreshable view. Pulling it beyond its start or end (as the mode allows) uncovers an
 * indicator; releasing once the indicator is fully uncovered enters the refreshing state and calls
 * the refresh listener. The indicator stays until onRefreshComplete ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which end of the refreshable view can be pulled.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }

    /**
     * The indicator grows by half the finger's travel.
     */
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;
    private static final int INDICATOR_HEIGHT_DP = 64;

    private final FrameLayout headerIndicator;
    private final FrameLayout footerIndicator;
    private final int indicatorHeight;
    private final int touchSlop;
    private final T refreshableView;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;

    /**
     * The end whose indicator is being pulled or shown; null while none is.
     */
    private Mode pulledEnd;
    private boolean dragging;
    private float initialY;
    private int indicatorShown;
    private ValueAnimator animator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        indicatorHeight = Math.round(INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerIndicator = createIndicator(context);
        footerIndicator = createIndicator(context);

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the refreshable view and places the indicators of getIndicator in it. Called from
     * the constructor, before the subclass's own fields are initialised.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Called whenever an indicator has grown, so the refreshable view can keep it in sight.
     */
    protected void onIndicatorShown(Mode end) {
    }

    protected final View getIndicator(Mode end) {
        return end == Mode.PULL_FROM_END ? footerIndicator : headerIndicator;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Leaves the refreshing state, slides the indicator away and then
     * calls the listener; at once when no indicator is shown.
     */
    public final void onRefreshComplete(OnSmoothScrollFinishedListener listener) {
        refreshing = false;
        smoothShowIndicator(0, listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragging(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the refreshable view did not take the touch, e.g. an empty list.
                initialY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragging(event.getY());
                }
                if (dragging) {
                    float travel = pulledEnd == Mode.PULL_FROM_START ? event.getY() - initialY : initialY - event.getY();
                    showIndicator(Math.round(Math.max(0, travel) / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && indicatorShown >= indicatorHeight && onRefreshListener != null) {
                        refreshing = true;
                        smoothShowIndicator(indicatorHeight, null);
                        onRefreshListener.onRefresh(this);
                    } else {
                        smoothShowIndicator(0, null);
                    }
                }
                return true;
        }
        return false;
    }

    private void startDragging(float y) {
        float travel = y - initialY;
        Mode end;
        if (mode == Mode.PULL_FROM_START && travel > touchSlop && isReadyForPullStart()) {
            end = Mode.PULL_FROM_START;
        } else if (mode == Mode.PULL_FROM_END && -travel > touchSlop && isReadyForPullEnd()) {
            end = Mode.PULL_FROM_END;
        } else {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (pulledEnd != null) {
            // a slide left unfinished by this drag
            showIndicator(0);
        }
        pulledEnd = end;
        dragging = true;
    }

    private FrameLayout createIndicator(Context context) {
        FrameLayout indicator = new FrameLayout(context);
        // a list's header and footer need the list's own params kind (it casts them)
        indicator.setLayoutParams(new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        indicator.addView(progress, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return indicator;
    }

    /**
     * Sizes the indicator of pulledEnd. A hidden indicator keeps only a gone child, so it measures
     * 0 high in any container.
     */
    private void showIndicator(int height) {
        indicatorShown = height;

        FrameLayout indicator = (FrameLayout) getIndicator(pulledEnd);
        View progress = indicator.getChildAt(0);
        progress.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        progress.setAlpha(Math.min(1f, (float) height / indicatorHeight));
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        indicator.setLayoutParams(params);

        if (height > 0) {
            onIndicatorShown(pulledEnd);
        }
    }

    private void smoothShowIndicator(final int height, final OnSmoothScrollFinishedListener listener) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (pulledEnd == null || indicatorShown == height) {
            if (height == 0) {
                pulledEnd = null;
            }
            if (listener != null) {
                listener.onSmoothScrollFinished();
            }
            return;
        }

        animator = ValueAnimator.ofInt(indicatorShown, height);
        animator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showIndicator((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A slide cut short by a new drag leaves the indicator to that drag.
                if (!canceled && height == 0) {
                    pulledEnd = null;
                }
                if (listener != null) {
                    listener.onSmoothScrollFinished();
                }
            }
        });
        animator.start();
    }
}
