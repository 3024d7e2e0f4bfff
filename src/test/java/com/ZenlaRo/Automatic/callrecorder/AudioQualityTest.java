/*
 * Checks how SoundRecorderPreferenceActivity turns stored string preferences into recorder
 * settings: quality "9" gives a bitrate of 16 and a sample rate of 11025, record type "2" means
 * 3gp, and quality "3" falls back to 128 for both.
 */
package com.ZenlaRo.Automatic.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioQualityTest {

    @Test
    public void qualityGivesBitrateAndSampleRateAndRecordTypeTwoIs3gp() {
        // Robolectric gives each test a fresh application, so the preferences start unset.
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_quality", "9").putString("pref_key_record_type", "2").commit();
        assertEquals(16, SoundRecorderPreferenceActivity.getBitrate(context));
        assertEquals(11025, SoundRecorderPreferenceActivity.getSampleRate(context));
        assertTrue(SoundRecorderPreferenceActivity.getIs3gp(context));

        // Only the quality changes; the record type stays "2".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_quality", "3").commit();
        // A quality outside the listed steps keeps the defaults.
        assertEquals(128, SoundRecorderPreferenceActivity.getBitrate(context));
        assertEquals(128, SoundRecorderPreferenceActivity.getSampleRate(context));

        // The screen opens, and its change listener comes and goes with it.
        Robolectric.buildActivity(SoundRecorderPreferenceActivity.class).setup().pause().destroy();
    }
}
