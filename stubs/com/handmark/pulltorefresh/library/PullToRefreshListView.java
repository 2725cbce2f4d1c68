// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library):
// a ListView inside the pull-to-refresh host PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The pull indicators are the list's header and footer view, so list positions are one ahead of
 * the adapter's indexes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes apply to the inner list; its id stays with this view.
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        list.addHeaderView(getIndicator(Mode.PULL_FROM_START), null, false);
        list.addFooterView(getIndicator(Mode.PULL_FROM_END), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    protected void onIndicatorShown(Mode end) {
        if (end == Mode.PULL_FROM_END) {
            ListView list = getRefreshableView();
            list.setSelection(list.getCount() - 1);
        }
    }
}
