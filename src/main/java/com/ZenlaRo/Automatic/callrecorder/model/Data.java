package com.ZenlaRo.Automatic.callrecorder.model;

import android.content.Context;
import android.util.Pair;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of one tab, grouped by day: one section per distinct date, titled "dd MMM yyyy",
 * newest day first. Days whose recordings are all gone are left out.
 */
public class Data {
    private Context mContext;
    private List<Pair<String, List<ContactInfo>>> allData = new ArrayList<>();

    public Data(Context context, int tabType) {
        mContext = context;
        loadData(tabType);
    }

    public List<Pair<String, List<ContactInfo>>> getAllData() {
        return allData;
    }

    public void loadData(int tabType) {
        SQLController db = new SQLController(mContext);
        List<Pair<String, List<ContactInfo>>> sections = new ArrayList<>();
        for (String title : db.getDistinctDate(tabType)) {
            // The titles come converted; the rows are stored under the "dd MM yyyy" form.
            List<ContactInfo> rows = db.getContactInfoByDate(Utils.reConvertDate(title), tabType);
            if (!rows.isEmpty()) {
                sections.add(new Pair<String, List<ContactInfo>>(title, rows));
            }
        }
        allData = sections;
    }
}
