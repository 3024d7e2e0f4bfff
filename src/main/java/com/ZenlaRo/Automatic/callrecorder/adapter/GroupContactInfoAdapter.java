/*
 * Backs a sectioned list of call recordings: the rows come from Data as pairs of a section title
 * and its ContactInfo list, and a flat list position is mapped to a section and row by walking the
 * section sizes in order. Each row opens FilePlayActivity on click, or toggles its selection once
 * a long click has turned on multi-select mode. The favourite toggle, the popup menu actions and
 * the deletes write through mDb and then call reloadData, which refills allContact and calls
 * notifyDataSetChanged, which also calls the DataChangeListener. setOnDataChangeListener must be
 * called before anything can notify, and setOnChangeModeListener before multi-select mode is
 * entered or left, because both listeners are called without a null check.
 */
package com.ZenlaRo.Automatic.callrecorder.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenlaRo.Automatic.callrecorder.FilePlayActivity;
import com.ZenlaRo.Automatic.callrecorder.R;
import com.ZenlaRo.Automatic.callrecorder.asynctask.LoadImageTask;
import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.model.Data;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;
import com.foound.widget.AmazingAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Section i covers the flat positions from the sum of the earlier sections' sizes up to that sum
 * plus its own size, exclusive; getCount, getItem, getPositionForSection and getSectionForPosition
 * all rely on this layout.
 */
public class GroupContactInfoAdapter extends AmazingAdapter {
    private Data mData;
    private Activity mActivity;
    /**
     * Sections in display order, with first as the header title and second as its rows; each
     * reload replaces the whole list.
     */
    private List<Pair<String, List<ContactInfo>>> allContact;
    private SQLController mDb;
    /**
     * The tab type is passed to Data in the constructor and again on every reload.
     */
    int mTabType;
    /**
     * While true, a row click toggles that row's selection instead of opening the player, and the
     * favourite and menu buttons are hidden.
     */
    private boolean mInDeleteMultiFileMode;
    /**
     * Membership is tested with contains, so it depends on ContactInfo.equals; a reload builds new
     * row objects, so old entries may stop matching.
     */
    private ArrayList<ContactInfo> selectedItem = new ArrayList<>();

    DataChangeListener listener;


    static class ViewHolder {
        TextView tvName;
        ImageView imageAvatatar;
        TextView tvCreatTime;
        ImageView imageCallType;
        LinearLayout layoutFavor;
        TextView tvDuration;
        ImageView imageFavor;
        LinearLayout layoutMenu;
    }

    /**
     * Loads the data here, on the calling thread, before the adapter is first drawn.
     */
    public GroupContactInfoAdapter(Activity activity, int type) {
        mActivity = activity;
        mData = new Data(mActivity, type);
        allContact = mData.getAllData();
        mDb = new SQLController(mActivity);
        mTabType = type;
    }

    @Override
    public int getCount() {
        // Adds up the section sizes; for example sections of 3 and 2 rows give a count of 5.
        int res = 0;
        for (int i = 0; i < allContact.size(); i++) {
            res += allContact.get(i).second.size();
        }
        return res;
    }

