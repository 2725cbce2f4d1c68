package com.zenmevia.android.tablet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.theme.util.ThemeUtil;

/**
 * Badge with the unread call count and a call icon. The icon is tinted one way while calls are
 * active and another way otherwise. It stays current through broadcasts only while attached to a
 * window.
 */
public class CallBadgeView extends FrameLayout
{
	private TextView badgeCount = null;
	private ImageView callIcon = null;
	private UpdateReceiver receiver = null;
	
	public CallBadgeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Needs callIcon, so it must not run before onFinishInflate. An active call tints the icon
	 * with the badge color, and no active calls tints it with the action bar title color.
	 */
	private void handleCallUpdate()
	{
		if (!CallsCache.getInstance().getActiveCalls().isEmpty())
		{
			callIcon.setImageDrawable(ThemeUtil.getTintDrawable(getContext().getResources().getDrawable(R.drawable.ab_call_log),
					getContext().getResources().getColor(R.color.active_call_badge_color)));
		}
		else
		{
			callIcon.setImageDrawable(ThemeUtil.getTintDrawable(getContext(),
					getContext().getResources().getDrawable(R.drawable.ab_call_log), R.color.actionbar_title_color, false));
		}
	}
	
	private void handleCount(int count)
	{
		// Zero or a negative count hides the badge. INVISIBLE keeps its space, so the layout does
		// not shift.
		if (count > 0)
		{
			badgeCount.setVisibility(View.VISIBLE);
			badgeCount.setText(String.valueOf(count));
		}
		else
		{
			badgeCount.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Read from the cache on attach, because broadcasts sent while detached were never
		// received.
		handleCount(CallsCache.getInstance().getUnreadCallCount());
		
		final Context context = getContext();
		if (context != null)
		{
			receiver = new UpdateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zenmevia.android.tablet.UNREAD_CALL_COUNT_UPDATED");
			intentFilter.addAction("com.zenmevia.android.tablet.CALLS_UPDATED");
			// Registered on each attach and unregistered on detach, so each registration has one
			// matching removal.
			context.registerReceiver(receiver, intentFilter);
		}
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		final Context context = getContext();
		if (context != null)
		{
			if (receiver != null)
			{
				context.unregisterReceiver(receiver);
				// Cleared so a repeated detach does not unregister again, which would throw
				// IllegalArgumentException.
				receiver = null;
			}
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		this.badgeCount = (TextView) findViewById(R.id.badgeCount);
		this.callIcon = (ImageView) findViewById(R.id.callIcon);
		
		handleCallUpdate();
	}
	
	private class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.zenmevia.android.tablet.UNREAD_CALL_COUNT_UPDATED".equals(intent.getAction()))
			{
				// A missing extra counts as 0 and hides the badge.
				final int unreadCount = intent.getIntExtra("unread_count", 0);
				Log.d(App.getLogTag(), String.format("CallBadgeView.UpdateReceiver: received unread call update, count = %d", unreadCount));
				handleCount(unreadCount);
			}
			else if ("com.zenmevia.android.tablet.CALLS_UPDATED".equals(intent.getAction()))
			{
				handleCallUpdate();
			}
		}
	}
}
