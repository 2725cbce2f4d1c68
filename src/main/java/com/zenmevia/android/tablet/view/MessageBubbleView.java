/*
 * Message row whose bubble child gets a tinted background for its direction and is capped at 70%
 * of the row width. onFinishInflate finds the bubble, which both onMeasure and setIncoming need.
 * initColors sets the text colours that MessageView uses.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeUtil;

public class MessageBubbleView extends MessageView {

  protected View bubbleView;

  /**
   * Stays false until the first setIncoming call, so the background is set then even if isIncoming
   * already matches.
   */
  protected boolean initialized;

  public MessageBubbleView(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  @Override
  protected void initColors() {

    bodyIncomingColor =
        getContext().getResources().getColor(R.color.message_list_bubble_incoming_text_color);
    bodyOutgoingColor =
        getContext().getResources().getColor(R.color.message_list_bubble_outgoing_text_color);
    // The status colour is derived from the outgoing text colour through ThemeUtil.getAlphaColor.
    bodyStatusColor = ThemeUtil.getAlphaColor(bodyOutgoingColor);
  }

  @Override
  protected void onFinishInflate() {

    super.onFinishInflate();

    bubbleView = findViewById(R.id.bubble);
  }

  /**
   * Measures up to twice. The width is first reset to WRAP_CONTENT so that a cap set for an
   * earlier, longer message does not stay.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // limit the bubble width to 70% of the available width
    bubbleView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Example: 1000 px available gives a 700 px cap. A bubble measuring 820 is fixed at 700, and
    // the row is measured again with that width.
    int bubbleViewWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.7);

    if (bubbleView.getMeasuredWidth() > bubbleViewWidth) {
      bubbleView.getLayoutParams().width = bubbleViewWidth;
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void setIncoming(boolean incoming) {

    // The background is rebuilt only on the first call or when the direction changes, so the
    // outline theme setting is read only then.
    if (!initialized || isIncoming() != incoming) {
      // set background
      boolean outline =
          ThemePreferences.getBoolean(getContext(), "message_list_bubble_outline", false);
      if (incoming) {
        Drawable bubble =
            getContext().getResources().getDrawable(
                outline ? R.drawable.bubble_outline_incoming : R.drawable.bubble_incoming);

        // The chosen drawable is tinted with the direction's bubble colour before it is set.
        bubble =
            ThemeUtil.getTintDrawable(getContext(), bubble,
                R.color.message_list_bubble_incoming_color, false);
        bubbleView.setBackgroundDrawable(bubble);
      }
      else {
        Drawable bubble =
            getContext().getResources().getDrawable(
                outline ? R.drawable.bubble_outline_outgoing : R.drawable.bubble_outgoing);

        bubble =
            ThemeUtil.getTintDrawable(getContext(), bubble,
                R.color.message_list_bubble_outgoing_color, false);
        bubbleView.setBackgroundDrawable(bubble);
      }
      initialized = true;
    }

    super.setIncoming(incoming);
  }
}
