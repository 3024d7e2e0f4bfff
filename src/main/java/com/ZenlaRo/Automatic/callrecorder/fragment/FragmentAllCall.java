/*
 * Shows one tab's calls as a grouped list with pinned headers, and swaps it for a flat search list
 * while the action-bar search box holds text. Each instance reads its tab type from the arguments
 * written by newInstance and hands itself to the hosting MainActivity as resume and tab-change
 * listener; both callbacks just refresh the grouped adapter's views. The grouped adapter runs a
 * multi-select mode, and its mode-change callback, onCreateOptionsMenu and the back and home items
 * keep menu visibility, action-bar title and icon in step with that mode. Data changes in the
 * grouped adapter reload the search adapter. The settings item shows an interstitial ad first when
 * one is loaded, and settings open once the ad closes.
 */
package com.ZenlaRo.Automatic.callrecorder.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.ZenlaRo.Automatic.callrecorder.MainActivity;
import com.ZenlaRo.Automatic.callrecorder.R;
import com.ZenlaRo.Automatic.callrecorder.SettingActivity;
import com.ZenlaRo.Automatic.callrecorder.adapter.GroupContactInfoAdapter;
import com.ZenlaRo.Automatic.callrecorder.adapter.ListCallAdapter;
import com.foound.widget.AmazingListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FragmentAllCall extends Fragment implements MainActivity.OnResumeListener, MainActivity.OnChangeTabListener{
	/**
	 * Bundle key under which newInstance stores the tab position and onCreate reads it back.
	 */
	private static final String TAB_TYPE = "tab_type";

	private ListCallAdapter searchAdapter;

    /**
     * Passed to both adapters so each lists calls for this tab only.
     */
    private int tabType;

	private MainActivity activity;

	/**
	 * Menu from the latest onCreateOptionsMenu; it stays null until that runs, so onChangeMode
	 * checks it before touching items.
	 */
	Menu mMenu ;
	
	private GroupContactInfoAdapter mAdapter;

	private AmazingListView listCall;
	
	private ListView searchListView;
	
	/**
	 * Static, so every instance shares it: the tab whose search box was last in use, compared
	 * against MainActivity.currentTab on each query change.
	 */
	private static int oldTab = 0;
	
	/**
	 * Set by callFullAds; if that throws, it stays null and the settings item opens settings
	 * directly.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Creating the fragment through this method matters because onCreate calls
	 * getArguments().getInt, and getArguments() is null for a fragment made without arguments.
	 */
	public static FragmentAllCall newInstance(int position) {
		FragmentAllCall f = new FragmentAllCall();
		Bundle b = new Bundle();
		b.putInt(TAB_TYPE, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        tabType =  getArguments().getInt(TAB_TYPE);
        // The cast requires the host to be a MainActivity; the fragment then registers itself for
        // that activity's resume and tab-change callbacks.
        activity = (MainActivity) getActivity();
        activity.setOnResumeListener(this);
        activity.setOnChangeTabListener(this);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		
		 View rootView = inflater.inflate(R.layout.list_call_layout, container, false);
		 listCall = (AmazingListView) rootView.findViewById(R.id.listview_call);
		 mAdapter = new GroupContactInfoAdapter(activity, tabType);
		 // The header is inflated against listCall only for layout parameters and not attached,
		 // since the list pins it itself.
		 listCall.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_composer_header, listCall, false));
		 listCall.setAdapter(mAdapter);
		 
		 searchListView = (ListView) rootView.findViewById(R.id.listview_search);
		 searchAdapter = new ListCallAdapter(getActivity(), tabType);
		 searchListView.setAdapter(searchAdapter);
		 
		 // Wired after both adapters exist, because the data-change callback reloads
		 // searchAdapter.
		 mAdapter.setOnDataChangeListener(apdaterOnChangeData);
		 mAdapter.setOnChangeModeListener(adapterOnChangeMode);
		 
		 // A failure while setting up the ad is caught so the view is still returned.
		 try {
			callFullAds();
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		 return rootView;
    }
	
	private GroupContactInfoAdapter.DataChangeListener apdaterOnChangeData = new GroupContactInfoAdapter.DataChangeListener() {
		@Override
		public void onDataChange() {
			searchAdapter.reloadData();
		}
	};
	
	@Override
	public void onResume() {
		// Reloads the grouped list on every resume, so changes made in other screens show up.
		mAdapter.reloadData();
		super.onResume();
	}
	
	GroupContactInfoAdapter.OnChangeModeListener adapterOnChangeMode = new GroupContactInfoAdapter.OnChangeModeListener() {
		@Override
		public void onChangeMode(boolean deleteMultiFileMode) {
			activity.getActionBar().setTitle(getString(deleteMultiFileMode ? R.string.button_select : R.string.app_name));
			if (mMenu != null) {
				mMenu.findItem(R.id.setting).setVisible(!deleteMultiFileMode);
				mMenu.findItem(R.id.search).setVisible(!deleteMultiFileMode);
				// The back item is hidden in both modes; leaving multi-select goes through the
				// home button or the action-bar title instead.
				mMenu.findItem(R.id.back).setVisible(false);
				mMenu.findItem(R.id.share).setVisible(deleteMultiFileMode);
				mMenu.findItem(R.id.delete).setVisible(deleteMultiFileMode);
				mMenu.findItem(R.id.select_all).setVisible(deleteMultiFileMode);
				
				if (mAdapter.isSelectAll()) {
					mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_check_header);
				} else {
					mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_uncheck_header);
				}
				if(deleteMultiFileMode){
					activity.getActionBar().setIcon(R.drawable.ic_back);
					// The platform's action-bar title view is looked up by resource name so that
					// tapping the title in multi-select mode leaves that mode.
					int abTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
					activity.findViewById(abTitleId).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAdapter.exitDeleteMultiFileMode();									
							// The mode is read again after exiting, and the menu and title follow
							// whatever state the adapter reports.
							if (mAdapter.isInDeleteMultiFileMode()) {
								mMenu.findItem(R.id.setting).setVisible(false);
								mMenu.findItem(R.id.search).setVisible(false);
								mMenu.findItem(R.id.back).setVisible(false);
								mMenu.findItem(R.id.share).setVisible(true);
								mMenu.findItem(R.id.delete).setVisible(true);
								mMenu.findItem(R.id.select_all).setVisible(true);
								
								if (mAdapter.isSelectAll()) {
									mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_check_header);
								} else {
									mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_uncheck_header);
								}
								activity.getActionBar().setTitle(getString(R.string.button_select));
							} else {
								activity.getActionBar().setTitle(getString(R.string.app_name));
								mMenu.findItem(R.id.setting).setVisible(true);
								mMenu.findItem(R.id.search).setVisible(true);
								mMenu.findItem(R.id.back).setVisible(false);
								mMenu.findItem(R.id.share).setVisible(false);
								mMenu.findItem(R.id.delete).setVisible(false);
								mMenu.findItem(R.id.select_all).setVisible(false);
							}
						}
					});
				} else {
					activity.getActionBar().setIcon(R.drawable.app_icon);
				}
			}
		}
	};
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first keeps items already added by the activity or by an earlier call from
		// being duplicated.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
		mMenu = menu;
					
		// The menu is rebuilt from the adapter's current mode, so a menu recreated mid-selection
		// still shows share, delete and select-all.
		if (mAdapter.isInDeleteMultiFileMode()) {
			menu.findItem(R.id.setting).setVisible(false);
			menu.findItem(R.id.search).setVisible(false);
			menu.findItem(R.id.back).setVisible(false);
			menu.findItem(R.id.share).setVisible(true);
			menu.findItem(R.id.delete).setVisible(true);
			menu.findItem(R.id.select_all).setVisible(true);
			if (mAdapter.isSelectAll()) {
				menu.findItem(R.id.select_all).setIcon(R.drawable.ic_check_header);
			} else {
				menu.findItem(R.id.select_all).setIcon(R.drawable.ic_uncheck_header);
			}
	    	activity.getActionBar().setTitle(getString(R.string.button_select));
	    	activity.getActionBar().setIcon(R.drawable.ic_back);
		} else {
			activity.getActionBar().setTitle(getString(R.string.app_name));
			activity.getActionBar().setIcon(R.drawable.app_icon);
			menu.findItem(R.id.setting).setVisible(true);
			menu.findItem(R.id.search).setVisible(true);
			menu.findItem(R.id.back).setVisible(false);
		    menu.findItem(R.id.share).setVisible(false);
		    menu.findItem(R.id.delete).setVisible(false);
		    menu.findItem(R.id.select_all).setVisible(false);
			
		}
		
		final MenuItem searchMenu = menu.findItem(R.id.search);

		// A new SearchView is made on each menu creation with the action bar's themed context so
		// it matches the bar's styling.
		SearchView searchView = new SearchView(getActivity().getActionBar().getThemedContext());
		MenuItemCompat.setShowAsAction(searchMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);	

		// Collapsing and iconifying makes the search box start closed every time the menu is
		// rebuilt.
		searchMenu.collapseActionView();
		MenuItemCompat.setActionView(searchMenu, searchView);
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
		}
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView's default behaviour.
				return false;
			}
			@Override
			public boolean onQueryTextChange(final String newText) {
				// Example: with oldTab 0 and currentTab 0, typing "a" hides the grouped list and
				// searches; clearing the text restores it. After switching to tab 1, the first
				// change only resets the lists and sets oldTab to 1, and the next change searches.
				if(oldTab == MainActivity.currentTab){
					if(newText.length() == 0){
						listCall.setVisibility(View.VISIBLE);
						searchListView.setVisibility(View.GONE);
						searchAdapter.cancelSearch();
						mAdapter.reloadData();
					}else{
						listCall.setVisibility(View.GONE);
						searchListView.setVisibility(View.VISIBLE);
						
						// This listener already runs on the UI thread, so runOnUiThread runs the
						// search at once.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								searchAdapter.searchByName(newText);
							}
						});
					 }
				}else{
					listCall.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					searchAdapter.cancelSearch();
					mAdapter.reloadData();
					oldTab = MainActivity.currentTab;
				}
				return false;
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.setting:
			// When the ad is shown, settings open from onAdClosed instead of here.
			if(interstitialAd!=null && interstitialAd.isLoaded()){
				interstitialAd.show();
			}else{
				i = new Intent(getActivity(), SettingActivity.class);
				startActivity(i);
			}
			break;
		case R.id.select_all:
			// The icon is set to the state the tap moves to before the adapter changes its
			// selection.
			if (mAdapter.isSelectAll()) {
				item.setIcon(R.drawable.ic_uncheck_header);
				mAdapter.clearSelected();
			} else {
				item.setIcon(R.drawable.ic_check_header);						
				mAdapter.setSelectAll();
			}			
			break;
		case R.id.back:
			mAdapter.exitDeleteMultiFileMode();			
			
			if (mAdapter.isInDeleteMultiFileMode()) {
				mMenu.findItem(R.id.setting).setVisible(false);
				mMenu.findItem(R.id.search).setVisible(false);
				mMenu.findItem(R.id.back).setVisible(false);
				mMenu.findItem(R.id.share).setVisible(true);
				mMenu.findItem(R.id.delete).setVisible(true);
				mMenu.findItem(R.id.select_all).setVisible(true);
				
				if (mAdapter.isSelectAll()) {
					mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_check_header);
				} else {
					mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_uncheck_header);
				}
				activity.getActionBar().setTitle(getString(R.string.button_select));
			} else {
				activity.getActionBar().setTitle(getString(R.string.app_name));
				mMenu.findItem(R.id.setting).setVisible(true);
				mMenu.findItem(R.id.search).setVisible(true);
				mMenu.findItem(R.id.back).setVisible(false);
				mMenu.findItem(R.id.share).setVisible(false);
				mMenu.findItem(R.id.delete).setVisible(false);
				mMenu.findItem(R.id.select_all).setVisible(false);
			}
			break;
		case R.id.share:
			mAdapter.shareMultiFile();
			break;
		case R.id.delete:
			mAdapter.deleteMultiFile();
			break;
			
		// The action-bar home button behaves like the back item and leaves multi-select mode.
		case android.R.id.home:
			mAdapter.exitDeleteMultiFileMode();			
			
			if (mAdapter.isInDeleteMultiFileMode()) {
				mMenu.findItem(R.id.setting).setVisible(false);
				mMenu.findItem(R.id.search).setVisible(false);
				mMenu.findItem(R.id.back).setVisible(false);
				mMenu.findItem(R.id.share).setVisible(true);
				mMenu.findItem(R.id.delete).setVisible(true);
				mMenu.findItem(R.id.select_all).setVisible(true);
				
				if (mAdapter.isSelectAll()) {
					mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_check_header);
				} else {
					mMenu.findItem(R.id.select_all).setIcon(R.drawable.ic_uncheck_header);
				}
	    		activity.getActionBar().setTitle(getString(R.string.button_select));
			} else {
				activity.getActionBar().setTitle(getString(R.string.app_name));
				mMenu.findItem(R.id.setting).setVisible(true);
				mMenu.findItem(R.id.search).setVisible(true);
				mMenu.findItem(R.id.back).setVisible(false);
				mMenu.findItem(R.id.share).setVisible(false);
				mMenu.findItem(R.id.delete).setVisible(false);
				mMenu.findItem(R.id.select_all).setVisible(false);
			}
			break;
		default:
			break;
		}
		// Every case ends here, so the superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests one interstitial; settings open only from the close callback, so a failed or
	 * unshown ad never opens them through this path.
	 */
	private void callFullAds(){
		// Full Ads
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getString(R.string.ads_id_full));
		AdRequest adRequestFull = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequestFull);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
			@Override
			public void onAdClosed() {
				// Guards against a fragment that never got its activity reference before the ad
				// closed.
				if(activity!=null){
					Intent i = new Intent(activity,SettingActivity.class);
					startActivity(i);
				}
				super.onAdClosed();
			}
		});
	}

	/**
	 * Both callbacks only redraw the grouped list from the adapter's current data without
	 * reloading it.
	 */
	@Override
	public void onResumeCallback() {
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onChangeTabCallback() {
		mAdapter.notifyDataSetChanged();

	}
}
