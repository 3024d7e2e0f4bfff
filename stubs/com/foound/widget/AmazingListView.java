/*
 * Stand-in for the pinned-header list library's list view (com.foound.widget), which no package
 * registry serves: a small working replacement written from this app's callers.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the pinned header view over its top, filled by the AmazingAdapter for the
 * first visible row, so the current section's title stays in sight while scrolling.
 */
public class AmazingListView extends ListView {
    private View mHeaderView;
    private AmazingAdapter mAdapter;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = (AmazingAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition();
        if (mHeaderView == null || mAdapter == null || position >= mAdapter.getCount()) return;
        mAdapter.configurePinnedHeader(mHeaderView, position, 255);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
        drawChild(canvas, mHeaderView, getDrawingTime());
    }
}
