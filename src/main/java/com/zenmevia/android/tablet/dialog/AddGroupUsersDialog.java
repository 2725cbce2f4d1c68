/*
 * Lets the user pick friends who are not yet in a group and adds them to it, up to a member cap.
 * The constructor inflates the list, shows a blocking progress dialog and fetches the group's
 * users on a new thread, then posts back through a Handler, where updateList fills the adapter and
 * the dialog is either shown or dropped. remainingUsers and userCount are shared by updateList,
 * onItemClick, the button label and the adapter's handleCheckbox, so selection stops once the free
 * slots are used. onClick sends the checked friends' normalized numbers to
 * GroupsCache.addGroupUsers.
 */
package com.zenmevia.android.tablet.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.BaseGroupUsersAdapter;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.util.AlertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddGroupUsersDialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Read once, when the class loads, through the application context, so App must already hold a
     * context before this class is first used.
     */
    private static final int MAX_USERS = App.getContext().getResources().getInteger(R.integer.max_group_members);
    
    private Context context = null;
    private ListView membersList = null;
    private Button add = null;
    private Dialog dialog = null;
    private GroupUsersAdapter adapter = null;
    private int groupId = -1;
    /**
     * Free slots in the group: it starts at the cap and updateList lowers it by the current member
     * count, while userCount tracks how many rows are checked.
     */
    private int remainingUsers = MAX_USERS;
    private int userCount = 0;
    
    public AddGroupUsersDialog(Context ctx, int groupId) {
        this.context = ctx;
        this.groupId = groupId;
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.add_group_users_dialog, null, false);
        this.membersList = (ListView)v.findViewById(R.id.membersList);
        this.adapter = new GroupUsersAdapter();
        this.membersList.setAdapter(adapter);
        this.membersList.setOnItemClickListener(this);
        this.add = (Button)v.findViewById(R.id.add);
        this.add.setOnClickListener(this);
        
        // Indeterminate and not cancelable, so the user waits until the fetch result is posted
        // back.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.progress_fetching_group_users_text), true, false);
        // Created on the constructing thread, so it binds to that thread's Looper, and the result
        // callback runs there; the constructor needs a thread with a Looper, normally the UI
        // thread.
        final Handler handler = new Handler();
        this.dialog = new MaterialDialog.Builder(ctx)
            .title(GroupsCache.getInstance().getGroupName(groupId))
            .customView(v, false)
            .build();
        
        new Thread() {
            @Override
            public void run() {
                final int errorCode = GroupsCache.getInstance().fetchGroupUsers(groupId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The list is filled before the error check, so cached group users can
                        // still be used when the fetch reports an error.
                        boolean updated = updateList(groupId);
                        // error code 99 is accepted as long as the group users could be loaded
                        if (errorCode == 0 || (errorCode == 99 && updated)) {
                            // When no friends are left to add, a toast is shown instead of an
                            // empty dialog.
                            if (adapter.getCount() > 0) {
                                dialog.show();
                            }
                            else {
                                Toast.makeText(context, R.string.alert_no_more_friends_text, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                        else {
                            AlertUtil.showDialog(context, errorCode, R.string.alert_general_title);
                            dialog.dismiss();
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Returns false and leaves the list and label untouched when the group or its user array is
     * not cached. Example: with a cap of 10 and 3 members, remainingUsers drops to 7 and the label
     * shows 0 and 7.
     */
    private boolean updateList(int groupId) {
        Group group = GroupsCache.getInstance().getGroup(groupId);
        if (group != null && group.getUsers() != null) {
            remainingUsers -= group.getUserCount();
            add.setText(context.getString(R.string.group_add_users_button_text, userCount, remainingUsers));
            adapter.setUsers(group.getUsers());
            return true;
        }
        return false;
    }
    
    @Override
    public void onClick(View v) {
        // Gathers the checked rows and adds their API-normalized numbers in one call; with nothing
        // checked the dialog just closes.
        List<BaseGroupUsersAdapter.User> userList = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            BaseGroupUsersAdapter.User user = adapter.getItem(i);
            if (user.isChecked()) {
                userList.add(user);
            }
        }
        if (userList.size() > 0) {
            int index = 0;
            long[] users = new long[userList.size()];
            Iterator<BaseGroupUsersAdapter.User> it = userList.iterator();
            while (it.hasNext()) {
                users[index++] = I18n.normalizeMsisdnApi(it.next().getMsisdn());
            }
            GroupsCache.getInstance().addGroupUsers(groupId, users);
        }
        dialog.dismiss();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        BaseGroupUsersAdapter.User user = adapter.getItem(position);

        // Unchecking always succeeds, but checking needs a free slot: with remainingUsers 2 and
        // userCount 2, tapping an unchecked row only refreshes the label.
        if (user.isChecked()) {
            userCount--;
            user.setChecked(false);
            adapter.notifyDataSetChanged();
        }
        else if (userCount < remainingUsers) {
            userCount++;
            user.setChecked(true);
            adapter.notifyDataSetChanged();
        }
        add.setText(context.getString(R.string.group_add_users_button_text, userCount, remainingUsers));
    }
    
    private class GroupUsersAdapter extends BaseGroupUsersAdapter {
        
        public GroupUsersAdapter() {
            super(context);
        }

        @Override
        protected void handleCheckbox(CheckBox checkBox, BaseGroupUsersAdapter.User user) {
            // Once userCount reaches remainingUsers, unchecked rows lose their checkbox, while
            // checked rows keep theirs so they can still be cleared.
            checkBox.setVisibility((user.isChecked() || remainingUsers > userCount) ? View.VISIBLE : View.GONE);
            checkBox.setChecked(user.isChecked());
        }
        
        /**
         * The candidates are the cached friends minus the given members, matched on normalized
         * numbers.
         */
        public void setUsers(long[] members) {
            users.clear();
            List<String> friends = ContactsCache.getInstance().getFriends();
            for (long member : members) {
                for (String friend : friends) {
                    if (I18n.normalizeMsisdnApi(friend) == member) {
                        // Removes at most one friend for each member, and the break right after
                        // the removal ends the for-each before it touches the changed list again.
                        friends.remove(friend);
                        break;
                    }
                }
            }
            for (String friend : friends) {
                users.add(new BaseGroupUsersAdapter.User(friend));
            }
            Collections.sort(users, new Comparator<BaseGroupUsersAdapter.User>() {
                @Override
                public int compare(BaseGroupUsersAdapter.User user1, BaseGroupUsersAdapter.User user2) {
                    int result = 0;
                    if (TextUtils.equals(user1.getName(), user2.getName())) {
                        result = user1.getMsisdn().compareTo(user2.getMsisdn());
                    }
                    else {
                        result = user1.getName().compareTo(user2.getName());
                    }
                    return result;
                }
            });
            notifyDataSetInvalidated();
        }
    }
}
