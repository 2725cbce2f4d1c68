/*
 * Compose screen variant that reports being launched from a widget.
 */
package com.zenmevia.android.tablet.activity;

public class WidgetComposeMessageActivity extends ComposeMessageActivity
{
	@Override
	protected boolean launchedFromWidget()
	{
		return true;
	}
}
