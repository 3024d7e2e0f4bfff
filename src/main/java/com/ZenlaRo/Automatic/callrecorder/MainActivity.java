package com.ZenlaRo.Automatic.callrecorder;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ZenlaRo.Automatic.callrecorder.adapter.MyPagerAdapter;

/**
 * The start screen: four pages of recordings (all, outgoing, incoming, favourites), one action bar
 * tab per page.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

    /** The page on screen; set before the tab-change listener is told. */
    public static int currentTab = 0;

    private ViewPager mViewPager;
    private OnResumeListener onResumeListener;
    private OnChangeTabListener onChangeTabListener;

    public interface OnResumeListener {
        void onResumeCallback();
    }

    public interface OnChangeTabListener {
        void onChangeTabCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Picks the output format for devices that need it, on the first start only.
        PreferencesUtils.checkAmpliDevices(this);

        final ActionBar actionBar = getActionBar();
        // FragmentAllCall leaves selection mode on android.R.id.home.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        MyPagerAdapter adapter = new MyPagerAdapter(this, getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                currentTab = position;
                if (onChangeTabListener != null) onChangeTabListener.onChangeTabCallback();
            }
        });
        currentTab = 0;
        // The page title carries the tab's icon resource id as text.
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setIcon(Integer.parseInt(adapter.getPageTitle(i).toString()))
                    .setTabListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onResumeListener != null) onResumeListener.onResumeCallback();
    }

    public void setOnResumeListener(OnResumeListener listener) {
        onResumeListener = listener;
    }

    public void setOnChangeTabListener(OnChangeTabListener listener) {
        onChangeTabListener = listener;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
