/*
 * Contextual action mode handler for a list of active calls that offers deletion of the checked
 * calls. The mode is captured in onCreateActionMode so close() can end it from outside.
 * onActionItemClicked reads the list's checked positions and keeps the entries that are Call
 * objects. It then hangs up any that are still ringing or active, deletes them through CallsCache
 * and ends the mode.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.data.Call;

import java.util.ArrayList;
import java.util.List;

public class ActiveCallMultiChoiceListener implements AbsListView.MultiChoiceModeListener
{
	/**
	 * Null until the action mode starts, so close() does nothing before that.
	 */
	private ActionMode mode = null;
	private Context context = null;
	protected ListView callList = null;

	public ActiveCallMultiChoiceListener(Context context, ListView list)
	{
		this.context = context;
		this.callList = list;
	}

	public void close()
	{
		if (mode != null)
		{
			mode.finish();
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		int actionId = item.getItemId();

		List<Call> selectedCalls = new ArrayList<Call>();
		SparseBooleanArray positions = callList.getCheckedItemPositions();
		// The checked-positions array can hold entries whose value is false, so each value is
		// tested, and only items the adapter returns as Call are collected.
		for (int i = 0; i < positions.size(); i++)
		{
			if (positions.valueAt(i))
			{
				Object entity = callList.getAdapter().getItem(positions.keyAt(i));
				if (entity instanceof Call)
				{
					selectedCalls.add((Call)entity);
				}
			}
		}

		CallsCache callCache = CallsCache.getInstance();
		// handle action item
		if (actionId == R.id.delete)
		{
			if (selectedCalls.size() > 0)
			{
				// hang up ringing or active calls before deleting them
				for (Call c : selectedCalls)
				{
					if ((c.getStatus() == Call.Status.RINGING || c.getStatus() == Call.Status.ACTIVE)
							&& c.getCallId() > 0)
					{
						// Code 0 is the same code the hang-up button in ActiveCallsAdapter sends;
						// calls without a positive call id are deleted without it.
						callCache.controlCall(c.getCallId(), 0);
					}
				}
				callCache.deleteCalls(selectedCalls);
			}
		}

		// The mode ends after any action, including delete with nothing selected.
		mode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.fragment_call_list_context, menu);
		// hide the call action for active calls
		menu.findItem(R.id.call).setVisible(false);
		this.mode = mode;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
	{
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// Returning false tells the framework the menu was not changed.
		return false;
	}
}
