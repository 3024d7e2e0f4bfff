/*
 * Cancels, through the system NotificationManager, the notification with RecordService's
 * RECORDING_NOTIFICATION_ID; other notifications stay.
 */
package com.android.misoundrecorder;

import android.app.NotificationManager;
import android.content.Context;

import com.ZenlaRo.Automatic.callrecorder.service.RecordService;

public class RecorderServiceMp3 {
    public static void removeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(RecordService.RECORDING_NOTIFICATION_ID);
    }
}
