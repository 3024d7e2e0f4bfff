/*
 * Robolectric tests that drive the main call list. Before each test, AsyncTasks are switched to a
 * paused executor, two recordings are stored (Ann incoming, Bob outgoing), MainActivity is built
 * and the queued work is drained with settle(). The helpers find a pager page by its fragment tag,
 * a row by the name it shows, and the menu the shadow recorded. Any action that reloads a list
 * must be followed by settle() before its rows are read.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built fresh in start() for each test, after the recordings exist, so its first load already
     * sees them.
     */
    private MainActivity activity;
    /**
     * Kept so tests can compare record paths and check that the files were removed.
     */
    private ContactInfo ann, bob;

    @Before
    public void start() throws Exception {
        // Must come before the activity is built so that the activity's list-loading tasks queue
        // on the paused executor, where settle() can run them in a known order.
        Recordings.pauseTasks();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ann = Recordings.add(context, "Ann", "111", 0, "01 03 2024", "09:00", 1709283600000L);
        // Bob is outgoing (type 1) and on a different date from Ann, so each row opens its own
        // section and only Bob appears on the outgoing tab.
        bob = Recordings.add(context, "Bob", "222", 1, "02 03 2024", "10:00", 1709370000000L);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued tasks and idles the main looper for five rounds, so loads that post further
        // loads also finish.
        Recordings.settle();
    }

    private View page(int position) {
        // This is the tag a FragmentPagerAdapter gives its page fragments. The page must already
        // have been created, or findFragmentByTag returns null and getView() throws.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private ListView list(int position) {
        return (ListView) page(position).findViewById(R.id.listview_call);
    }

    /** The on-screen row showing that name. */
    private View row(ListView list, String name) {
        // Scans only the rows attached as child views, not every adapter item. It returns null
        // when no row matches, so a caller that chains a call on the result would throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name);
            if (name.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.settle();
    }

    @Test
    public void startShowsFourPagesWithIconsAndPageChangesSetTheTab() {
        ActionBar bar = activity.getActionBar();
        assertEquals("Call Recorder", bar.getTitle());
        assertEquals(4, bar.getTabCount());
        // The expected icon for each tab, in tab order, compared by the resource id each drawable
        // was loaded from.
        int[] icons = {R.drawable.ic_call, R.drawable.ic_call_out, R.drawable.ic_call_in, R.drawable.ic_star};
        for (int i = 0; i < 4; i++) {
            assertEquals(icons[i], shadowOf(bar.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        ListView all = list(0);
        assertEquals(2, all.getAdapter().getCount());
        // Bob's row opens its section, so its header is visible and shows the stored date with a
        // short month name.
        TextView header = (TextView) row(all, "Bob").findViewById(R.id.header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("02 Mar 2024", header.getText().toString());
        View bobRow = row(all, "Bob");
        assertEquals("10:00", ((TextView) bobRow.findViewById(R.id.tv_create_time)).getText().toString());
        // Bob is outgoing and not starred, so the row shows the outgoing icon and the disabled
        // star.
        assertEquals(R.drawable.ic_out_call, shadowOf(((ImageView) bobRow.findViewById(R.id.image_call_type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_favor_disable, shadowOf(((ImageView) bobRow.findViewById(R.id.image_favorite)).getDrawable()).getCreatedFromResId());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Turning the pager updates both the static MainActivity.currentTab and the selected
        // action-bar tab.
        pager.setCurrentItem(2);
        assertEquals(2, MainActivity.currentTab);
        assertEquals(2, bar.getSelectedNavigationIndex());
        // The link works the other way too: selecting tab 1 moves the pager. settle() lets that
        // page load, and it holds only the outgoing call.
        bar.selectTab(bar.getTabAt(1));
        Recordings.settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, list(1).getAdapter().getCount());
    }

    @Test
    public void rowOpensThePlayerWithItsRecording() {
        // A row tap starts FilePlayActivity with the row's ContactInfo as a serializable extra,
        // and the record path identifies the recording.
        row(list(0), "Ann").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePlayActivity.class.getName(), intent.getComponent().getClassName());
        ContactInfo shown = (ContactInfo) intent.getSerializableExtra(FilePlayActivity.CONTACT_INFO_DATA);
        assertEquals(ann.getRecordPath(), shown.getRecordPath());
    }

    @Test
    public void rowStarMovesItIntoFavouritesAndMenuExcludesTheNumber() {
        // The star area marks Ann as a favourite. The favourites page is created and loaded only
        // after the pager moves to position 3.
        row(list(0), "Ann").findViewById(R.id.ll_favorite).performClick();
        Recordings.settle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        Recordings.settle();
        assertEquals(1, list(3).getAdapter().getCount());
        assertEquals("Ann", ((ContactInfo) list(3).getAdapter().getItem(0)).getName());

        // Item 4 of the row menu toggles exclusion, and its title tells which way the toggle will
        // go for the row's number.
        row(list(0), "Ann").findViewById(R.id.ll_item_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Exclude from recording", popup.getMenu().getItem(4).getTitle());
        // The popup's own listener is called, as a tap on that item would call it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(4));
        Recordings.settle();
        assertTrue(new SQLController(activity).getExcludeNumberArr().contains("111"));
        row(list(0), "Ann").findViewById(R.id.ll_item_menu).performClick();
        // When the menu is reopened, it reads the exclude list again, so the title has switched.
        assertEquals("Include in recording", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(4).getTitle());
    }

    @Test
    public void selectionModeSelectsAllAndDeletesTheRowsAndFiles() {
        // A long click enters selection mode: the title becomes "Select", delete is shown and
        // settings is hidden.
        row(list(0), "Ann").performLongClick();
        Recordings.settle();
        assertEquals("Select", activity.getActionBar().getTitle());
        assertTrue(menu().findItem(R.id.delete).isVisible());
        assertFalse(menu().findItem(R.id.setting).isVisible());

        // Tapping the only selected row empties the selection: delete only tells so.
        row(list(0), "Ann").performClick();
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertEquals("No recording selected to delete", ShadowToast.getTextOfLatestToast());

        // Select all, then share: both files go out in one ACTION_SEND_MULTIPLE as content URIs
        // rather than file paths.
        shadowOf(activity).clickMenuItem(R.id.select_all);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("content", ((android.net.Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getScheme());
        shadowOf(activity).clickMenuItem(R.id.delete);
        // The confirmation counts the selected rows before anything is deleted.
        assertEquals("Delete 2 recordings?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Confirming removes the files and the database rows, empties the list and leaves
        // selection mode.
        confirm();
        assertEquals(0, list(0).getAdapter().getCount());
        assertFalse(new File(ann.getRecordPath()).exists());
        assertFalse(new File(bob.getRecordPath()).exists());
        assertEquals(0, new SQLController(activity).kGetAllContact(0).size());
        assertEquals("Call Recorder", activity.getActionBar().getTitle());
    }

    @Test
    public void homeOrTheTitleLeaveSelectionMode() {
        row(list(0), "Ann").performLongClick();
        // The home button leaves selection mode and restores the normal title and menu.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("Call Recorder", activity.getActionBar().getTitle());
        assertTrue(menu().findItem(R.id.setting).isVisible());
        assertFalse(menu().findItem(R.id.delete).isVisible());

        row(list(0), "Ann").performLongClick();
        assertEquals("Select", activity.getActionBar().getTitle());
        // The platform's action-bar title view is found by name, and a tap on it also leaves
        // selection mode.
        activity.findViewById(activity.getResources().getIdentifier("action_bar_title", "id", "android")).performClick();
        assertEquals("Call Recorder", activity.getActionBar().getTitle());
        assertFalse(menu().findItem(R.id.delete).isVisible());
    }

    @Test
    public void searchFiltersByNameOrNumberAndEmptyTextRestoresTheList() {
        // The SearchView is the action view of the search menu item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu().findItem(R.id.search));
        // "22" matches only Bob's number; the separate search list becomes visible and holds the
        // matches.
        search.setQuery("22", false);
        Recordings.settle();
        ListView results = (ListView) page(0).findViewById(R.id.listview_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Bob", ((ContactInfo) results.getAdapter().getItem(0)).getName());
        // This is read without settle(), so the name filter applies straight away; "ann" in lower
        // case still finds Ann.
        search.setQuery("ann", false);
        assertEquals("Ann", ((ContactInfo) results.getAdapter().getItem(0)).getName());

        // An empty query hides the search list and shows the call list again.
        search.setQuery("", false);
        Recordings.settle();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, list(0).getVisibility());
        // The cleared query is not applied again when the lists reload.
        assertEquals(2, results.getAdapter().getCount());
        // The database search on a name returns a cursor with the one matching row.
        assertEquals(1, new SQLController(activity).searchByInputText("Bob").getCount());
    }
}
