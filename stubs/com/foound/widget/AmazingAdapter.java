/*
 * Stand-in for the pinned-header list library's adapter (com.foound.widget), which no package
 * registry serves: a small working replacement written from this app's callers.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * A sectioned adapter: each row comes from getAmazingView and is then told whether it opens its
 * section, so it can show or hide its section header.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
        return res;
    }

    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the section of the given row. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
