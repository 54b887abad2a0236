/*
 * Wraps any adapter that supplies header ids in a private adapter whose rows are vertical layouts
 * holding a header view above the item; the header shows only where a row's header id differs from
 * the previous row's. After normal drawing, dispatchDraw asks the adapter for the header of the
 * first visible data row (skipping addHeaderView rows), measures it to the padded width, and
 * paints it at the top padding. When the second visible child starts a new section, the header is
 * moved up so the next one pushes it off. Other adapters pass through unchanged.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for StickyListHeaders 1.x's list (the served 2.x moved package and is a FrameLayout). A
 * ListView whose rows from a StickyListHeadersAdapter show their header above the first row of each
 * header id, and whose top shows the header of the first visible row, pushed up by the next one.
 * Views added with addHeaderView come first, as in a plain ListView.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter mAdapter;
    private View mStickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
        mStickyHeader = null;
        super.setAdapter(mAdapter != null ? new SectionAdapter(mAdapter) : adapter);
    }

    private boolean isSectionStart(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mAdapter == null || getChildCount() == 0 || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mStickyHeader = mAdapter.getHeaderView(position, mStickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, width, height);
        int top = getPaddingTop();
        if (getChildCount() > 1 && position + 1 < mAdapter.getCount() && isSectionStart(position + 1)) {
            top = Math.min(top, getChildAt(1).getTop() - height);
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /** A row: the header (shown on the first row of a header id only) above the adapter's view. */
    private static class Section extends LinearLayout {
        View mHeader;
        View mItem;

        Section(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View header, View item) {
            if (header != null && header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                addView(mHeader = header, 0);
            }
            if (mHeader != null) {
                mHeader.setVisibility(header != null ? VISIBLE : GONE);
            }
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                addView(mItem = item);
            }
        }
    }

    private class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        SectionAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        public int getCount() {
            return mDelegate.getCount();
        }

        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Section section = convertView instanceof Section ? (Section) convertView : new Section(getContext());
            View item = mDelegate.getView(position, section.mItem, parent);
            View header = isSectionStart(position) ? mDelegate.getHeaderView(position, section.mHeader, parent) : null;
            section.bind(header, item);
            return section;
        }
    }
}
