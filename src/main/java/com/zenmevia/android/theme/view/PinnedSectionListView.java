package com.zenmevia.android.theme.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the section row (the adapter decides which view types are sections) above the
 * first visible row pinned at the top while scrolling. The next section pushes it up and out. The
 * pinned row is only drawn, not added as a child, so touches, choice modes and the rows below are
 * not affected.
 */
public class PinnedSectionListView extends ListView
{
    private OnScrollListener delegateOnScrollListener;

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedViewType;
    private int pinnedOffset;

    private Drawable pinnedBackground;

    private ListAdapter observedAdapter;

    private final OnScrollListener onScrollListener = new OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (delegateOnScrollListener != null)
            {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (delegateOnScrollListener != null)
            {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    /**
     * Changed data may change the sections, so the pinned row is built again.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            destroyPinnedView();
        }

        @Override
        public void onInvalidated()
        {
            destroyPinnedView();
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    /**
     * Drawn behind the pinned row. Null draws nothing, so the row's own background shows.
     */
    public Drawable getPinnedBackground()
    {
        return null;
    }

    /**
     * The list needs the scroll events itself, so another listener is called from its own.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener)
    {
        delegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        if (observedAdapter != null)
        {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }

        destroyPinnedView();
        super.setAdapter(adapter);

        if (adapter != null)
        {
            adapter.registerDataSetObserver(dataSetObserver);
            observedAdapter = adapter;
        }
    }

    private PinnedSectionListAdapter getPinnedSectionListAdapter()
    {
        ListAdapter adapter = getAdapter();

        if (adapter instanceof HeaderViewListAdapter)
        {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /**
     * Positions are those of getAdapter(), header rows included; their negative view types are
     * never sections.
     */
    private boolean isSection(int position)
    {
        int viewType = getAdapter().getItemViewType(position);
        return viewType >= 0 && getPinnedSectionListAdapter().isItemViewTypePinned(viewType);
    }

    private void destroyPinnedView()
    {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedOffset = 0;
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount)
    {
        if (getPinnedSectionListAdapter() == null || visibleItemCount == 0 || getAdapter().getCount() == 0)
        {
            destroyPinnedView();
            return;
        }

        // The section the first visible row belongs to.
        int sectionPosition = -1;
        for (int position = Math.min(firstVisibleItem, getAdapter().getCount() - 1); position >= 0; position--)
        {
            if (isSection(position))
            {
                sectionPosition = position;
                break;
            }
        }

        // No section above, or the section row itself sits fully in place: nothing to pin.
        View firstChild = getChildAt(0);
        if (sectionPosition == -1 || (sectionPosition == firstVisibleItem && firstChild != null && firstChild.getTop() >= getListPaddingTop()))
        {
            destroyPinnedView();
            return;
        }

        if (sectionPosition != pinnedPosition)
        {
            createPinnedView(sectionPosition);
        }

        if (pinnedView == null)
        {
            return;
        }

        // The next visible section pushes the pinned one up once it reaches its bottom edge.
        pinnedOffset = 0;
        for (int i = 1; i < visibleItemCount && firstVisibleItem + i < getAdapter().getCount(); i++)
        {
            if (isSection(firstVisibleItem + i))
            {
                View nextSection = getChildAt(i);
                if (nextSection != null)
                {
                    int bottom = getListPaddingTop() + pinnedView.getHeight();
                    if (nextSection.getTop() < bottom)
                    {
                        pinnedOffset = nextSection.getTop() - bottom;
                    }
                }
                break;
            }
        }

        invalidate();
    }

    /**
     * The adapter builds the row; a row of the same view type is handed back for reuse.
     */
    private void createPinnedView(int position)
    {
        int viewType = getAdapter().getItemViewType(position);
        View convertView = (pinnedView != null && pinnedViewType == viewType) ? pinnedView : null;

        View view = getAdapter().getView(position, convertView, this);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int heightSpec;
        if (layoutParams != null && layoutParams.height > 0)
        {
            heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        }
        else
        {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        pinnedView = view;
        pinnedPosition = position;
        pinnedViewType = viewType;

        if (pinnedBackground == null)
        {
            pinnedBackground = getPinnedBackground();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The pinned row was measured for the old width.
        destroyPinnedView();
        pinnedBackground = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        if (pinnedView != null)
        {
            int left = getListPaddingLeft();
            int top = getListPaddingTop() + pinnedOffset;

            canvas.save();
            canvas.clipRect(left, getListPaddingTop(), left + pinnedView.getWidth(), top + pinnedView.getHeight());
            canvas.translate(left, top);

            if (pinnedBackground != null)
            {
                pinnedBackground.setBounds(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
                pinnedBackground.draw(canvas);
            }

            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    public interface PinnedSectionListAdapter extends ListAdapter
    {
        boolean isItemViewTypePinned(int viewType);
    }
}
