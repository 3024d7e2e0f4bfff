/*
 * Supplies one page per entry in TAB_ICON_IDS, so the array's length of four sets the page count.
 * Each page is a FragmentAllCall built with its position as its index.
 */
package com.ZenlaRo.Automatic.callrecorder.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ZenlaRo.Automatic.callrecorder.R;
import com.ZenlaRo.Automatic.callrecorder.fragment.FragmentAllCall;

public class MyPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index order pairs each icon with the fragment index of the same position.
     */
    private int[] TAB_ICON_IDS;
    Context mContext;

    public MyPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        TAB_ICON_IDS = new int[4];
        TAB_ICON_IDS[0] = R.drawable.ic_call;
        TAB_ICON_IDS[1] = R.drawable.ic_call_out;
        TAB_ICON_IDS[2] = R.drawable.ic_call_in;
        TAB_ICON_IDS[3] = R.drawable.ic_star;

    }

    // The title carries the tab's icon resource id as text.
    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the icon's resource id as decimal text; for example, position 3 gives the
        // ic_star id as a string.
        return "" + TAB_ICON_IDS[position];
    }

    @Override
    public int getCount() {
        return TAB_ICON_IDS.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The position, 0 to 3, goes straight to newInstance, matching the icon at the same index.
        return FragmentAllCall.newInstance(position);
    }
}
