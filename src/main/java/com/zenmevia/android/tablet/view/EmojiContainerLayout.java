/*
 * Hosts an emoji keyboard shown in a PopupWindow just below this layout, and tracks whether the
 * soft keyboard is open. Each onLayout compares the root view's height with this layout's height
 * to decide whether the IME is shown or hidden. That decision re-shows or dismisses the popup and
 * tells OnImeShownListener when the state changes. showEmojiPopup either lays the popup over the
 * soft keyboard area, opening the keyboard if needed, or makes room with a bottom margin;
 * hideEmojiPopup undoes both. Emoji, backspace and shown/hidden events are passed on to the
 * registered Callbacks.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;

public class EmojiContainerLayout extends LinearLayout implements EmojiKeyboardView.OnKeyboardSelectedListener,
		EmojiKeyboardView.Callbacks
{
	/**
	 * A resource value in dp converted to pixels by the display density; e.g. 100 at density 2
	 * gives 200 px.
	 */
	private final static int MIN_HEIGHT_DIFF = (int) (App.getContext().getResources().getInteger(R.integer.emoji_keyboard_height_diff) *
			App.getContext().getResources().getDisplayMetrics().density);
	private final static boolean IS_PHONE_LAYOUT = App.getContext().getResources().getBoolean(R.bool.phone_layout);
	
	private OnImeShownListener onImeShownListener = null;
	private EmojiKeyboardView.Callbacks callbacks = null;
	
	private boolean imeShown = false;
	private boolean emojiShown = false;
	private boolean marginSet = false;
	private boolean forceShowEmoji = false;
	
	private PopupWindow emojiPopup = null;
	
	private boolean emojiFixed = false;
	
	private EmojiKeyboardView emojiView = null;
	
	public EmojiContainerLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Inflated once and reused for later popups, with this layout receiving its callbacks.
	 */
	private void createEmojiView()
	{
		if (emojiView == null)
		{
			emojiView = (EmojiKeyboardView) LayoutInflater.from(getContext()).inflate(R.layout.emoji_keyboard_view, this, false);
			emojiView.setCallbacks(this);
			emojiView.setOnKeyboardSelectedListener(this);
		}
	}
	
	/**
	 * Runs on every layout pass without the IME, so the popup is dismissed and onEmojiHidden is
	 * passed on each time. The listener gets onImeHidden only when the state changes from shown to
	 * hidden.
	 */
	private void handleImeHidden()
	{
		hideEmojiPopup();
		if (imeShown && onImeShownListener != null)
		{
			onImeShownListener.onImeHidden();
		}
		imeShown = false;
	}

	private void handleImeShown()
	{
		// forceShowEmoji is the request left by showEmojiPopup after it opens the soft keyboard;
		// the first layout that sees the IME uses it up.
		if (emojiShown || forceShowEmoji)
		{
			showEmojiPopupView();
			forceShowEmoji = false;
		}
		
		if (!imeShown && onImeShownListener != null)
		{
			onImeShownListener.onImeShown();
		}
		imeShown = true;
	}
	
	private void showEmojiPopupView()
	{
		emojiFixed = false;
		int[] location = new int[2];
		int[] rootLocation = new int[2];
		getLocationOnScreen(location);
		getRootView().getLocationOnScreen(rootLocation);
		
		// The popup's top is this layout's bottom edge, in screen coordinates.
		int pos = location[1] + getHeight();
		int height;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// get screen height
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			// e.g. a screen height of 1920 and pos 1200 give a 720 px popup.
			height = screenHeight - pos;
		}
		else
		{
			// The distance from this layout's bottom to the root view's bottom, plus the root's
			// screen offset. With the root at y 50 and height 1000, and this layout at y 300 with
			// height 400, the result is 300 + 50 = 350.
			int rootViewHeight = getRootView().getHeight() - getHeight() - location[1];
			height = rootViewHeight + rootLocation[1];
		}
		
		// Created on the first show; later calls only move and resize the existing popup.
		if (emojiPopup == null)
		{
			createEmojiView();
			
			emojiPopup = new PopupWindow(emojiView, getWidth(), height, false);
			emojiPopup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, 0, pos);
		}
		else
		{
			emojiPopup.update(0, pos, getWidth(), height);
		}
		
		boolean showOverlay = useImeOverlay();
		onEmojiShown(showOverlay);
		emojiView.setImeOpen(showOverlay);
		emojiShown = true;
	}
	
	private boolean useImeOverlay()
	{
		Configuration config = getResources().getConfiguration();
		// True when there is no hardware keyboard or it is hidden, so the popup is laid over the
		// soft keyboard's area.
		return ((config.keyboard == Configuration.KEYBOARD_NOKEYS) || (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES));
	}

	public void hideEmojiPopup()
	{
		if (emojiPopup != null)
		{
			emojiPopup.dismiss();
			emojiPopup = null;
		}
		
		// Only a margin added by showEmojiPopup is cleared, and the relayout restores the full
		// size.
		if (marginSet)
		{
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof MarginLayoutParams)
			{
				((MarginLayoutParams) params).setMargins(0, 0, 0, 0);
				requestLayout();
			}
			marginSet = false;
		}
		emojiShown = false;
		onEmojiHidden();
	}

	@Override
	public void onBackspaceSelected()
	{
		if (callbacks != null)
		{
			callbacks.onBackspaceSelected();
		}
	}
	
	@Override
	public void onEmojiHidden()
	{
		if (callbacks != null)
		{
			callbacks.onEmojiHidden();
		}
	}

	@Override
	public void onEmojiSelected(String emoji, boolean useImeOverlay)
	{
		if (!emojiFixed)
		{
			emojiFixed = true;
			requestLayout();
		}

		if (callbacks != null)
		{
			callbacks.onEmojiSelected(emoji, useImeOverlay);
		}
	}
	
	@Override
	public void onEmojiShown(boolean overlay)
	{
		if (callbacks != null)
		{
			callbacks.onEmojiShown(overlay);
		}
	}

	@Override
	public void onKeyboardSelected()
	{
		hideEmojiPopup();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The root's height minus this layout's height. Above MIN_HEIGHT_DIFF, the soft keyboard
		// is treated as open.
		int diff = getRootView().getHeight() - getHeight();
		if (diff > MIN_HEIGHT_DIFF)
		{
			handleImeShown();
		}
		else
		{
			handleImeHidden();
		}
	}
	
	public void setCallbacks(EmojiKeyboardView.Callbacks callbacks)
	{
		this.callbacks = callbacks;
	}
	
	public void setOnImeShownListener(final OnImeShownListener onImeShownListener)
	{
		this.onImeShownListener = onImeShownListener;
	}

	public void showEmojiPopup()
	{
		// The popup is shown first at the current position; the branches below then make room for
		// it.
		showEmojiPopupView();
		
		if (useImeOverlay())
		{
			if (!imeShown)
			{
				// use ime overlay
				forceShowEmoji = true;
				
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
		else if (!marginSet)
		{
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof MarginLayoutParams)
			{
				((MarginLayoutParams) params).setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.emoji_container_height));
				marginSet = true;
				requestLayout();
			}
		}
	}
	
	public interface OnImeShownListener
	{
		public void onImeHidden();
		public void onImeShown();
	}
}
