/*
 * Shows a three-dot typing indicator for the number set through setMsisdn, fading the row in,
 * cycling the dots, then fading it out or hiding it when the typing period recorded in TypingCache
 * ends. While the view is attached to a window, TypingCache can call startAnimation() through the
 * listener interface, and setMsisdn runs a forced check. onFinishInflate must run before any start
 * or stop, because it looks up the dots and builds the animations. animationActive decides whether
 * a start fades in again and whether the dot cycle restarts, and stopRunnable ends the indicator
 * at the cache's end time.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.TypingCache;

public class TypingView extends LinearLayout implements Animation.AnimationListener, TypingCache.TypingListener
{
  private View dot1 = null;
  
  private View dot2 = null;
  
  private View dot3 = null;
  
  private Animation fadeInAnimation = null;
  
  private Animation dot1Animation = null;
  
  private Animation dot2Animation = null;
  
  private Animation dot3Animation = null;
  
  private Animation fadeOutAnimation = null;

  private TypingAnimationListener listener;
  
  private boolean animationActive = false;
  
  private String msisdn = null;
  
  /**
   * Posted with the remaining typing time so the indicator fades out by itself; every start and
   * stop removes it before anything else, so at most one is pending.
   */
  private final Runnable stopRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      stopAnimation(false);
    }
  };
  
  public TypingView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  private void setDotVisibility(final int visibility)
  {
    dot1.setVisibility(visibility);
    dot2.setVisibility(visibility);
    dot3.setVisibility(visibility);
  }
  
  private void startDotAnimation()
  {
    dot1.startAnimation(dot1Animation);
    dot2.startAnimation(dot2Animation);
    dot3.startAnimation(dot3Animation);
  }
  
  /**
   * With hideImmediately true, every running animation is cleared and the views are hidden at
   * once; with false, the fade-out plays and its end handler hides them. Clearing animationActive
   * first stops the dot loop in onAnimationEnd, and the listener is told in both cases.
   */
  private void stopAnimation(final boolean hideImmediately)
  {
    animationActive = false;
    removeCallbacks(stopRunnable);
    if(hideImmediately)
    {
      dot1.clearAnimation();
      dot2.clearAnimation();
      dot3.clearAnimation();
      this.clearAnimation();
      setDotVisibility(View.INVISIBLE);
      setVisibility(View.INVISIBLE);
    }
    else
    {
      startAnimation(fadeOutAnimation);
    }
    if(listener != null)
    {
      listener.onStopAnimation();
    }
  }
  
  public void addTypingAnimationListener(final TypingAnimationListener l)
  {
    this.listener = l;
  }
  
  /**
   * The end of the fade-in shows the dots and starts the first cycle. The end of dot3, which
   * starts last at 1200 ms, restarts all three dots while still active, so the cycle loops. The
   * end of the fade-out hides everything.
   */
  @Override
  public void onAnimationEnd(final Animation animation)
  {
    if(animation.equals(fadeInAnimation))
    {
      setDotVisibility(View.VISIBLE);
      startDotAnimation();
    }
    else if(animation.equals(dot3Animation) && animationActive)
    {
      startDotAnimation();
    }
    else if(animation.equals(fadeOutAnimation))
    {
      setDotVisibility(View.INVISIBLE);
      setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
   
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    TypingCache.getInstance().registerTypingListener(this);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    TypingCache.getInstance().unregisterTypingListener(this);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    fadeInAnimation.setDuration(1000);
    fadeInAnimation.setFillAfter(true);
    
    dot1 = findViewById(R.id.dot1);
    dot2 = findViewById(R.id.dot2);
    dot3 = findViewById(R.id.dot3);
    
    // Three separate instances are loaded so that each dot can carry its own start offset,
    // staggering them at 0, 600 and 1200 ms.
    dot1Animation = AnimationUtils.loadAnimation(getContext(), R.anim.typing_dot_animation);
    dot2Animation = AnimationUtils.loadAnimation(getContext(), R.anim.typing_dot_animation);
    dot3Animation = AnimationUtils.loadAnimation(getContext(), R.anim.typing_dot_animation);
    
    dot2Animation.setStartOffset(600);
    dot3Animation.setStartOffset(1200);
    
    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    fadeOutAnimation.setDuration(1000);
    fadeOutAnimation.setFillAfter(true);
    
    // Of the dot animations, only dot3 gets this listener, since its end closes one cycle.
    fadeInAnimation.setAnimationListener(this);
    dot3Animation.setAnimationListener(this);
    fadeOutAnimation.setAnimationListener(this);
    
    setVisibility(View.INVISIBLE);
    setDotVisibility(View.INVISIBLE);
  }
  
  public void setMsisdn(final String msisdn)
  {
    // TextUtils.equals treats two nulls as equal. A null number hides at once, a new non-null
    // number runs a forced check that hides a stale indicator, and an unchanged number does
    // nothing.
    final boolean changed = !TextUtils.equals(this.msisdn, msisdn);
    this.msisdn = msisdn;
    if(this.msisdn == null)
    {
      stopAnimation(true);
    }
    else if(changed)
    {
      startAnimation(true);
    }
  }
  
  @Override
  public void startAnimation()
  {
    startAnimation(false);
  }
  
  /**
   * When the cache end time is in the future, the row fades in only if it is not already active,
   * and the stop is rescheduled for the remaining time (an end 5000 ms ahead posts the stop in
   * 5000 ms). When the end time has passed, an active indicator fades out. When there is no end
   * time, only a forced check hides the row.
   */
  private void startAnimation(final boolean forceCheck)
  {
    final long endTime = TypingCache.getInstance().getMsisdnTypingUntil(msisdn);
    if(endTime > 0)
    {
      final long currentTimeMillis = System.currentTimeMillis();
      if(currentTimeMillis < endTime)
      {
        if(!animationActive)
        {
          animationActive = true;
          setVisibility(View.VISIBLE);
          startAnimation(fadeInAnimation);
        }
        
        removeCallbacks(stopRunnable);
        postDelayed(stopRunnable, endTime - currentTimeMillis);
        if(listener != null)
        {
          listener.onStartAnimation();
        }
      }
      else if(animationActive)
      {
        stopAnimation(false);
      }
    }
    else if(forceCheck)
    {
      stopAnimation(true);
    }
  }
  
  public interface TypingAnimationListener
  {
    public void onStartAnimation();
    
    public void onStopAnimation();
  }
}
