/*
 * Plays back one recorded call, given as a serialized ContactInfo in the launching intent, and
 * shows its contact name, number, avatar, file name, size, path and favourite flag. onCreate reads
 * the extra, binds the views and their listeners through initView, fills in the labels, then calls
 * playFile. playFile creates the single MediaPlayer that the play button, the seek bar and the 100
 * ms seekUpdation loop all share. stopMedia, run from onDestroy, ends that loop and releases the
 * player. Delete and favourite write through SQLController, share hands the file to a chooser, and
 * a banner ad stays hidden until it has loaded.
 */
package com.ZenlaRo.Automatic.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.model.ContactInfo;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Locale;

public class FilePlayActivity extends Activity {
    /**
     * Key under which the caller must store a Serializable ContactInfo; onCreate reads it without
     * any null check, so a launch without this extra fails there.
     */
    public static String CONTACT_INFO_DATA = "contact_info_data";
    AdView adView;
    Context context;
    private MediaPlayer mPlayer;
    /**
     * Three-field pattern read from resources in initView, used for times of one hour or more;
     * initView runs before playFile, so it is set before the duration is first formatted.
     */
    private String mTimerFormat = "";
    private TextView tvName, tvPhone, tvFileName, tvFileSize, tvFilePath, elapseTime, durationTime;
    private LinearLayout imageBack, imageUpload , imageDelete,layoutFavor;
    private ImageView imageAvatar, imageFavor;
    private ImageButton btnPlayPause;
    private SeekBar progressSeekbar;
    private ContactInfo mContactInfo;
    /**
     * Built while the activity is constructed, so it posts to the main thread's looper and the
     * posted run may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Set near the end of onCreate and cleared in onDestroy only while it still points at this
     * activity, so getInstance returns null before creation completes or after the screen is
     * destroyed.
     */
    public static FilePlayActivity instance;

