/*
 * Drives the app through the Robolectric host by hand. Broadcasts are delivered by idling the main
 * looper, a service the receiver starts is built and started by the test, and its stop is honoured
 * only if the receiver asked for one. The screen is then laid out at 360 by 640 dp on xhdpi, 720
 * by 1280 pixels, and drawn into a bitmap.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZenlaRo.Automatic.callrecorder.service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, as a phone would: one incoming call goes through the phone's
 * broadcasts (recorded by the app), then the launcher activity opens. Prints the screen's texts
 * and saves target/app-start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the contacts lookup answer with a name for the number that rings.
        Contacts.install("5550100", "Alice");
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        // No number here: the receiver kept the one from the ringing broadcast.
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // The host only records the start request; it is null when the receiver chose not to
        // record.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<RecordService> call = started == null ? null
                : Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        // Destroys the service only when idle made the receiver ask for a stop, so the recording
        // is finished before the list loads.
        if (call != null && shadowOf(app).getNextStoppedService() != null) call.destroy();

        Recordings.pauseTasks();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Recordings.settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getActionBar().getTitle()
                + ", tabs: " + activity.getActionBar().getTabCount());
        printTexts(root);
        // Uses the size the window took during setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Fails if the target folder does not exist, as when run outside Maven.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/app-start.png");
    }

    private static void phoneState(Application app, String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Runs the queued delivery so the receiver has handled this state before the next one is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // Skips invisible and gone views with all they contain, then prints each non-empty
        // TextView depth first, buttons included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
