/*
 * Forwards three events to optional single listeners: the IME done action, a back key release seen
 * before the IME handles it, and the view's first draw. It also installs a text-selection action
 * mode callback that tints the menu icons with the action bar title color and consumes no item
 * clicks. setMinLines calls that repeat the last value are skipped.
 */
package com.zenmevia.android.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenmevia.android.theme.R;
import com.zenmevia.android.theme.util.ThemeUtil;

/**
 * EditText that reports when the soft keyboard is closed via back or the done action is triggered.
 */
public class ImeCloseEditText extends EditText
{
    private OnImeCloseListener onImeCloseListener;
    private OnImeDoneListener onImeDoneListener;

    /**
     * Cache of the last value passed to setMinLines. It starts at 0, so a call with 0 before any
     * other value is skipped.
     */
    private int minLines = 0;

    private OnViewDrawnListener listener = null;
    private boolean viewDrawn = false;
    
    public ImeCloseEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initActionMode();
    }

    public void initActionMode() {
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Icons are tinted each time a selection action mode is created.
                ThemeUtil.tintMenuIcons(getContext(), menu, R.color.actionbar_title_color);
                return true;  // Show the action mode
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false; // Ignore.
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false; // Ignore.
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Fires once per instance. viewDrawn is only set when a listener is present and is never
        // reset, so a listener set after earlier draws still fires on the next draw.
        if ( listener != null && !viewDrawn )
        {
            listener.onViewDrawn();
            viewDrawn = true;
        }
    }
    
    @Override
    public void onEditorAction(int actionCode)
    {
        // The done listener runs before the default handling in super; other action codes go
        // straight through.
        if ( actionCode == EditorInfo.IME_ACTION_DONE )
        {
            if ( onImeDoneListener != null )
            {
                onImeDoneListener.onImeDone();
            }
        }
        super.onEditorAction(actionCode);
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // super runs first and its result is returned unchanged, so reporting the close never
        // consumes the key. Matching only ACTION_UP reports one close per back press instead of
        // two.
        boolean result = super.onKeyPreIme(keyCode, event);
        
        // Detect back and close event
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if ( onImeCloseListener != null )
            {
                onImeCloseListener.onImeClose();
            }
        }
        
        return result;
    }
    
    @Override
    public void setMinLines(int minlines)
    {
        // Only a value that differs from the cached one reaches TextView, so repeated calls with
        // the same count do nothing.
        if ( this.minLines != minlines )
        {
            super.setMinLines(minlines);
            this.minLines = minlines;
        }
    }
    
    public void setOnImeCloseListener(OnImeCloseListener onImeCloseListener)
    {
        this.onImeCloseListener = onImeCloseListener;
    }
    
    public void setOnImeDoneListener(OnImeDoneListener onImeDoneListener)
    {
        this.onImeDoneListener = onImeDoneListener;
    }
    
    public void setOnViewDrawnListener(OnViewDrawnListener listener)
    {
        this.listener = listener;
    }
    
    public interface OnImeCloseListener
    {
        void onImeClose();
    }
    
    public interface OnImeDoneListener
    {
        void onImeDone();
    }
    
    public interface OnViewDrawnListener
    {
        void onViewDrawn();
    }
}
