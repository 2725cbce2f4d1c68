package com.zenmevia.android.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Date heading of the message list. It appears with the list's slide-in animation, which it turns
 * away after refuseToAnimate until a new date is bound.
 */
public class MessageDateView extends TextView
{
    // when set, animations are suppressed until a new text is bound
    private boolean refuseToAnimate = false;

    public MessageDateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Binding a new date lifts any earlier animation refusal.
     */
    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
        refuseToAnimate = false;
    }

    public void refuseToAnimate()
    {
        refuseToAnimate = true;
        clearAnimation();
    }

    @Override
    public void startAnimation(Animation animation)
    {
        if (!refuseToAnimate)
        {
            super.startAnimation(animation);
        }
    }

    @Override
    public void setAnimation(Animation animation)
    {
        if (!refuseToAnimate)
        {
            super.setAnimation(animation);
        }
    }

    @Override
    public Animation getAnimation()
    {
        // While animations are refused, an animation attached before is cleared, not returned.
        if (refuseToAnimate)
        {
            clearAnimation();
        }
        return super.getAnimation();
    }
}
