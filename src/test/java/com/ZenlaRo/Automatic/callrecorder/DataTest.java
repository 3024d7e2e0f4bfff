/*
 * Fills the database through Recordings with four calls over two days, deletes one recording's
 * file, and checks the sections Data builds for the all, outgoing and incoming tabs.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Pair;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.model.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void tabsGroupRecordingsByDayNewestFirstAndDropRowsWithoutFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fourth argument is the direction: rows with 0 show on the incoming tab 2, rows with
        // 1 on the outgoing tab 1.
        Recordings.add(context, "Ann", "111", 0, "01 03 2024", "09:00", 1709283600000L);
        Recordings.add(context, "Bob", "222", 1, "01 03 2024", "10:00", 1709287200000L);
        Recordings.add(context, "Cid", "333", 1, "02 03 2024", "08:00", 1709366400000L);
        ContactInfo gone = Recordings.add(context, "Dan", "444", 0, "02 03 2024", "07:00", 1709362800000L);
        // Dan's day still has Cid on the all tab, so it stays there; on the incoming tab it
        // becomes empty and is dropped.
        new File(gone.getRecordPath()).delete();

        List<Pair<String, List<ContactInfo>>> all = new Data(context, 0).getAllData();
        assertEquals(2, all.size());
        // The later day comes first, titled with the month as a short name.
        assertEquals("02 Mar 2024", all.get(0).first);
        assertEquals(1, all.get(0).second.size());
        assertEquals("Cid", all.get(0).second.get(0).getName());
        assertEquals("01 Mar 2024", all.get(1).first);
        // Within a day the later call, Bob's, comes before Ann's.
        assertEquals("Bob", all.get(1).second.get(0).getName());
        assertEquals("Ann", all.get(1).second.get(1).getName());
        // The row whose file is gone was deleted as it was read.
        for (ContactInfo row : new SQLController(context).kGetAllContact(0)) {
            assertFalse("Dan".equals(row.getName()));
        }

        List<Pair<String, List<ContactInfo>>> outgoing = new Data(context, 1).getAllData();
        assertEquals(2, outgoing.size());
        assertEquals("Cid", outgoing.get(0).second.get(0).getName());
        assertEquals("Bob", outgoing.get(1).second.get(0).getName());
        // Ann is incoming, so the outgoing tab keeps only Bob on the earlier day.
        assertEquals(1, outgoing.get(1).second.size());
        List<Pair<String, List<ContactInfo>>> incoming = new Data(context, 2).getAllData();
        assertEquals(1, incoming.size());
        assertEquals("Ann", incoming.get(0).second.get(0).getName());
    }
}
