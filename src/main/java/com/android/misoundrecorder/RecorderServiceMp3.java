package com.android.misoundrecorder;

import android.app.NotificationManager;
import android.content.Context;

public class RecorderServiceMp3 {
    /** The id under which RecordService posts its recording notification. */
    public static final int RECORDING_NOTIFICATION_ID = 123456;

    public static void removeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(RECORDING_NOTIFICATION_ID);
    }
}
