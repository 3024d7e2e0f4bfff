/*
 * Runs CallReceiver and RecordService together under Robolectric. The helpers send the phone
 * broadcasts and idle the main looper, and offHook builds and starts whatever service the receiver
 * asked for, returning null when it asked for none. Shadow MediaRecorders act as a device would:
 * one refuses to stop unless recording and counts stops, one fails every start. The tests check
 * the rows and files left behind, the notification texts, which settings and excluded numbers
 * prevent recording, and the alert screen after a failed start.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number extra is put even when null, so off-hook and idle carry no number.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void outgoing(String number) {
        // Outgoing calls give their number in a separate broadcast before any state change.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host runs the service the receiver started, if any. */
    private ServiceController<RecordService> offHook() {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
    }

    private String text(Notification notification) {
        // Reads the text line the service set on the notification.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Stops as a device does: only while recording. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can read it after the service is gone; reset at the start of the test
         * that uses it.
         */
        static int finished;

        @Implementation
        @Override
        protected void stop() {
            // A stop outside recording throws, so a count of 1 below means one started recording
            // was stopped once.
            if (getState() != STATE_RECORDING) throw new IllegalStateException("not recording");
            super.stop();
            finished++;
        }
    }

    @Test
    @Config(shadows = DeviceMediaRecorder.class)
    public void callsAreRecordedWithTheirDirectionAndIdleStopsTheService() {
        DeviceMediaRecorder.finished = 0;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        ServiceController<RecordService> call = offHook();
        assertNotNull(call);
        // Off-hook after ringing starts a foreground service.
        assertEquals("Recording call…", text(shadowOf(call.get()).getLastForegroundNotification()));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Idle only asks for a stop; the host leaves destroying the service to the test.
        assertNotNull(shadowOf(app).getNextStoppedService());
        call.destroy();
        assertEquals("Recording stopped", text(shadowOf(call.get()).getLastForegroundNotification()));
        assertEquals(1, DeviceMediaRecorder.finished);

        outgoing("5550200");
        offHook().destroy();

        // Tab 0 lists every direction, so both calls appear.
        List<ContactInfo> rows = new SQLController(app).kGetAllContact(0);
        assertEquals(2, rows.size());
        for (ContactInfo row : rows) {
            boolean in = row.getCallType() == 0;
            assertEquals(in ? "+15550100" : "5550200", row.getPhone_number());
            // The name is the number with the plus dropped, then four digits and five pairs of
            // digits, the direction and ".amr".
            assertTrue(row.getFileName(), row.getFileName().matches((in ? "15550100" : "5550200")
                    + "_\\d{4}(_\\d\\d){5}" + (in ? "_in" : "_out") + "\\.amr"));
            assertTrue(new File(PreferencesUtils.getSavePath(app), row.getFileName()).exists());
        }
    }

    @Test
    public void excludedNumbersAndSwitchedOffDirectionsStartNothing() {
        // Excluded in the same form the call rings with.
        new SQLController(app).addExcludeNumber("+15550100");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        assertNull(offHook());
        // Idle between calls clears the number and direction the receiver holds.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        PreferencesUtils.setRecordOutCallEnable(app, false);
        outgoing("5550200");
        assertNull(offHook());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        PreferencesUtils.setRecordOutCallEnable(app, true);
        // With recording off, even an enabled direction starts nothing.
        PreferencesUtils.setAllowRecord(app, false);
        outgoing("5550200");
        assertNull(offHook());
    }

    @Implements(MediaRecorder.class)
    public static class FailingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Every start fails, whichever audio source the service sets.
            throw new IllegalStateException("no audio source");
        }
    }

    @Test
    @Config(shadows = FailingMediaRecorder.class)
    public void failingOnBothSourcesDeletesTheFileAndOpensTheAlert() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550300");
        offHook();
        // The row and its file exist as soon as the service starts, before the failure is handled.
        File file = new File(new SQLController(app).kGetAllContact(0).get(0).getRecordPath());
        assertTrue(file.exists());

        // The cleanup and the alert run as delayed main-looper work, released by moving the clock
        // two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(file.exists());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());

        ActivityController<AlertActivity> screen = Robolectric.buildActivity(AlertActivity.class, alert).setup();
        // Back does not close the alert; only the OK button does.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        screen.get().findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.get().isFinishing());
    }
}
