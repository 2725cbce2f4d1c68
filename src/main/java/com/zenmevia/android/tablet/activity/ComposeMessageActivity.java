package com.zenmevia.android.tablet.activity;

import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;

/**
 * Tablet compose screen: the attachment container stays visible even when empty.
 */
public class ComposeMessageActivity extends BaseComposeMessageActivity
{
	private TextView counter = null;
	
	private void closeKeyboard() 
	{
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(message.getWindowToken(),0);
	}
	
	@Override
	protected void initLayout()
	{
		counter = (TextView)findViewById(R.id.counter);
		
		// Tablet has no separator and attachment container always visible
		findViewById(R.id.attSeparatorLine).setVisibility(View.GONE);
		findViewById(R.id.attachments).setVisibility(View.VISIBLE);
		
		// Color the background of the emoji container with a slightly brighter
		// shade of the secondary text color
		float[] colorHsv = new float[3];
		Color.colorToHSV(getResources().getColor(R.color.secondary_text_color), colorHsv);
		// Brightness is raised by 20%, e.g. 0.5 becomes 0.6. Alpha 100 of 255 below makes the
		// emoji background partly transparent.
		colorHsv[2] *= 1.2;
		
		// Set backgrounds of root view, emoji container and sheet
		findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.window_background_color));
		findViewById(R.id.emojiContainer).setBackgroundColor(Color.HSVToColor(100, colorHsv));
		findViewById(R.id.sheet).setBackgroundColor(getResources().getColor(R.color.window_background_color));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// No break: this falls through to super, so home navigation still happens after
				// the keyboard is hidden.
				closeKeyboard();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void updateCounterText(String counterText, int color)
	{
		// The color argument is ignored, so the counter keeps its layout color.
		counter.setText(counterText);
	}
	
	@Override
	protected boolean shouldHideAttachmentContainerIfEmpty()
	{
		return false;
	}
}
