/*
 * Shows the recorded calls for one tab type in a list. The rows come from
 * SQLController.kGetAllContact and are held twice: once as the full loaded set (originListContact)
 * and once as the shown, possibly filtered, subset (mArrayyListContact). getView draws each row
 * with name, time, avatar, call direction, favorite star and duration, and wires its clicks. A row
 * tap plays the recording, and the star toggles and stores the favorite flag. The popup menu
 * deletes, shares, opens the contact, calls, or toggles exclusion. Each database change ends in
 * reloadData, which reloads both lists in the background and then reapplies the stored search
 * text.
 */
package com.ZenlaRo.Automatic.callrecorder.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ZenlaRo.Automatic.callrecorder.FilePlayActivity;
import com.ZenlaRo.Automatic.callrecorder.R;
import com.ZenlaRo.Automatic.callrecorder.asynctask.LoadImageTask;
import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ListCallAdapter extends BaseAdapter {
    ViewHolder holder;
    LayoutInflater inflater;
    /**
     * Rows currently shown, which getCount and getItem read; while a search is active it is a
     * filtered copy of originListContact.
     */
    private ArrayList<ContactInfo> mArrayyListContact = new ArrayList<ContactInfo>();
    /**
     * Full list from the last database load; searchByName filters from it, so it must be refilled
     * on every reload or a search would show stale rows.
     */
    private ArrayList<ContactInfo> originListContact = new ArrayList<ContactInfo>();
    Activity mContext;
    private ContactInfo contactSelected, curentContactSelected;
    private SQLController mDb;
    /**
     * Tab type given to kGetAllContact both at construction and on every reload, so the adapter
     * keeps showing the same kind of rows.
     */
    int mTabType;
    /**
     * Lowercased text of the last search, empty when there is no filter; onPostExecute reruns the
     * search with it so filtering survives a reload.
     */
    private String searchString="";

    public ListCallAdapter(Activity context, int tabType) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mDb = new SQLController(mContext);
        mTabType = tabType;
        // Here the rows are read synchronously on the caller's thread, unlike reloadData; the
        // origin list then copies the shown list so both start equal.
        mArrayyListContact.addAll(getAllContactFromDB(tabType));
        originListContact.addAll(mArrayyListContact);

    }

    @Override
    public int getCount() {
        return mArrayyListContact.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return mArrayyListContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so the same record gets a different id once a
        // search filters the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows reuse their tagged view; either way every child view is looked up again
        // and each listener below replaces the one left from the row's previous contact.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_call_item_layout, null);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        final TextView tvName = (TextView) view.findViewById(R.id.tv_contact_name);
        TextView tvCreatTime = (TextView) view.findViewById(R.id.tv_create_time);
        ImageView imageAvatatar = (ImageView) view.findViewById(R.id.image_avatar);
        final ImageView imageCallType = (ImageView) view.findViewById(R.id.image_call_type);
        final TextView tvDuration = (TextView) view.findViewById(R.id.tv_call_duration);
        final ImageView imageFavor = (ImageView) view.findViewById(R.id.image_favorite);
        LinearLayout layoutFavor = (LinearLayout) view.findViewById(R.id.ll_favorite);
        final LinearLayout layoutMenu = (LinearLayout) view.findViewById(R.id.ll_item_menu);

        final ContactInfo contact = getItem(position);
        // An empty stored name falls back to a contacts lookup by phone number, posted to run on
        // the UI thread after the current pass.
        if (!contact.getName().equals(""))
            tvName.setText(contact.getName());
        else {
            tvName.post(new Runnable() {

                @Override
                public void run() {
                    tvName.setText(Utils.getContactName(mContext, contact.getPhone_number()));
                }
            });

        }
        tvCreatTime.setText(contact.getTime());

        // A new task per bind loads the avatar for this phone number into the row's image view.
        new LoadImageTask(mContext, imageAvatatar, contact.getPhone_number()).execute();
        // Call type 0 shows the incoming icon and any other value the outgoing one.
        imageCallType.setImageResource(contact.getCallType() == 0 ? R.drawable.ic_in_call
                : R.drawable.ic_out_call);
        // Importance 0 means not favorite; any other value shows the enabled star.
        imageFavor
        .setImageResource(contact.getImporttent() == 0 ? R.drawable.ic_favor_disable
                : R.drawable.ic_favor_enable);
        // The duration is read from the recording file in a posted runnable; if that throws, the
        // text view is left as it was.
        tvDuration.post(new Runnable() {

            @Override
            public void run() {
                try {
                    tvDuration.setText(Utils.getDuration(contact.getRecordPath()));
                } catch (Exception e) {
                }
            }
        });
        // The whole ContactInfo travels as a Serializable extra under
        // FilePlayActivity.CONTACT_INFO_DATA.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FilePlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(FilePlayActivity.CONTACT_INFO_DATA, contact);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        layoutFavor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between 0 and 1 (for example 0 becomes 1 and the star turns on); the icon
                // changes at once, then the flag is stored and the list reloaded from the
                // database.
                contact.setImporttent(contact.getImporttent() == 0 ? 1 : 0);
                imageFavor
                .setImageResource(contact.getImporttent() == 0 ? R.drawable.ic_favor_disable
                        : R.drawable.ic_favor_enable);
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
        return view;
    }

    public class ViewHolder {
        TextView name, phone, date, file;
        ImageView imgMenu;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Opens its own SQLController instead of mDb; it runs on the UI thread from the constructor
     * and on a background thread from LoadSearchDataTask.
     */
    private ArrayList<ContactInfo> getAllContactFromDB(int tabType) {
        SQLController db = new SQLController(mContext);
        ArrayList<ContactInfo> arrContact = db.kGetAllContact(tabType);
        return arrContact;
    }

    private void showPopupMenu(View v, final ContactInfo contact) {
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.getMenuInflater().inflate(R.menu.menu_list_item, popup.getMenu());
        // Exclusion status is computed once when the menu opens, and the same captured value sets
        // the menu title and drives ignore, so the label and the action agree.
        final boolean isExludeNumber = Utils.isExcludeNumber(contact.getPhone_number(),
                mDb.getExcludeNumberArr());
        if (isExludeNumber) {
            // The item at index 4 is titled as an include option when the number is already
            // excluded, and as an exclude option otherwise.
            popup.getMenu().getItem(4).setTitle(mContext.getString(R.string.included_list));
        } else
            popup.getMenu().getItem(4).setTitle(mContext.getString(R.string.options_exclude));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids not listed do nothing, yet true is still returned, so every click counts as
                // handled.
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
                        ignore(contact,isExludeNumber);
                        break;
                }

                return true;
            }
        });

        popup.show();// showing popup menu
    }

    /**
     * Asks for confirmation first; OK removes the database row, then the recording file, then
     * reloads, and cancel only closes the dialog.
     */
    private void delete(final ContactInfo contact) {

        AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                mContext, R.style.KDialogLight));
        confirmDelDialog.setTitle(mContext.getString(R.string.delete_record_title));
        confirmDelDialog.setMessage(mContext.getString(R.string.delete_record_content));
        confirmDelDialog.setPositiveButton(mContext.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDb.deleteDataContact(contact);
                        Utils.deleteFile(contact.getRecordPath());
                        reloadData();
                        dialog.dismiss();
                    }
                });
        confirmDelDialog.setNegativeButton(mContext.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        confirmDelDialog.create().show();
    }

    private void share(final ContactInfo contact) {
        share(contact.getRecordPath());
    }

    /**
     * Finds the contact id for the stored number and opens that contact entry with request code
     * 105; any exception from the lookup or the launch is ignored.
     */
    private void detail(final ContactInfo contact) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_URI,
                    String.valueOf(Utils.getContactIDFromNumber(mContext,
                            contact.getPhone_number())));
            intent.setData(uri);
            mContext.startActivityForResult(intent, 105);
        } catch (Exception e) {
        }

    }

    private void call(final ContactInfo contact) {
        // ACTION_CALL places the call directly to the stored number through a tel: URI.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhone_number()));
        mContext.startActivity(intent);
    }

    /**
     * Excluded numbers are removed from the exclusion list and others are added, using the flag
     * captured when the menu opened; the list is reloaded either way.
     */
    private void ignore(final ContactInfo contact, boolean isExcludeNumber) {
        if(isExcludeNumber)
            mDb.removeExcludeNumber(contact.getPhone_number());
        else
            mDb.addExcludeNumber(contact.getPhone_number());
        reloadData();
    }
    /**
     * Sends the recording through a chooser: ACTION_SEND with one empty recipient, the file's
     * share URI from Utils.getShareUri, and type audio/mpeg. A null path does nothing, and
     * exceptions are only printed.
     */
    private void share(String filePath) {
        try {
            if (filePath != null) {
                try {
                    if (new File(filePath) != null) {
                        try {
                            String to = "";
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[] {
                                to
                            });
                            email.putExtra(Intent.EXTRA_STREAM, Utils.getShareUri(mContext, new File(filePath)));
                            // The read grant lets the chosen app open the content URI that points
                            // at the recording.
                            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            email.setType("audio/mpeg");
                            mContext.startActivity(Intent.createChooser(email, "Share file "));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The query is lowercased with Locale.US and matched as a substring of the name or phone
     * number, each lowercased with the default locale. For example, "ann" keeps both "Joanna" and
     * "Ann". Empty text restores the full list and clears searchString.
     */
    public void searchByName(String text) {
        text = text.toLowerCase(Locale.US);
        mArrayyListContact.clear();
        if (text.length() == 0) {
            mArrayyListContact.addAll(originListContact);
            searchString="";
        } else {
            searchString = text;
            for (ContactInfo ci : originListContact) {
                if (ci.getName().toLowerCase(Locale.getDefault()).contains(text)
                        || ci.getPhone_number().toLowerCase(Locale.getDefault()).contains(text)) {
                    mArrayyListContact.add(ci);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows every row again and clears searchString, so a later reload keeps the whole list.
     */
    public void cancelSearch() {
        mArrayyListContact.clear();
        mArrayyListContact.addAll(originListContact);
        searchString = "";
        notifyDataSetChanged();
    }

    public void reloadData() {
        // The rows are read in the background; the lists change on the UI thread, which then
        // notifies.
        LoadSearchDataTask task = new LoadSearchDataTask(mTabType);
        // Each call starts a new task with its own progress dialog.
        task.execute();

    }

    /**
     * onPreExecute shows a progress dialog, doInBackground reads the rows for tabType into loaded,
     * and onPostExecute, back on the UI thread, swaps both lists and refreshes the view.
     */
    private class LoadSearchDataTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        int tabType = 0;
        ArrayList<ContactInfo> loaded;

        LoadSearchDataTask(int tabType) {
            this.tabType = tabType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            loaded = getAllContactFromDB(tabType);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // Both lists are replaced with the loaded rows; the origin list copies the shown one
            // so they match before any filter is reapplied.
            mArrayyListContact.clear();
            originListContact.clear();
            mArrayyListContact.addAll(loaded);
            originListContact.addAll(mArrayyListContact);
            // searchByName refills the shown list from the new origin list and notifies on its
            // own.
            if(!searchString.equals(""))
                searchByName(searchString);

            // The handler is created on the UI thread, so this second notify runs after
            // onPostExecute returns.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(mContext.getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
