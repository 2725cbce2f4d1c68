/*
 * Inflates the call list layout and keeps its pull-to-refresh list view for callers.
 */
package com.zenmevia.android.tablet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmevia.android.lib.tablet.R;

public class CallListFragment extends Fragment {

    private PullToRefreshListView pullView;
    
    /**
     * Returns null until onCreateView has run, since the field is set only there.
     */
    public PullToRefreshListView getPullView() {
        return pullView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View callListFragmentView = inflater.inflate(R.layout.fragment_call_list, container, false);
        
        // The cast assumes the view with id listView in fragment_call_list is a
        // PullToRefreshListView.
        pullView = (PullToRefreshListView) callListFragmentView.findViewById(R.id.listView);

        return callListFragmentView;
    }
}
