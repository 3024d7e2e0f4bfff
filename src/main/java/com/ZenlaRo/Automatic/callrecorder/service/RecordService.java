/*
 * Records one phone call to a file for each start command. onStartCommand reads the number and
 * direction from the intent extras and calls makeOutputFile, which creates the empty file and
 * inserts its database row. It then configures the shared recorder and starts it with the chosen
 * audio source, retrying once with the microphone. The recorder and recording fields are shared
 * with the error callback and onDestroy, which stops and releases whatever recorder is still held.
 * updateNotification keeps the service in the foreground under a fixed id, showing a recording
 * state while it runs and a stopped state from onDestroy.
 */
package com.ZenlaRo.Automatic.callrecorder.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ZenlaRo.Automatic.callrecorder.AlertActivity;
import com.ZenlaRo.Automatic.callrecorder.MainActivity;
import com.ZenlaRo.Automatic.callrecorder.PreferencesUtils;
import com.ZenlaRo.Automatic.callrecorder.R;
import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;
import com.android.misoundrecorder.RecorderServiceMp3;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordService extends Service implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    /**
     * Fixed id passed to startForeground, so the recording and stopped notifications replace each
     * other instead of stacking.
     */
    public static final int RECORDING_NOTIFICATION_ID = 123456;

    /**
     * Set to the service itself on each start command. makeOutputFile, updateNotification and
     * onDestroy read preferences through it, so they rely on onStartCommand having run first.
     */
    private Context context;
    /**
     * Replaced by a new instance on each start command and set to null wherever it has already
     * been released, which is how onDestroy tells whether it still has to stop it.
     */
    private MediaRecorder recorder = null;
    /**
     * Output file of the current call; the delayed alert also deletes it when both start attempts
     * fail.
     */
    private File recording = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through start commands.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;

        recorder = new MediaRecorder();

        Context c = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        // Output format chosen in Preferences
        int audioformat = PreferencesUtils.getFileExtension(context);

        // Get audio source from Preferences
        int audioSource = PreferencesUtils.getAudioSource(c);

        // Callers must supply both extras. call_type true marks an incoming call, which gives the
        // file an _in suffix and call type 0 in the database; false gives _out and 1.
        String number_phone = intent.getExtras().getString("number_phone");
        boolean call_type = intent.getExtras().getBoolean("call_type");

        // A missing or empty number falls back to the localized unknown-number string, which then
        // also becomes part of the file name.
        if (number_phone == null || number_phone.isEmpty())
            number_phone = getString(R.string.unknown_number);

        // The file is created and the database row inserted before the recorder is configured. A
        // later prepare or start failure deletes the file, and the lists drop a row whose file is
        // gone.
        recording = makeOutputFile(prefs, number_phone, call_type);

        // Without a writable folder or file there is nothing to record into, so the new recorder
        // is released before returning.
        if (recording == null) {
            recorder.release();
            recorder = null;
            return START_NOT_STICKY;
        }

        // A stored source of 1 selects the call's voice stream; any other value records from the
        // microphone.
        recorder.setAudioSource((audioSource == 1 ? MediaRecorder.AudioSource.VOICE_CALL : MediaRecorder.AudioSource.MIC));
        recorder.setOutputFormat(audioformat);
        // A failure to set the encoder is only printed, and setup continues.
        try {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }catch (Exception e) {
            e.printStackTrace();
        }

        recorder.setOutputFile(recording.getAbsolutePath());

        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);

        // An I/O failure in prepare ends the command with the recorder released and the file
        // deleted.
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            recording.delete();
            return START_NOT_STICKY;
        }

        try {
            recorder.start();
        } catch (Exception e) {
            // Retry with the microphone as audio source
            recorder.reset();
            // After reset the recorder is back in its initial state, so every setting is applied
            // again in the order MediaRecorder requires: source, format, encoder, output file,
            // then prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(audioformat);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
            try {
                recorder.prepare();
            } catch (IOException ee) {
                recorder.release();
                recorder = null;
                recording.delete();
                return START_NOT_STICKY;
            }
            try {
                recorder.start();
            } catch (Exception eee) {
                eee.printStackTrace();
                // The handler binds to the thread running onStartCommand, the main thread. After
                // 2000 ms it deletes the file and opens AlertActivity; NEW_TASK is needed because
                // a service has no activity task to join.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(RecordService.this, AlertActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            recording.delete();
                        }catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        startActivity(intent);
                    }
                }, 2000);
                // Nothing records, so no notification is posted; onDestroy releases the recorder.
                return START_NOT_STICKY;
            }

            // After the microphone fallback starts, a disabled notification setting also calls
            // RecorderServiceMp3.removeNotification.
            if (PreferencesUtils.getShowNotification(context)) {
                updateNotification(true);
            }else{
                RecorderServiceMp3.removeNotification(context);
            }
        }

        // Reached once either the first start or the microphone retry has succeeded.
        if (PreferencesUtils.getShowNotification(context))
            updateNotification(true);

        return START_NOT_STICKY;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        mr.release();
        // Released, so onDestroy must not touch it again.
        recorder = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is null whenever setup was aborted. stop finalizes the file; it throws when
        // nothing was recorded, and the recorder is released either way.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
        }

        // Switches the ongoing notification to the stopped state; context must already have been
        // set by onStartCommand.
        if (PreferencesUtils.getShowNotification(context))
            updateNotification(false);
    }

    /**
     * Returns the new, empty output file after recording it in the database, or null when the
     * folder cannot be created or written or any later step throws. onStartCommand treats null as
     * the signal to abort.
     */
    private File makeOutputFile(SharedPreferences prefs, String phone_number, boolean type) {

        File file;
        File dir = new File(PreferencesUtils.getSavePath(context));

        // if save folder does not exist, re-create it //
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                return null;
            }
        } else {
            if (!dir.canWrite()) {
                return null;
            }
        }

        // The row stores the contact's display name, the number with all spaces removed, and the
        // call direction. The display name is the number itself when the lookup finds no contact.
        SQLController sqlcon = new SQLController(getApplicationContext());
        ContactInfo contactInfo = new ContactInfo();
        String name = Utils.getContactName(context, phone_number);
        contactInfo.setName(name);
        contactInfo.setPhoneNumber(Utils.standardlizeString(phone_number));
        contactInfo.setCallType((type ? 0 : 1));
        contactInfo.setPhoneState(1);

        // The row date uses the dd MM yyyy pattern that Utils.convertDate parses for display,
        // while the file name uses a timestamp down to the second.
        String date =new SimpleDateFormat("dd MM yyyy", java.util.Locale.US).format(new Date());
        String date_time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", java.util.Locale.US).format(new Date());
        contactInfo.setDate(date);
        String time = new SimpleDateFormat("HH:mm", java.util.Locale.US).format(new Date());
        contactInfo.setTime(time);
        contactInfo.setTimeInMilis(System.currentTimeMillis());

        // Build file extension
        String extension = "";
        int audioformat = PreferencesUtils.getFileExtension(context);
        try {
            // Only the three listed formats get an extension; any other stored format leaves the
            // file name without one.
            switch (audioformat) {
                case MediaRecorder.OutputFormat.THREE_GPP:
                    extension = ".3gpp";
                    break;
                case MediaRecorder.OutputFormat.MPEG_4:
                    extension = ".m4a";
                    break;
                case MediaRecorder.OutputFormat.AMR_NB:
                    extension = ".amr";
                    break;
            }

            // The save path is joined without adding a separator, so it must already end with one.
            // For example, number +4412345 on an incoming 3GPP call gives the save path followed
            // by 4412345_, the timestamp, then _in.3gpp, once the next step removes the plus.
            String path = PreferencesUtils.getSavePath(context) + phone_number + "_" + date_time + (type ? "_in" : "_out") + extension;
            // Only the first plus sign is removed; a second one would stay in the name.
            if(path.contains("+")){
                int tmpIndex = path.indexOf("+");
                String newName = path.substring(0, tmpIndex) + path.substring(tmpIndex+1);
                path = newName;
            }
            file = new File(path);
            // createNewFile returns false without throwing when the file already exists, and the
            // row is still added in that case.
            file.createNewFile();
            contactInfo.setRecordPath(file.getAbsolutePath());
            contactInfo.setFileName(file.getName());
            sqlcon.addCall(contactInfo);

        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    /**
     * Builds an ongoing notification and hands it to startForeground under the fixed id, so each
     * call replaces the previous one. True shows the recording text and opens MainActivity; false
     * shows the stop text and opens it with the name extra set.
     */
    private void updateNotification(Boolean status) {
        int icon;
        // Lollipop and later get the transparent variant of the small icon.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.app_icon_small_tran;
        } else {
            icon = R.drawable.app_icon_small;
        }


        CharSequence tickerText = getString(R.string.app_name);
        CharSequence contentTitle = getString(R.string.app_name);
        CharSequence contentText;
        Intent notificationIntent;
        PendingIntent contentIntent;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setSmallIcon(icon);

        Notification notification;
        if (status) {
            contentText = getString(R.string.notification_content_recording);

            notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both branches use request code 0 and an equal intent, and extras do not count toward
            // equality, so they share one PendingIntent. FLAG_UPDATE_CURRENT drops the "name" extra
            // that the stopped state left in it.
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(contentIntent)
                    .setTicker(tickerText)
                    .setOngoing(true)
                    .setContentTitle(contentTitle)
                    .setShowWhen(false)
                    .setContentText(contentText);

        } else {
            contentText = getString(R.string.stop_recording);

            notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("name",true);
            // FLAG_UPDATE_CURRENT makes the shared PendingIntent carry the "name" extra until the
            // next recording.
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(contentIntent)
                    .setTicker(tickerText)
                    .setOngoing(true)
                    .setContentTitle(contentTitle)
                    .setShowWhen(false)
                    .setContentText(contentText);
        }

        notification = mBuilder.build();
        startForeground(RECORDING_NOTIFICATION_ID, notification);
    }
}