    @Override
    public ContactInfo getItem(int position) {
        // c is the first flat position of section i; for sizes 3 and 2, position 4 fails the range
        // 0 to 2, then c becomes 3 and 4 falls in 3 to 4, giving row 1 of section 1. A position
        // past the end returns null.
        int c = 0;
        for (int i = 0; i < allContact.size(); i++) {
            if (position >= c && position < c + allContact.get(i).second.size()) {
                return allContact.get(i).second.get(position - c);
            }
            c += allContact.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift.
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {

    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The same header view is reused, so it has to be hidden again when it is not wanted;
        // otherwise a recycled row would keep an old title.
        if (displaySectionHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, but every child view and every listener is set again
        // on each call, so the listeners hold the contact for this position.
        View res;
        if (convertView == null) {
            res = mActivity.getLayoutInflater().inflate(R.layout.list_call_item_layout, null);
        } else {
            res = convertView;
        }
        TextView tvName = (TextView) res.findViewById(R.id.tv_contact_name);
        TextView tvCreatTime = (TextView) res.findViewById(R.id.tv_create_time);
        ImageView imageAvatatar = (ImageView) res.findViewById(R.id.image_avatar);
        ImageView imageCallType = (ImageView) res.findViewById(R.id.image_call_type);
        TextView tvDuration = (TextView) res.findViewById(R.id.tv_call_duration);
        ImageView imageFavor = (ImageView) res.findViewById(R.id.image_favorite);
        LinearLayout layoutFavor = (LinearLayout) res.findViewById(R.id.ll_favorite);
        LinearLayout layoutMenu = (LinearLayout) res.findViewById(R.id.ll_item_menu);
        LinearLayout layoutItem = (LinearLayout) res.findViewById(R.id.item_layout);
        final CheckBox checkbox = (CheckBox) res.findViewById(R.id.checkbox_selected);
        // The checkbox only mirrors the selection; the row's own click listener changes it, so the
        // box is kept from taking touches.
        checkbox.setClickable(false);
        checkbox.setEnabled(false);

        final ContactInfo contact = getItem(position);
        if (mInDeleteMultiFileMode) {
            layoutFavor.setVisibility(View.INVISIBLE);
            layoutMenu.setVisibility(View.INVISIBLE);
            checkbox.setVisibility(View.VISIBLE);
        } else {
            layoutFavor.setVisibility(View.VISIBLE);
            layoutMenu.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
        }
        // The background and check state are set on every bind because a recycled view keeps the
        // last row's look.
        if (checkContainItem(contact)) {
            layoutItem.setBackgroundColor(Color.parseColor("#40fe5722"));
            checkbox.setChecked(true);
        } else {
            layoutItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
            checkbox.setChecked(false);
        }
        // An empty stored name is looked up by phone number, posted to the view's queue so it runs
        // after this bind returns.
        if (!contact.getName().equals("")) {
            tvName.setText(contact.getName());
        } else {
            tvName.post(new Runnable() {
                @Override
                public void run() {
                    tvName.setText(Utils.getContactName(mActivity, contact.getPhone_number()));
                }
            });
        }

        tvCreatTime.setText(contact.getTime());
        // A new LoadImageTask is started on every bind, including rebinds of the same row.
        new LoadImageTask(mActivity, imageAvatatar, contact.getPhone_number()).execute();
        // Call type 0 shows the incoming icon; any other value shows the outgoing one.
        imageCallType.setImageResource(contact.getCallType() == 0 ? R.drawable.ic_in_call : R.drawable.ic_out_call);
        // getImporttent 0 shows the disabled favourite icon; any other value shows the enabled
        // one.
        imageFavor.setImageResource(contact.getImporttent() == 0 ? R.drawable.ic_favor_disable : R.drawable.ic_favor_enable);
        // The duration is read from the recording after this bind returns; if that throws, the
        // text is left as it was.
        tvDuration.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tvDuration.setText(Utils.getDuration(contact.getRecordPath()));
                } catch (Exception e) {

                }
            }
        });


