/*
 * Reads and writes the call recorder's settings. Most getters and setters open the private
 * preference file named by PREF_NAME, read with a fixed default, and write through a synchronous
 * commit, so the next read sees the new value. The save folder is the exception: it lives in the
 * default shared preferences, and getSavePath rewrites it into an absolute path under external
 * storage before returning it. checkAmpliDevices runs its hardware check only while a first-run
 * flag is set. On matching hardware it sets the device flag and the file extension stored here.
 */
package com.ZenlaRo.Automatic.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    /**
     * Name of the private preference file that every accessor except getSavePath opens, so
     * SAVE_PATH is never stored in this file.
     */
    public static String PREF_NAME = "call_record_pref";

    public static final String SAVE_PATH = "pref_key_save_path";
    public static String PREF_KEY_ENABLE_PASSWORD = "pref_key_pass_enable";
    public static String PREF_KEY_PASSWORD = "pref_key_password";
    public static String PREF_KEY_RECORD_OUT_CALL = "pref_key_record_out_call";
    public static String PREF_KEY_RECORD_IN_CALL = "pref_key_record_in_call";
    public static String PREF_KEY_FILE_EXTENSION = "pref_key_file_extension";
    public static String PREF_KEY_SHOW_NOTIFICATION = "pref_key_show_notification";
    /**
     * Sentinel that getPass returns when no password is stored, so callers can tell an unset
     * password from an empty one.
     */
    public static String PREF_NULL_VALUE = "NULL_VALUE";
    public static String PREF_KEY_AUDIO_SOURCE = "pref_key_audio_source";
    public static String PREF_KEY_ALLOW_RECORD = "pref_key_allow_record";
    public static String PREF_KEY_RECORD_VOLUME = "pref_key_record_volume";
    /**
     * First-run flag that only checkAmpliDevices reads and clears; an absent key counts as true.
     */
    public static String PREF_KEY_RUN_FIRST_TIME = "PREF_KEY_RUN_FIRST_TIME";
    /**
     * Written only by checkAmpliDevices on matching hardware; isSpecDevice reads it with a default
     * of false.
     */
    public static String PREFERENCE_CALL_RECORDER_VALUE_IS_SPEC_DEVICE = "PREFERENCE_CALL_RECORDER_VALUE_IS_SPEC_DEVICE";


    /**
     * Normalizes the stored folder into an absolute path under the external storage root, commits
     * it, and returns it. After one normalization the value starts with the root plus a slash, so
     * later calls leave it unchanged.
     */
    public static String getSavePath(Context context) {
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty stored value is replaced by the default folder resource under the root, with a
        // trailing slash.
        if (settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)).equals("")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SAVE_PATH, sdCard + "/" + context.getResources().getString(R.string.default_folder_path) + "/");
            editor.commit();
        }

        // The value is read again after the commit above, so an empty value written there no
        // longer matches and the chain below sees the new value.
        if (settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)).equals("")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SAVE_PATH, sdCard + "/" + context.getResources().getString(R.string.default_folder_path) + "/");
            editor.commit();
        } else if (!settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)).startsWith(sdCard + "/")) {
            // A relative value gets the root and a slash prepended. With a root of
            // "/storage/emulated/0", "Calls" becomes "/storage/emulated/0/Calls/", and "Calls/"
            // becomes the same without a doubled slash.
            if (!settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)).startsWith("/")) {
                if (!settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)).endsWith("/")) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(SAVE_PATH, sdCard + "/" + settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)) + "/");
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(SAVE_PATH, sdCard + "/" + settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)));
                    editor.commit();
                }
            } else {
                // An absolute value outside the root already starts with a slash, so the root is
                // prepended directly: "/Calls" becomes "/storage/emulated/0/Calls/".
                if (!settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)).endsWith("/")) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(SAVE_PATH, sdCard + settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)) + "/");
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(SAVE_PATH, sdCard + settings.getString(SAVE_PATH, context.getResources().getString(R.string.default_folder_path)));
                    editor.commit();
                }
            }
        }
        // The fallback is used only when the key was never stored and the default resource already
        // starts with the root, because in that case nothing was written above.
        return settings.getString(SAVE_PATH, sdCard + "/" + context.getResources().getString(R.string.default_folder_path) + "/");
    }

    public static boolean getPassEnable(Context context) {
        // All accessors below share this one file.
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREF_KEY_ENABLE_PASSWORD, false);
    }

    public static void setPassEnable(Context context, boolean isPassEnable) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_ENABLE_PASSWORD, isPassEnable);
        editor.commit();
    }

    public static String getPass(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns PREF_NULL_VALUE rather than null when no password is stored.
        return settings.getString(PREF_KEY_PASSWORD, PREF_NULL_VALUE);
    }

    public static void setPass(Context context, String password) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The password is stored as given; a null argument removes the key, so getPass then
        // returns PREF_NULL_VALUE.
        editor.putString(PREF_KEY_PASSWORD, password);
        editor.commit();
    }

    public static boolean getRecordOutCallEnable(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Outgoing calls are recorded by default until this flag is set to false.
        return settings.getBoolean(PREF_KEY_RECORD_OUT_CALL, true);
    }

    public static void setRecordOutCallEnable(Context context, boolean isPassEnable) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_RECORD_OUT_CALL, isPassEnable);
        editor.commit();
    }

    public static boolean getRecordInCallEnable(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Incoming calls are recorded by default, matching the outgoing-call flag.
        return settings.getBoolean(PREF_KEY_RECORD_IN_CALL, true);
    }

    public static void setRecordInCallEnable(Context context, boolean isPassEnable) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_RECORD_IN_CALL, isPassEnable);
        editor.commit();
    }

    public static int getFileExtension(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to 3. checkAmpliDevices stores 4 on matching hardware, so 3 is returned only on
        // other devices or before that check runs.
        return settings.getInt(PREF_KEY_FILE_EXTENSION, 3);
    }

    public static void setFileExtension(Context context, int fileExtension) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEY_FILE_EXTENSION, fileExtension);
        editor.commit();
    }

    public static boolean getShowNotification(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The notification is shown by default.
        return settings.getBoolean(PREF_KEY_SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(Context context, boolean isShowNotification) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_SHOW_NOTIFICATION, isShowNotification);
        editor.commit();
    }

    public static int getAudioSource(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to 1 when unset; setAudioSource stores any int as given.
        return settings.getInt(PREF_KEY_AUDIO_SOURCE, 1);
    }

    public static void setAudioSource(Context context, int audioSource) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEY_AUDIO_SOURCE, audioSource);
        editor.commit();
    }

    public static void setAllowRecord(Context context, boolean isAllowRecord) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_ALLOW_RECORD, isAllowRecord);
        editor.commit();
    }

    public static boolean getAllowRecord(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Recording is allowed by default.
        return settings.getBoolean(PREF_KEY_ALLOW_RECORD, true);
    }

    public static void setRecordVolume(Context context, int volume) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEY_RECORD_VOLUME, volume);
        editor.commit();
    }

    public static int getRecordVolume(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to 1 when unset; setRecordVolume stores any int as given.
        return settings.getInt(PREF_KEY_RECORD_VOLUME, 1);
    }

    public static boolean isSpecDevice(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFERENCE_CALL_RECORDER_VALUE_IS_SPEC_DEVICE, false);
    }

    /**
     * Does a one-time hardware check that flags matching devices and switches their file extension
     * from the default 3 to 4.
     */
    public static void checkAmpliDevices(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An absent flag reads as true, so the check runs on the first call only and later calls
        // return at once.
        if (settings.getBoolean(PREF_KEY_RUN_FIRST_TIME, true)) {
            // Below API 23 the device flag and file extension keep their defaults, but the
            // first-run flag is still cleared below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //no need to change configuration here.
            } else {
                // Matches Build.HARDWARE and Build.BOARD against a fixed list of substrings. For
                // the first group HARDWARE must equal "qcom" exactly, while for the second it only
                // has to contain "hi".
                if ((Build.HARDWARE.equals("qcom") && (Build.BOARD.contains("MSM89") || Build.BOARD.contains("MSM8226"))) ||
                        (Build.HARDWARE.contains("hi") && (Build.BOARD.contains("Hi6220") || Build.BOARD.contains("KIRIN950") || Build.BOARD.contains("KIRIN960"))) ||
                        (Build.BOARD.contains("Exynos 8890")) || (Build.BOARD.contains("Exynos 8895")) || Build.BOARD.contains("Exynos 7880") || Build.BOARD.contains("Exynos 7870") ||
                        Build.BOARD.contains("MT6735")) {

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(PREFERENCE_CALL_RECORDER_VALUE_IS_SPEC_DEVICE, true);
                    editor.commit();

                    // Opens the same preference file again; the commit above is synchronous, so
                    // the device flag is already written.
                    setFileExtension(context, 4);

                }
            }
            // Cleared whether or not the device matched, so the check is not repeated unless this
            // key is removed.
            settings.edit().putBoolean(PREF_KEY_RUN_FIRST_TIME, false).commit();
        }
    }
}