    public static FilePlayActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_k_player_layout);
        context = this;
        Intent thisIntent = getIntent();
        Bundle bundle = thisIntent.getExtras();
        mContactInfo = (ContactInfo) bundle.getSerializable(CONTACT_INFO_DATA);
        initView();
        tvPhone.setText(mContactInfo.getPhone_number());
        // getName must not be null. An empty name shows the contact name that resolves for the
        // number, and hides the label when none does.
        if (!mContactInfo.getName().equals("")) {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(mContactInfo.getName());
        } else {
            String contactName = Utils.getContactName(this, mContactInfo.getPhone_number());
            if (contactName.equals(mContactInfo.getPhone_number())) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setText(contactName);
            }

        }
        tvFileName.setText(mContactInfo.getFileName());
        tvFileName.setSelected(true);
        tvFileSize.setText(Utils.getFileSizeByPath(mContactInfo.getRecordPath()));
        tvFilePath.setSelected(true);
        tvFilePath.setText(mContactInfo.getRecordPath());
        Bitmap bitmap = Utils.getBitmapByContactNumberPlayFile(this, mContactInfo.getPhone_number(), true);
        if (bitmap != null) {
            imageAvatar.setImageBitmap(bitmap);
        }
        // Favourite flag 0 shows the disabled star; any other value shows the enabled one.
        imageFavor.setImageResource(mContactInfo.getImporttent() == 0 ? R.drawable.ic_favor_white_disable : R.drawable.ic_favor_white_enable);
        // Needs initView to have run first, because playFile writes to the play button, seek bar
        // and duration label.
        playFile(mContactInfo.getRecordPath());
        instance = this;
        try {
            // Any failure while loading the ad is caught, so it cannot stop the player screen from
            // opening.
            callAds();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        // Kept hidden until onAdLoaded fires, so no empty banner space shows when no ad arrives.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * The banner follows the activity lifecycle: paused in onPause, resumed here, destroyed in
     * onDestroy.
     */
    public void onResume(){
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    private void initView() {
        btnPlayPause = (ImageButton) findViewById(R.id.btn_play_pause);
        progressSeekbar = (SeekBar) findViewById(R.id.progress_seekbar);

        elapseTime = (TextView) findViewById(R.id.elapse_time);
        durationTime = (TextView) findViewById(R.id.duration_time);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        imageBack = (LinearLayout) findViewById(R.id.image_back);
        imageUpload = (LinearLayout) findViewById(R.id.image_upload);
        tvFileName = (TextView) findViewById(R.id.tv_file_name);
        tvFileSize = (TextView) findViewById(R.id.tv_file_size);
        tvFilePath = (TextView) findViewById(R.id.tv_file_path);
        imageAvatar = (ImageView) findViewById(R.id.image_avatar);
        imageDelete=(LinearLayout) findViewById(R.id.image_del);
        imageFavor=(ImageView)findViewById(R.id.image_favor);
        layoutFavor=(LinearLayout)findViewById(R.id.layout_favorite);
        mTimerFormat = getString(R.string.timer_format_remain);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // mPlayer stays null when playFile failed; the resulting exception is caught
                    // below and reported with the same load-failure toast.
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        btnPlayPause.setImageResource(R.drawable.btn_play);

                    } else {
                        // After playback completes, start plays the file again from the beginning,
                        // and the icon switches back to pause.
                        mPlayer.start();
                        btnPlayPause.setImageResource(R.drawable.btn_pause);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.fail_to_load_file), Toast.LENGTH_SHORT).show();
                }
            }
        });

        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // updateSeekChange ignores the position while paused, so seeking only works during
                // playback.
                updateSeekChange(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateSeekChange(seekBar.getProgress());
            }
        });

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePlayActivity.this.onBackPressed();
            }
        });

        imageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share( mContactInfo.getRecordPath());
            }
        });
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(new ContextThemeWrapper(FilePlayActivity.this, R.style.KDialogLight));
                confirmDelDialog.setTitle(getString(R.string.delete_record_title));
                confirmDelDialog.setMessage(getString(R.string.delete_record_content));
                confirmDelDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed before the file is deleted; finish then
                        // leads to onDestroy, which releases the player.
                        SQLController db = new SQLController(FilePlayActivity.this);
                        db.deleteDataContact(mContactInfo);
                        Utils.deleteFile(mContactInfo.getRecordPath());
                        dialog.dismiss();
                        finish();
                    }
                });
                confirmDelDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDelDialog.create().show();
            }
        });
        layoutFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag between 0 and 1, updates the star, and saves the new value
                // straight away.
                mContactInfo.setImporttent(mContactInfo.getImporttent()==0?1:0);
                imageFavor.setImageResource(mContactInfo.getImporttent() == 0 ? R.drawable.ic_favor_white_disable : R.drawable.ic_favor_white_enable);
                SQLController mDb = new SQLController(FilePlayActivity.this);
                mDb.updateImprotent(mContactInfo);
            }
        });

    }

    private void playFile(String filePath) {
        try {
            // MediaPlayer.create returns null when the file cannot be prepared, and the next call
            // then throws into the catch, which leaves mPlayer null and shows a toast.
            mPlayer = MediaPlayer.create(FilePlayActivity.this, Uri.parse(filePath));
            mPlayer.setLooping(false);
            mPlayer.start();
            btnPlayPause.setImageResource(R.drawable.btn_pause);
            // The bar's maximum is the duration in milliseconds, so getCurrentPosition can be used
            // directly as the progress value.
            progressSeekbar.setMax(mPlayer.getDuration());
            durationTime.setText(formatLongToTimeString(mPlayer.getDuration()));

            // Starts the refresh loop; each pass posts run again, which calls seekUpdation.
            seekUpdation();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    btnPlayPause.setImageResource(R.drawable.btn_play);
                    // Pins the bar at its end once playback finishes, because seekUpdation stops
                    // moving it when the player is not playing.
                    progressSeekbar.setProgress(mPlayer.getDuration());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FilePlayActivity.this, getString(R.string.fail_to_load_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posted by seekUpdation every 100 ms; calling seekUpdation again keeps the loop alive until
     * stopMedia removes it.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };

    // Refreshes the seek bar and elapsed time, then reschedules itself every 100 ms
    private void seekUpdation() {
        // The repost below runs even when the player is null or paused, so the loop keeps ticking
        // and the display picks up again as soon as playback resumes.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                progressSeekbar.setProgress(mPlayer.getCurrentPosition());
                // Example: 754,000 ms gives 754 s, which shows as 12:34; 3,725,000 ms gives 3725
                // s, which is passed to mTimerFormat as 1, 2 and 5.
                long currentDuration = mPlayer.getCurrentPosition() / 1000;

                String currentDurationText;
                // Values from one hour up use the three-field mTimerFormat; the rest show as
                // mm:ss.
                if (currentDuration >= 3600) {
                    currentDurationText = String.format(Locale.US, mTimerFormat, currentDuration / 3600, (currentDuration / 60) % 60, currentDuration % 60);
                } else {
                    currentDurationText = String.format(Locale.US, "%02d:%02d", (currentDuration / 60) % 60, currentDuration % 60);
                }
                elapseTime.setText(currentDurationText);
            }
        }
        handler.postDelayed(run, 100);
    }

    private String formatLongToTimeString(long timeLongMillis) {

        // Example: 90,000 ms gives 90 s, which shows as 01:30.
        long timeLong = timeLongMillis / 1000;
        // A recording shorter than one second is rounded up to 1 s, so 500 ms shows as 00:01
        // rather than 00:00.
        if (timeLong == 0) {
            timeLong = 1;
        }

        String timeString;
        if (timeLong >= 3600) {
            timeString = String.format(Locale.US, mTimerFormat, timeLong / 3600, (timeLong / 60) % 60, timeLong % 60);
        } else {
            timeString = String.format(Locale.US, "%02d:%02d", (timeLong / 60) % 60, timeLong % 60);
        }
        return timeString;
    }

    private void updateSeekChange(int progress) {
        // The position changes only while the player is playing; a paused player keeps its place.
        if (mPlayer != null) if (mPlayer.isPlaying()) {
            mPlayer.seekTo(progress);
        }
    }

    /**
     * Called from onDestroy; a stop in an illegal state is caught and logged, and the player is
     * released all the same.
     */
    private void stopMedia() {
        // Callbacks are removed first, so run cannot reach the player after it has been released.
        handler.removeCallbacks(run);
        try {
            if (mPlayer != null) {
                mPlayer.stop();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The release runs whether or not stop threw, so the native player resources are freed in
        // either case.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        stopMedia();
        // The static reference must not keep a destroyed screen alive.
        if (instance == this) {
            instance = null;
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void share(String filePath) {
        try {
            // A null path shows the warning dialog with a literal message instead of starting the
            // chooser.
            if (filePath == null || new File(filePath) == null) {

                String title = getResources().getString(
                        R.string.title_warning);
                String action = "No file was selected!";
                dialogWarning(title, action);

            } else {
                try {

                    // The email extra holds one empty address, so a mail app opens the message
                    // with no recipient filled in.
                    String to = "";
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    // Utils.getShareUri supplies the URI, and the read-permission flag lets the
                    // app that receives it open the file.
                    email.putExtra(Intent.EXTRA_STREAM, Utils.getShareUri(this, new File(filePath)));
                    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The audio MIME type limits the chooser to apps that accept audio.
                    email.setType("audio/mpeg");
                    startActivity(Intent.createChooser(email, "Share file "));

                } catch (Exception e) {
                    e.printStackTrace();
                    dialogWarning(getResources().getString(R.string.title_warning),
                            getResources().getString(R.string.error_to_send_file));
                }
            }
        } catch (Exception e) {
            // The outer catch handles failures outside the inner send block, such as a failure
            // while showing the no-file warning.
            String title = getResources().getString(
                    R.string.title_warning);
            String action = getResources().getString(
                    R.string.error_to_send_file);
            dialogWarning(title, action);
            e.printStackTrace();
        }

    }

    private AlertDialog dialogWarning(String title, String action) {
        // Builds and shows a dialog with a single OK button that only dismisses it; the returned
        // dialog is not used by either caller here.
        AlertDialog dialogDeleteNoFile = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(action)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        dialogDeleteNoFile.show();
        return dialogDeleteNoFile;

    }
}