        // In multi-select mode only this row's colour and checkbox are updated, with no
        // notifyDataSetChanged; otherwise the contact is passed to FilePlayActivity as a
        // Serializable extra.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInDeleteMultiFileMode) {
                    if (checkContainItem(contact)) {
                        selectedItem.remove(contact);
                        layoutItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
                        checkbox.setChecked(false);

                    } else {
                        selectedItem.add(contact);
                        layoutItem.setBackgroundColor(Color.parseColor("#40fe5722"));
                        checkbox.setChecked(true);
                    }

                } else {
                    Intent intent = new Intent(mActivity, FilePlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(FilePlayActivity.CONTACT_INFO_DATA, contact);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }

            }
        });

        // A value of 1 becomes 0 and any other value becomes 1; the icon changes at once, then the
        // value is saved and the whole list reloads.
        layoutFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.getImporttent() == 1) {
                    contact.setImporttent(0);
                    imageFavor.setImageResource(R.drawable.ic_favor_disable);
                } else {
                    contact.setImporttent(1);
                    imageFavor.setImageResource(R.drawable.ic_favor_enable);
                }
                mDb.updateImprotent(contact);
                reloadData();
            }
        });

        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(layoutMenu, contact);
            }
        });
        // The pressed row becomes the first selection. Returning true consumes the long press, so
        // no click follows it, and a long press while already in the mode does nothing.
        res.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mInDeleteMultiFileMode) {
                    mInDeleteMultiFileMode = true;
                    modeListener.onChangeMode(mInDeleteMultiFileMode);
                    selectedItem.add(contact);
                    notifyDataSetChanged();
                }
                return true;
            }
        });

        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped; for sizes 3 and 2, section 1 returns 3 and section 5
        // is clamped to 1, also returning 3. With no sections the clamp gives -1, the loop does
        // not match, and 0 is returned.
        if (section < 0) section = 0;
        if (section >= allContact.size()) section = allContact.size() - 1;
        int c = 0;
        for (int i = 0; i < allContact.size(); i++) {
            if (section == i) {
                return c;
            }
            c += allContact.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns -1 for a position past the end; bindSectionHeader and configurePinnedHeader
        // index getSections with this result, so they need a valid position.
        int c = 0;
        for (int i = 0; i < allContact.size(); i++) {
            if (position >= c && position < c + allContact.get(i).second.size()) {
                return i;
            }
            c += allContact.get(i).second.size();
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Rebuilt from allContact on every call, so it always matches the current sections.
        String[] res = new String[allContact.size()];
        for (int i = 0; i < allContact.size(); i++) {
            res[i] = allContact.get(i).first;
        }
        return res;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        listener.onDataChange();
    }

    /**
     * onPreExecute shows a progress dialog. doInBackground hands the reload to the UI thread, and
     * onPostExecute dismisses the dialog and refreshes the list.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        int tabType;

        LoadDataTask(int tabType) {
            this.tabType = tabType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Data is reloaded for the tab before allContact is read from it; a fresh
                    // SQLController replaces mDb.
                    mData.loadData(tabType);
                    mDb = new SQLController(mActivity);
                    allContact = mData.getAllData();

                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mActivity);
            pDialog.setMessage(mActivity.getString(R.string.loading));
            pDialog.show();
        }
    }

    /**
     * Each call starts its own task with its own progress dialog; calls are not merged.
     */
    public void reloadData() {
        LoadDataTask task = new LoadDataTask(mTabType);
        task.execute();
    }

    private void showPopupMenu(View v, ContactInfo contact) {
        PopupMenu popup = new PopupMenu(mActivity, v);
        popup.getMenuInflater().inflate(R.menu.menu_list_item, popup.getMenu());
        // The exclude state is read once when the menu opens and passed on to ignore, so the
        // action matches the label the user saw.
        boolean isExludeNumber = Utils.isExcludeNumber(contact.getPhone_number(), mDb.getExcludeNumberArr());
        if (isExludeNumber) {
            // Item index 4 is the fifth entry of menu_list_item; its title switches between
            // included_list and options_exclude.
            popup.getMenu().getItem(4).setTitle(mActivity.getString(R.string.included_list));
        } else {
            popup.getMenu().getItem(4).setTitle(mActivity.getString(R.string.options_exclude));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_del:
                        delete(contact);
                        break;
                    case R.id.menu_share:
                        share(contact);
                        break;
                    case R.id.menu_detail:
                        detail(contact);
                        break;
                    case R.id.menu_call:
                        call(contact);
                        break;
                    case R.id.menu_ignore:
                        ignore(contact, isExludeNumber);
                        break;
                }
                return true;
            }
        });
        // Icons are forced through reflection before the menu is shown.
        setForceShowIcon(popup);
        popup.show();
    }

    private void delete(final ContactInfo contact) {
        // On OK the row is deleted and a reload started before the recording file is removed;
        // Cancel only closes the dialog.
        AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.KDialogLight));
        confirmDelDialog.setTitle(mActivity.getString(R.string.delete_record_title));
        confirmDelDialog.setMessage(mActivity.getString(R.string.delete_record_content));
        confirmDelDialog.setPositiveButton(mActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDb.deleteDataContact(contact);
                reloadData();
                Utils.deleteFile(contact.getRecordPath());
                dialog.dismiss();
            }
        });
        confirmDelDialog.setNegativeButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDelDialog.create().show();
    }

    private void share(final ContactInfo contact) {
        share(contact.getRecordPath());
    }

    private void detail(final ContactInfo contact) {
        try {
            // The contact id is looked up from the phone number and opened in the contacts app
            // with request code 105; any exception is swallowed and nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_URI,
                    String.valueOf(Utils.getContactIDFromNumber(mActivity, contact.getPhone_number())));
            intent.setData(uri);
            mActivity.startActivityForResult(intent, 105);
        } catch (Exception ex) {

        }
    }

    private void call(final ContactInfo contact) {
        // ACTION_CALL places the call directly without a dialer step, which Android allows only
        // with the call permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhone_number()));
        mActivity.startActivity(intent);
    }

    private void ignore(final ContactInfo contact, boolean isExcludeNumber) {
        // Removes the number from the exclude list if it was excluded when the menu opened,
        // otherwise adds it, then reloads.
        if (isExcludeNumber) {
            mDb.removeExcludeNumber(contact.getPhone_number());
        } else {
            mDb.addExcludeNumber(contact.getPhone_number());
        }
        reloadData();
    }

    private void share(final String filePath) {
        // Sends one recording as audio/mpeg through a chooser, with a single empty recipient and
        // read permission on the shared URI; errors are only printed.
        try {
            if (filePath != null && new File(filePath) != null) {
                try {
                    String to = "";
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    email.putExtra(Intent.EXTRA_STREAM, Utils.getShareUri(mActivity, new File(filePath)));
                    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    email.setType("audio/mpeg");
                    mActivity.startActivity(Intent.createChooser(email, "Share file "));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener is called from every notifyDataSetChanged, so it must be set before the first
     * reload or selection change.
     */
    public void setOnDataChangeListener(DataChangeListener _listener) {
        listener = _listener;
    }

    public interface DataChangeListener {
        void onDataChange();
    }

    /**
     * force show icon
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with true when a long press enters multi-select mode and with false from
     * exitDeleteMultiFileMode.
     */
    public interface OnChangeModeListener {
        void onChangeMode(boolean isDeleteMultifileModeOn);
    }

    OnChangeModeListener modeListener;

    public void setOnChangeModeListener(OnChangeModeListener listener) {
        modeListener = listener;
    }

    private boolean checkContainItem(final ContactInfo contact) {
        // Uses ContactInfo.equals through List.contains.
        return selectedItem.contains(contact);
    }

    public void exitDeleteMultiFileMode() {
        // Leaving the mode also drops the selection, so the next long press starts from one item.
        mInDeleteMultiFileMode = false;
        selectedItem.clear();
        modeListener.onChangeMode(false);
        notifyDataSetChanged();
    }

    public boolean isInDeleteMultiFileMode() {
        return mInDeleteMultiFileMode;
    }

    public void deleteMultiFile() {
        // An empty selection shows a toast instead of a dialog.
        if (selectedItem.size() > 0) {
            showDialogDeleteMultiFile();
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.emty_to_delete), Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialogDeleteMultiFile() {
        // Pruning comes first, so the count in the message covers only records whose file still
        // exists; for example, 5 selected with 2 files missing gives a message with 3.
        emptyRemovedItem();
        AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.KDialogLight));
        confirmDelDialog.setTitle(mActivity.getString(R.string.delete_record_title));
        confirmDelDialog.setMessage(mActivity.getString(R.string.delete_multi_record_content_1) + " " + selectedItem.size() + " " + mActivity.getString(R.string.delete_multi_record_content_2));
        confirmDelDialog.setPositiveButton(mActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Each item is deleted in turn; exitDeleteMultiFileMode then clears the selection
                // and leaves the mode.
                for (int i = 0; i < selectedItem.size(); i++) {
                    deleteWithoutConfirm(selectedItem.get(i));
                }
                exitDeleteMultiFileMode();
                dialog.dismiss();
            }
        });
        confirmDelDialog.setNegativeButton(mActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDelDialog.create().show();
    }

    /**
     * Each call starts its own reload, so deleting n records starts n reload tasks.
     */
    public void deleteWithoutConfirm(ContactInfo contact) {
        mDb.deleteDataContact(contact);
        reloadData();
        Utils.deleteFile(contact.getRecordPath());
    }

    public void shareMultiFile() {
        if (selectedItem.size() > 0) {
            // Sends every selected recording as a FileProvider URI, readable by the receiver, in
            // one ACTION_SEND_MULTIPLE with a wildcard type. An empty selection shows a toast
            // instead.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.abc_shareactionprovider_share_with));
            intent.setType("*/*");
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (ContactInfo ci : selectedItem) {
                File file = new File(ci.getRecordPath());
                Uri uri = Utils.getShareUri(mActivity, file);
                files.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.emty_to_share), Toast.LENGTH_SHORT).show();
        }
    }

    public void setSelectAll() {
        // Rebuilds the selection from every flat position in order, using getItem.
        selectedItem.clear();
        for (int i = 0; i < getCount(); i++) {
            selectedItem.add(getItem(i));
        }
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selectedItem.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Compares sizes only: any selection with at least getCount entries counts as all
        // selected, whatever its members.
        if (selectedItem.size() < getCount()) return false;
        return true;
    }

    private void emptyRemovedItem() {
        // Builds a new list with only the records whose file exists, and replaces selectedItem
        // with it rather than editing it in place. The others' rows are deleted and the list
        // reloads, as a list read drops such rows too.
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        for (ContactInfo ci : selectedItem) {
            File f = new File(ci.getRecordPath());
            if (f.exists()) {
                result.add(ci);
            } else {
                deleteWithoutConfirm(ci);
            }
        }
        selectedItem = result;
    }
}
