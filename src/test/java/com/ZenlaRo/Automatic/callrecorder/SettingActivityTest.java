/*
 * Robolectric tests for the settings screen and the passcode screen. openSettings() reaches
 * SettingActivity through the main screen's settings action, so the launch itself is checked too.
 * Each setting is then read back through PreferencesUtils, where the recorder reads it. enter()
 * types digits on the keypad and presses Next, which drives the create, change and remove passcode
 * flows of EditPassCodeActivity.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ZenlaRo.Automatic.callrecorder.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the settings from the main screen's settings action. */
    private ActivityController<SettingActivity> openSettings() {
        // Checks that the settings action starts SettingActivity, then builds that activity from
        // the very intent the action sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private ActivityController<EditPassCodeActivity> passCode(String action) {
        return Robolectric.buildActivity(EditPassCodeActivity.class,
                new Intent(app, EditPassCodeActivity.class).putExtra("action", action)).setup();
    }

    /** Types the digits on the keypad, then presses Next (or Done). */
    private void enter(EditPassCodeActivity screen, String digits) {
        // Keys are indexed by digit through c - '0', so digits must hold only 0 to 9.
        int[] keys = {R.id.numlock_b0, R.id.numlock_b1, R.id.numlock_b2, R.id.numlock_b3, R.id.numlock_b4,
                R.id.numlock_b5, R.id.numlock_b6, R.id.numlock_b7, R.id.numlock_b8, R.id.numlock_b9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // Lets the work posted by the key presses run before Next reads the entry.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_next).performClick();
    }

    private String hint(EditPassCodeActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void settingsAreStoredWhereTheRecorderReadsThem() {
        SettingActivity settings = openSettings().get();
        // A single click leaves each of these four settings off.
        settings.findViewById(R.id.switch_allow_record).performClick();
        settings.findViewById(R.id.switch_record_in_call).performClick();
        settings.findViewById(R.id.switch_record_out_call).performClick();
        settings.findViewById(R.id.switch_show_notification).performClick();
        assertFalse(PreferencesUtils.getAllowRecord(app));
        assertFalse(PreferencesUtils.getRecordInCallEnable(app));
        assertFalse(PreferencesUtils.getRecordOutCallEnable(app));
        assertFalse(PreferencesUtils.getShowNotification(app));

        // Microphone stores a source other than 1, and voice call stores 1. The MPEG-4 choice
        // stores the MediaRecorder constant as the file format.
        settings.findViewById(R.id.radio_microphone).performClick();
        assertTrue(PreferencesUtils.getAudioSource(app) != 1);
        settings.findViewById(R.id.radio_voice_call).performClick();
        assertEquals(1, PreferencesUtils.getAudioSource(app));
        settings.findViewById(R.id.radio_mpeg_4).performClick();
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, PreferencesUtils.getFileExtension(app));

        EditText folder = (EditText) settings.findViewById(R.id.edt_save_path);
        // A bare folder name confirmed with Done is stored under the storage root with a trailing
        // slash, and the field then shows that full path.
        folder.setText("MyCalls");
        folder.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String expected = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyCalls/";
        assertEquals(expected, PreferencesUtils.getSavePath(app));
        assertEquals(expected, folder.getText().toString());

        // Turning the passcode on opens the passcode screen in create mode.
        settings.findViewById(R.id.switch_pass_enable).performClick();
        Intent create = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditPassCodeActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(EditPassCodeActivity.PASSCODE_ACTION_CREATE_NEW, create.getStringExtra("action"));
    }

    @Test
    public void passcodeIsCreatedOnlyWithFourMatchingDigits() {
        EditPassCodeActivity screen = passCode(EditPassCodeActivity.PASSCODE_ACTION_CREATE_NEW).get();
        // Three digits and Next only toast; a fourth digit is needed.
        enter(screen, "123");
        assertEquals("The passcode has four digits", ShadowToast.getTextOfLatestToast());
        assertTrue(((PasswordView) screen.findViewById(R.id.password_view)).getFingerDistance() > 0);
        // Back clears the digits, and their dots open again.
        screen.findViewById(R.id.numlock_bLeft).performClick();
        assertEquals(R.drawable.dot_open, shadowOf(screen.findViewById(R.id.pass_display_indicator_1).getBackground()).getCreatedFromResId());
        // Clear empties the entry before the real attempt.
        screen.findViewById(R.id.tv_clear).performClick();

        // Four digits move the screen to the confirm step.
        enter(screen, "1234");
        assertEquals("Confirm the passcode", hint(screen));
        // A mismatch animates the dots and stays on the screen, and nothing is saved until the two
        // entries match.
        enter(screen, "4321");
        assertNotNull(screen.findViewById(R.id.layout_indicator_group).getAnimation());
        assertFalse(screen.isFinishing());
        assertFalse(PreferencesUtils.getPassEnable(app));

        enter(screen, "1234");
        assertTrue(screen.isFinishing());
        assertEquals("1234", PreferencesUtils.getPass(app));
        assertTrue(PreferencesUtils.getPassEnable(app));
    }

    @Test
    public void changeAndRemoveAskForTheOldPasscode() {
        // A passcode is stored and enabled before the settings open, so the change option is
        // offered.
        PreferencesUtils.setPass(app, "1234");
        PreferencesUtils.setPassEnable(app, true);
        ActivityController<SettingActivity> settings = openSettings();
        settings.get().findViewById(R.id.tv_change_pass).performClick();
        Intent change = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(EditPassCodeActivity.PASSCODE_ACTION_CHANGE, change.getStringExtra("action"));

        EditPassCodeActivity screen = Robolectric.buildActivity(EditPassCodeActivity.class, change).setup().get();
        // A wrong old passcode animates the dots and keeps asking. The right one moves to a new
        // entry, which must be typed twice.
        enter(screen, "9999");
        assertEquals("Enter your old passcode", hint(screen));
        assertNotNull(screen.findViewById(R.id.layout_indicator_group).getAnimation());
        enter(screen, "1234");
        assertEquals("Enter a passcode", hint(screen));
        enter(screen, "5678");
        enter(screen, "5678");
        assertTrue(screen.isFinishing());
        assertEquals("5678", PreferencesUtils.getPass(app));

        // With the passcode on, the switch now starts remove mode. Entering the current passcode
        // disables it and resets the stored passcode to PREF_NULL_VALUE.
        settings.get().findViewById(R.id.switch_pass_enable).performClick();
        Intent destroy = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(EditPassCodeActivity.PASSCODE_ACTION_DESTROY, destroy.getStringExtra("action"));
        screen = Robolectric.buildActivity(EditPassCodeActivity.class, destroy).setup().get();
        enter(screen, "5678");
        assertTrue(screen.isFinishing());
        assertFalse(PreferencesUtils.getPassEnable(app));
        assertEquals(PreferencesUtils.PREF_NULL_VALUE, PreferencesUtils.getPass(app));
        // Back on the settings screen, the switch shows the passcode as off.
        settings.pause().resume();
        assertFalse(((Switch) settings.get().findViewById(R.id.switch_pass_enable)).isChecked());
    }
}
