/*
 * Drives the contextual action bar while calls are multi-selected in a ListView.
 * onCreateActionMode inflates the menu and stores both menu and mode. Each check change then shows
 * the call and compose items only when exactly one row is checked and the first checked Call has a
 * non-empty address. onActionItemClicked gathers the checked Call items and either deletes them
 * all or places a call to the first one's address. close lets the owner end the stored mode from
 * outside.
 */
package com.zenmevia.android.tablet.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.data.Call;

import java.util.ArrayList;
import java.util.List;

public class CallMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
  private Menu menu = null;
  private ActionMode mode = null;
  private Activity context = null;
  protected ListView callList = null;

  public CallMultiChoiceListener (Activity context, ListView callList) {
    this.context = context;
    this.callList = callList;
  }
  
  public void close() {
    if(mode != null)
      mode.finish();
  }
  
  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    int itemId = item.getItemId();
    List<Call> calls = new ArrayList<Call>();
    Call firstCall = null;
    
    SparseBooleanArray checkedPositions = callList.getCheckedItemPositions();
    // The sparse array can keep entries for rows that were unchecked, with value false, so only
    // true entries count; rows that are not Call objects are skipped.
    for (int i = 0; i < checkedPositions.size(); ++i) {
      if (checkedPositions.valueAt(i)) {
        Object object = callList.getAdapter().getItem(checkedPositions.keyAt(i));
        if (object instanceof Call) {
          Call call = (Call) object;
          if (firstCall == null) {
            firstCall = call;  
          }
          calls.add(call);
        }
      }
    }
    
    // With no Call checked, the click is reported as unhandled and the mode stays open.
    if (firstCall == null) return false;
    
    String address = firstCall.getAddress();
    if (itemId == R.id.delete) {
      if (calls.size() > 0) {
        CallsCache.getInstance().deleteCalls(calls);
      }
    } else if (itemId == R.id.call && !TextUtils.isEmpty(address)) {
      CallsCache.getInstance().placeCall(address);
    }
    // Once a Call is checked, the mode ends after any item click, including a call click ignored
    // for an empty address.
    mode.finish();
    return true;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.fragment_call_list_context, menu);
    this.menu = menu;
    this.mode  = mode;
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position,
      long id, boolean checked) {
    // Check changes that arrive before onCreateActionMode has stored the menu are ignored.
    if (menu == null) {
      return;
    }
    
    // Counts every checked row, not only Call rows, so two checked rows hide call and compose even
    // if just one of them is a Call.
    boolean multiSelect = callList.getCheckedItemCount() > 1;
    String number = null;
    boolean isOnlyNonEmptyAddress = false;
    
    SparseBooleanArray checkedPositions = callList.getCheckedItemPositions();
    for (int i = 0; i < checkedPositions.size(); ++i) {
      if (checkedPositions.valueAt(i)) {
        Object item = callList.getAdapter().getItem(checkedPositions.keyAt(i));
        if (item instanceof Call) {
          number = ((Call) item).getAddress();
          break;
        }
      }
    }
    
    isOnlyNonEmptyAddress = !multiSelect && !TextUtils.isEmpty(number);
    
    MenuItem call = menu.findItem(R.id.call);
    MenuItem compose = menu.findItem(R.id.compose);
    if (call != null) {
      // When calls are placed remotely and call initiation is off in preferences, the call item
      // stays hidden whatever is selected.
      if (CallsCache.PLACE_CALLS_REMOTELY && !App.getPreferences().isCallInitEnabled()) {
        call.setVisible(false);
      } else {
        call.setVisible(isOnlyNonEmptyAddress);
      }
    }
    if (compose != null)
      compose.setVisible(isOnlyNonEmptyAddress);
  }
}
