/*
 * Robolectric tests, each checking one rule through the code that applies it. The rules are: how
 * the save folder path is built, the device check run on first start, the duration text with its
 * retriever release, the four-digit passcode limit, the toast for an unplayable file, and a
 * service that records with notifications off. CountingRetriever replaces the retriever shadow's
 * release() so the duration test can count releases.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.service.RecordService;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;
import com.ZenlaRo.Automatic.callrecorder.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on, each through the code that applies it. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void saveFolderIsRootedUnderExternalStorageWithATrailingSlash() {
        // The default folder is CallRecorder under external storage. A stored "/Rec" is appended
        // to the same root and gets the trailing slash.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root + "/CallRecorder/", PreferencesUtils.getSavePath(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferencesUtils.SAVE_PATH, "/Rec").commit();
        assertEquals(root + "/Rec/", PreferencesUtils.getSavePath(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferencesUtils.SAVE_PATH, "").commit();
        assertEquals(root + "/CallRecorder/", PreferencesUtils.getSavePath(app));
    }

    @Test
    public void deviceCheckOnFirstStartPicksTheFormatOnlyOnce() {
        // The board is set before the first start. The first start stores format 4, and a later
        // start keeps the value the user set, so the check runs only once.
        ShadowBuild.setBoard("MT6735");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, PreferencesUtils.getFileExtension(app));
        PreferencesUtils.setFileExtension(app, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, PreferencesUtils.getFileExtension(app));
    }

    /** Counts the retrievers let go. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static, so it is reset at the start of the test that uses it.
         */
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void rowDurationShowsHoursOnlyPastAnHour() throws Exception {
        CountingRetriever.released = 0;
        // 125400 ms is 125 s, or 2 min 5 s, shown as "02:05" with the leftover 400 ms dropped.
        // 3725000 ms is 1 h 2 min 5 s, which adds the hours field.
        ShadowMediaMetadataRetriever.addMetadata("/a.amr", MediaMetadataRetriever.METADATA_KEY_DURATION, "125400");
        ShadowMediaMetadataRetriever.addMetadata("/b.amr", MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        assertEquals("02:05", Utils.getDuration("/a.amr"));
        assertEquals("01:02:05", Utils.getDuration("/b.amr"));
        assertEquals("", Utils.getDuration("/missing.amr"));
        // There are three calls and three releases, so the retriever is let go even when the path
        // has no metadata and the result is "".
        assertEquals(3, CountingRetriever.released);
    }

    @Test
    public void aFifthDigitIsCutToFourWithAToast() {
        EditPassCodeActivity screen = Robolectric.buildActivity(EditPassCodeActivity.class,
                new Intent().putExtra("action", EditPassCodeActivity.PASSCODE_ACTION_CREATE_NEW)).setup().get();
        // Five presses of 7 on the create screen, with the looper idled after each so its posted
        // work runs.
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.numlock_b7).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("7777", ((PasswordView) screen.findViewById(R.id.password_view)).getPassword());
        assertEquals("The passcode has four digits", ShadowToast.getTextOfLatestToast());

        // A keypad made in code has its keys too.
        PasswordView made = new PasswordView(screen);
        // A PasswordView built in code, rather than inflated, still builds its keypad when given a
        // background.
        made.setButtonBackgrounds(R.drawable.dot_open);
        assertEquals(1, made.getChildCount());
    }

    @Test
    public void aFileThatCannotBePlayedGivesAToast() throws Exception {
        // Recordings.add leaves the file empty and no media info is registered, so preparing it
        // fails and the player shows a toast.
        ContactInfo info = Recordings.add(app, "Ann", "111", 0, "01 03 2024", "09:00", 1L);
        Robolectric.buildActivity(FilePlayActivity.class,
                new Intent().putExtra(FilePlayActivity.CONTACT_INFO_DATA, info)).setup();
        assertEquals("The file could not be played", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNotificationsOffTheServiceRecordsWithoutOne() {
        PreferencesUtils.setShowNotification(app, false);
        // The service is started with an empty number and a false call_type, while notifications
        // are off.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                new Intent().putExtra("number_phone", "").putExtra("call_type", false)).create().startCommand(0, 1);
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        // No foreground notification is posted, and the empty number is saved as "Unknown" in the
        // list read with 1.
        assertEquals("Unknown", new SQLController(app).kGetAllContact(1).get(0).getPhone_number());
        service.destroy();
        // Destroying the service also posts none.
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
