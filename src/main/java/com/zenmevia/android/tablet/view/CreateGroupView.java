/*
 * Lets the user pick friends and a name for a new group, then creates the group on a background
 * thread. onFinishInflate wires up the list, the adapter and the button. onItemClick toggles a
 * user's checked flag while keeping userCount within remainingUsers, and the adapter's
 * handleCheckbox reads the same two counters to hide checkboxes once the limit is reached. onClick
 * gathers the checked users, checks the name and calls createGroup, whose result goes to the
 * registered GroupCreatedListener or to an error dialog.
 */
package com.zenmevia.android.tablet.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.BaseGroupUsersAdapter;
import com.zenmevia.android.tablet.adapter.BaseGroupUsersAdapter.User;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.api.domain.group.GroupCreateResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreateGroupView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener
{
	/**
	 * Read once when the class loads, through the App context, so that context must exist before
	 * this class is first used.
	 */
	public final static int MAX_USERS = App.getContext().getResources().getInteger(R.integer.max_group_members);
	
	private TextView groupName = null;
	private ListView membersList = null;
	private Button create = null;
	private GroupUsersAdapter adapter = null;
	
	/**
	 * The own user takes one slot, so a limit of 10 leaves 9 selectable friends.
	 */
	private int remainingUsers = MAX_USERS - 1; // exclude own user
	/**
	 * Count of checked users; only onItemClick changes it, in step with the users' checked flags.
	 */
	private int userCount = 0;
	
	private GroupCreatedListener groupCreatedListener = null;
	
	public CreateGroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * The Handler is bound to the calling thread, which is the UI thread when reached from
	 * onClick, so the result is handled there while the network call blocks only the worker
	 * thread. The progress dialog cannot be cancelled and is dismissed before the outcome is
	 * handled.
	 */
	private void createGroup(final String name, final long[] msisdns)
	{
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null,
				getContext().getString(R.string.progress_creating_group_text), true, false);
		final Handler handler = new Handler();
		(new Thread()
		{
			@Override
			public void run()
			{
				final GroupCreateResponse resp = GroupsCache.getInstance().createGroup(name, msisdns);
				handler.post(new Runnable()
				{
					public void run()
					{
						progressDialog.dismiss();
						// An error code of 0 means success; any other code is passed to AlertUtil
						// to choose the message.
						if (resp.getErrorCode() == 0)
						{
							if (groupCreatedListener != null)
							{
								groupCreatedListener.onGroupCreated(resp.getGroupId());
							}
						}
						else
						{
							AlertUtil.showDialog(getContext(), resp.getErrorCode(), R.string.alert_general_title);
						}
					}
				});
			}
		}).start();
	}
	
	public void onClick(View v)
	{
		// Every adapter row is scanned, so the numbers sent are exactly the checked rows.
		List<User> selectedUsers = new ArrayList<User>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			User user = adapter.getItem(i);
			if (user.isChecked())
			{
				selectedUsers.add(user);
			}
		}
		String name = groupName.getText().toString().trim();
		
		// The trimmed name needs at least 2 characters. With no user checked, nothing happens and
		// no message is shown.
		if (selectedUsers.size() > 0 && name.length() > 1)
		{
			long[] msisdns = new long[selectedUsers.size()];
			
			int i = 0;
			for (User user : selectedUsers)
			{
				// Numbers are normalized to the API's numeric form, the same form the adapter uses
				// to leave out the own number.
				msisdns[i++] = I18n.normalizeMsisdnApi(user.getMsisdn());
			}
			
			createGroup(name, msisdns);
		}
		else if (selectedUsers.size() > 0)
		{
			// name must have at least 2 characters
			Toast.makeText(getContext(), R.string.info_group_name_length_text, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		this.groupName = (TextView) findViewById(R.id.groupName);
		this.membersList = (ListView) findViewById(R.id.membersList);
		adapter = new GroupUsersAdapter(getContext());
		this.membersList.setAdapter(adapter);
		this.membersList.setOnItemClickListener(this);
		this.create = (Button) findViewById(R.id.create);
		this.create.setOnClickListener(this);
		
		// listen for touch events on the list in order to hide the keyboard
		membersList.setOnTouchListener(this);
		
		create.setText(getContext().getString(R.string.group_add_users_button_text, userCount, remainingUsers));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		User user = adapter.getItem(position);
		
		// Unchecking is always allowed. Checking is silently refused once userCount reaches
		// remainingUsers, so the count never goes past the limit.
		if (user.isChecked())
		{
			userCount--;
			user.setChecked(false);
			// notifyDataSetChanged makes the rows run handleCheckbox again, so reaching or leaving
			// the limit shows or hides the other rows' checkboxes.
			adapter.notifyDataSetChanged();
		}
		else if (userCount < remainingUsers)
		{
			userCount++;
			user.setChecked(true);
			adapter.notifyDataSetChanged();
		}
		create.setEnabled(userCount > 0);
		create.setText(getContext().getString(R.string.group_add_users_button_text, userCount, remainingUsers));
	}
	
	/**
	 * Returning false lets the list still handle the touch for scrolling and clicks after the
	 * keyboard is hidden.
	 */
	public boolean onTouch(View view, MotionEvent event)
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0);
		
		return false;
	}
	
	public void setGroupCreatedListener(GroupCreatedListener groupCreatedListener)
	{
		this.groupCreatedListener = groupCreatedListener;
	}
	
	private class GroupUsersAdapter extends BaseGroupUsersAdapter
	{
		public GroupUsersAdapter(Context context)
		{
			super(context);
			
			// The own number is compared in normalized form, so copies of it in other formats are
			// still left out.
			long me = I18n.normalizeMsisdnApi(App.getPreferences().getMsisdn());
			List<String> friends = ContactsCache.getInstance().getFriends();
			for (final String msisdn : friends)
			{
				if (I18n.normalizeMsisdnApi(msisdn) != me)
				{
					users.add(new User(msisdn));
				}
			}
			// Users are sorted by name, and equal names are ordered by number.
			Collections.sort(users, new Comparator<BaseGroupUsersAdapter.User>()
			{
				@Override
				public int compare(User user1, User user2)
				{
					if (TextUtils.equals(user1.getName(), user2.getName()))
					{
						return user1.getMsisdn().compareTo(user2.getMsisdn());
					}
					else
					{
						return user1.getName().compareTo(user2.getName());
					}
				}
			});
		}
		
		@Override
		protected void handleCheckbox(CheckBox checked, User user)
		{
			// Checked rows keep their box so they can be unchecked. Unchecked rows lose theirs
			// while the limit is reached, e.g. with 9 of 9 selected.
			checked.setVisibility((user.isChecked() || remainingUsers > userCount) ? View.VISIBLE : View.GONE);
			checked.setChecked(user.isChecked());
		}
	}
	
	public interface GroupCreatedListener
	{
		public void onGroupCreated(int groupId);
	}
}
