package com.ZenlaRo.Automatic.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Recordings as RecordService leaves them: a file in the save folder and its row. */
class Recordings {
    static PausedExecutorService tasks;

    /**
     * AsyncTasks run on a paused executor that settle() drains. Each test has its own external
     * storage, so the share roots that FileProvider keeps for the whole process are dropped too.
     */
    static void pauseTasks() throws ReflectiveOperationException {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static void settle() {
        for (int i = 0; i < 5; i++) {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** callType 0 is incoming, 1 outgoing; date is "dd MM yyyy". */
    static ContactInfo add(Context context, String name, String number, int callType, String date, String time, long millis)
            throws IOException {
        File dir = new File(PreferencesUtils.getSavePath(context));
        dir.mkdirs();
        File file = new File(dir, number + "_" + millis + (callType == 0 ? "_in" : "_out") + ".amr");
        file.createNewFile();
        ContactInfo info = new ContactInfo();
        info.setName(name);
        info.setPhoneNumber(number);
        info.setCallType(callType);
        info.setDate(date);
        info.setTime(time);
        info.setTimeInMilis(millis);
        info.setRecordPath(file.getAbsolutePath());
        info.setFileName(file.getName());
        new SQLController(context).addCall(info);
        return info;
    }
}
