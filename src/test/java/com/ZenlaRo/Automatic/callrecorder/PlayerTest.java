/*
 * Robolectric tests for the player screen, opened as a tap on a row opens it. Setup stores one
 * recording, fills its file with 1536 bytes, and registers 65000 ms of media with
 * ShadowMediaPlayer so playback can be prepared. The row tap on MainActivity yields the intent
 * that builds FilePlayActivity. The tests then check the details shown, play and pause, back,
 * share, favourite and delete.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private ContactInfo ann;
    private FilePlayActivity player;

    /** Opens the player the way a tap on the recording's row does. */
    @Before
    public void open() throws Exception {
        // Tasks are paused before any activity exists, so settle() later controls when the delete
        // task runs.
        Recordings.pauseTasks();
        ann = Recordings.add(RuntimeEnvironment.getApplication(), "Ann", "111", 0, "01 03 2024", "09:00", 1709283600000L);
        // 1536 bytes is 1536 / 1024 = 1.5 KB, which is the size the details show.
        try (FileOutputStream out = new FileOutputStream(ann.getRecordPath())) {
            out.write(new byte[1536]);
        }
        // Without media info for this path, ShadowMediaPlayer cannot prepare the file. 65000 ms is
        // 1 min 5 s, which the screen shows as "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ann.getRecordPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Recordings.settle();
        ListView list = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.listview_call);
        // Only one recording exists, so the first child is Ann's row.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        player = Robolectric.buildActivity(FilePlayActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Reports the resource id that the image's drawable was loaded from.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheRecordingAndShowsItsDetails() {
        assertEquals("Ann", text(R.id.tv_name));
        assertEquals("111", text(R.id.tv_phone));
        assertEquals(new File(ann.getRecordPath()).getName(), text(R.id.tv_file_name));
        assertEquals("1.5 KB", text(R.id.tv_file_size));
        assertEquals(ann.getRecordPath(), text(R.id.tv_file_path));
        assertEquals("01:05", text(R.id.duration_time));
        // Playback starts on open, so the button shows pause; a click pauses playback and the icon
        // flips to play.
        assertEquals(R.drawable.btn_pause, image(R.id.btn_play_pause));
        player.findViewById(R.id.btn_play_pause).performClick();
        assertEquals(R.drawable.btn_play, image(R.id.btn_play_pause));
        player.findViewById(R.id.image_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void sharesStarsAndDeletesTheRecording() {
        // Share wraps an ACTION_SEND in a chooser. The inner intent carries a content URI and
        // grants read permission on it.
        player.findViewById(R.id.image_upload).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Starring switches to the enabled white star and saves it, so the row is listed with 3,
        // as on the favourites tab.
        player.findViewById(R.id.layout_favorite).performClick();
        assertEquals(R.drawable.ic_favor_white_enable, image(R.id.image_favor));
        assertEquals(1, new SQLController(player).kGetAllContact(3).size());

        // Delete asks first. Confirming and settling removes the file and the row and finishes the
        // screen.
        player.findViewById(R.id.image_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.settle();
        assertFalse(new File(ann.getRecordPath()).exists());
        assertEquals(0, new SQLController(player).kGetAllContact(0).size());
        assertTrue(player.isFinishing());
    }
}
