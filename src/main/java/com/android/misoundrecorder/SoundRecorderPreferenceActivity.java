/*
 * Stores and serves the recorder's settings. The activity shows an empty, code-built preference
 * screen and listens for preference changes only between onResume and onPause. The static getters
 * and setters read and write the default shared preferences, except the four password methods,
 * which use the private file named by PREF_NAME. Most numeric settings are saved as decimal
 * strings and parsed back with Integer.parseInt; the sort type alone is saved as an int. The
 * stored quality choice maps to both a bit rate and a sample rate.
 */
package com.android.misoundrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.ZenlaRo.Automatic.callrecorder.R;

/**
 * Registered as a preference change listener while resumed, but the callback body is empty, so
 * changes made while the screen is shown trigger nothing here.
 */
public class SoundRecorderPreferenceActivity extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener{
    

     private static final String LOCALIZATION = "pref_key_localization";
     private static final String QUALITY = "pref_key_quality";
     private static final String MODE = "pref_key_mode";
     private static final String RECORD_TYPE = "pref_key_record_type";
     private static final String RATE_US = "pref_key_rate_us"; 
     private static final String Help = "pref_key_help";
     private static final String MOREAPP = "pref_key_more";
     private static final String ABOUT = "pref_key_about";
     private static final String BITRATE = "pref_key_bitrate";
     private static final String SAMPLE_RATE = "pref_key_sample_rate";
     private static final String ENABLE_SOUND_EFFECT = "pref_key_enable_sound_effect";
     private static final String SAVE_FILE_PREF = "pref_key_save_path_pref";
     private static final String SAVE_FOLDER_NAME = "pref_key_save_path";
     private static final String SAVE_LOCATION = "pref_key_save_location";
     private static String sDCardsPath = null;
     private EditTextPreference edtPf;
     /**
      * Public key names, plus PREF_NAME, which names the private preference file used only by the
      * password getters and setters below.
      */
     public  static final String PREF_KEEP_SCREEN_ALWAY_ON = "pref_keep_screen_alway_on";
     public  static final String PREF_KEY_PASS_ENABLE = "pref_key_pass_enable";
     public  static final String PREF_KEY_PASS = "pref_key_pass";
     public  static final String PREF_KEY_SORT_DIRECTION = "pref_key_sort_direction";
     public  static final String PREF_NAME = "toh_pref";
     /**
      * Saved with putInt rather than as a string, and read back with SORT_TYPE_DATE as the
      * default.
      */
     public static final String SORT_TYPE = "pref_soft_type";
     public static final int SORT_TYPE_DATE = 1;
     public static final int SORT_TYPE_NAME = 2;
     public static final int SORT_TYPE_DURATION = 3;
     public static final int SORT_TYPE_SIZE = 4;

    /**
     * Returning false reports the click as not handled here, so the base class's handling of the
     * preference tree proceeds.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen pScreen, Preference p) {
        return false;
    }

    /**
     * Counts onResume calls for this instance only; it starts again at zero whenever a new
     * activity instance is created.
     */
    int countResume = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onPause reach the preferences through the screen, so one is always set.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	countResume += 1;
    	Log.d("onResume", "OK");
    	// Paired with the unregister call in onPause, so change callbacks arrive only while the
    	// activity is in the foreground.
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(
    	        this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
    	        this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static String getLocalization(Context context) {
        // Returns an empty string when no localization has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LOCALIZATION, "");
    }

    /**
     * Reads the quality as a string and parses it; for example a stored "5" gives 64, and an unset
     * key uses "2" and gives 128. A non-numeric stored value makes parseInt throw
     * NumberFormatException.
     */
    public static int getBitrate(Context context){
    	int bitRate = 128;
    	 int mQuality = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                 .getString(QUALITY, "2"));
    	switch (mQuality) {
            case 0:
            	 bitRate = 160;
            	 break;
            case 2:
            	 bitRate = 128;
            	 break;
            case 5:
            	 bitRate = 64;
            	 break;
            case 7:
            	 bitRate = 32;
            	 break;
            case 9:
            	 bitRate = 16;
            	 break;
    	};
    	return bitRate;
    }
    
    /**
     * Uses the same quality key as getBitrate; for example "7" gives 22050, while "0" and "2" both
     * give 44100.
     */
    public static int getSampleRate(Context context){
    	int sampleRate = 128;
    	int mQuality = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(QUALITY, "2"));
    	switch(mQuality){
	    	case 0:
	    		sampleRate = 44100;
	    		break;
	    	case 2:
	    		sampleRate = 44100;
	    		break;
	    	case 5:
	    		sampleRate = 22050;
	    		break;
	    	case 7:
	    		sampleRate = 22050;
	    		break;
	    	case 9:
	    		sampleRate = 11025;
	    		break;
    	}
    	return sampleRate;
    }
    
    // The stored quality is ignored; a fixed quality is always used.
    public static int getQuality(Context context){
    	PreferenceManager.getDefaultSharedPreferences(context);
    	return 5;
    }

    public static int getMode(Context context){
    	// Parses the decimal string written by setChanelConfig; with nothing stored the default
    	// "16" gives 16.
    	int mQuality = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MODE, "16"));
    	return mQuality;
    }

    public static float getScale(Context context) {
        // Returns a fixed scale of 1.0 regardless of context.
        return 1.0f;
    }

    /**
     * Any record type other than "0" counts as OGG.
     */
    public static boolean getIsOgg(Context context) {
       	return !PreferenceManager.getDefaultSharedPreferences(context)
                   .getString(RECORD_TYPE, "0").equals("0");
    }
    
    public static boolean getIs3gp(Context context){
    	// Only the exact string "2" matches, and getIsOgg also returns true for that value, so
    	// both checks report true at once.
    	return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RECORD_TYPE, "0").equals("2");
    }

    public static String getSaveLocation(Context context){
    	SharedPreferences savePref = PreferenceManager.getDefaultSharedPreferences(context);
    	// Reads the key twice, once for the log line and once for the return value; both use the
    	// default "0".
    	Log.d("savePref.getString(SAVE_LOCATION)", savePref.getString(SAVE_LOCATION, "0"));
    	return savePref.getString(SAVE_LOCATION, "0");
    }
    
    public static String getSDCard1Path(Context context){
    	// Joins the external storage root and the folder name from resources with one slash; it
    	// does not create the folder.
    	String sDCard1Path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	String folderName = context.getResources().getString(R.string.default_folder_path);
    	sDCard1Path = sDCard1Path 
    			  +"/" + folderName;
    	return sDCard1Path;
    }

    public static boolean isEnabledSoundEffect(Context context){
    	// Defaults to true, so sound effects count as enabled until the user turns them off.
    	return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ENABLE_SOUND_EFFECT, true);
    }

    
	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
	}
	
	/**
	 * The auto-record window is stored as four separate string fields rather than as one combined
	 * time value.
	 */
	public static String PREF_ENABLE_AUTO_RECORD = "pref_enable_auto_record";
	
	public static String PREF_AUTO_RECORD_START_HOUR = "pref_auto_record_start_hour";
	public static String PREF_AUTO_RECORD_START_MINUTE = "pref_auto_record_start_minute";
	
	public static String PREF_AUTO_RECORD_END_HOUR = "pref_auto_record_end_hour";
	public static String PREF_AUTO_RECORD_END_MINUTE = "pref_auto_record_end_minute";
	
	/**
	 * Returned by the auto-record and password getters when a key is unset, so callers can compare
	 * against it to detect a missing value.
	 */
	public static String PREF_NULL_VALUE = "NULL_VALUE";
	

	public static boolean isEnableAutoRecord(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Auto recording counts as off until it is explicitly enabled.
		return mvSharedPrefs.getBoolean(PREF_ENABLE_AUTO_RECORD, false);
	}
	public static String getAutoRecordStartHour(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mvSharedPrefs.getString(PREF_AUTO_RECORD_START_HOUR, PREF_NULL_VALUE);
	}
	public static String getAutoRecordStartMinute(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mvSharedPrefs.getString(PREF_AUTO_RECORD_START_MINUTE, PREF_NULL_VALUE);
	}
	public static String getAutoRecordEndHour(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mvSharedPrefs.getString(PREF_AUTO_RECORD_END_HOUR, PREF_NULL_VALUE);
	}
	public static String getAutoRecordEndMinute(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mvSharedPrefs.getString(PREF_AUTO_RECORD_END_MINUTE, PREF_NULL_VALUE);
	}
	public static void setAutoRecordEnable(Context context, boolean value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putBoolean(PREF_ENABLE_AUTO_RECORD, value);
	    // commit writes synchronously and returns a success flag, which is not checked here; the
	    // other setters follow the same pattern.
	    editor.commit();
	}
	public static void setAutoRecordStartHour(Context context, String value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putString(PREF_AUTO_RECORD_START_HOUR, value);
	    editor.commit();
	}
	public static void setAutoRecordStartMinute(Context context, String value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putString(PREF_AUTO_RECORD_START_MINUTE, value);
	    editor.commit();
	}
	public static void setAutoRecordEndHour(Context context, String value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putString(PREF_AUTO_RECORD_END_HOUR, value);
	    editor.commit();
	}
	public static void setAutoRecordEndMinute(Context context, String value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putString(PREF_AUTO_RECORD_END_MINUTE, value);
	    editor.commit();
	}
	public static void setChanelConfig(Context context, int value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		// Stored as a decimal string so that getMode can parse it; for example 12 becomes "12".
		editor.putString(MODE, "" + value);
	    editor.commit();
	}
	
	public static void setSampleRate(Context context, int value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		// Stored under a key separate from the quality setting; kGetSampleRate reads it back,
		// while getSampleRate derives its value from quality instead.
		editor.putString(SAMPLE_RATE, "" + value);
	    editor.commit();
	}
	
	public static int kGetSampleRate(Context context){
		// Defaults to 44100 when unset; a non-numeric stored string makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SAMPLE_RATE, "44100"));
	}
	
	public static int getSortType(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Calling getInt on a key that holds a value of another type throws ClassCastException, so
		// this key must only be written through setSortType.
		return mvSharedPrefs.getInt(SORT_TYPE, SORT_TYPE_DATE);
	}
	
	public static void setSortType(Context context, int sortType){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putInt(SORT_TYPE, sortType);
	    editor.commit();
	}
	
	public static boolean getKeepScreenOn(Context context){
	    	 SharedPreferences preference;
	    	 preference  = PreferenceManager.getDefaultSharedPreferences(context);
	         // The screen-on setting defaults to false when it has never been stored.
	         return preference.getBoolean(PREF_KEEP_SCREEN_ALWAY_ON, false);
	    }
	
	public static void setKeepScreenOn(Context context, boolean isKeepScreenOn){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putBoolean(PREF_KEEP_SCREEN_ALWAY_ON, isKeepScreenOn);
	    editor.commit();
	}
	
	
	public static String getPass(Context context){
	    	 // Reads from the PREF_NAME file rather than the default preferences, so
	    	 // PreferenceManager-based code does not see this key.
	    	 SharedPreferences preference = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	         return preference.getString(PREF_KEY_PASS, PREF_NULL_VALUE);
	    }
	public static void setPass(Context context, String pass){
		SharedPreferences mvSharedPrefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putString(PREF_KEY_PASS, pass);
	    editor.commit();
	}
	public static boolean getPassEnable(Context context){
    	SharedPreferences preference = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The password check counts as disabled until it is set, and it is read from the same
        // private file as the password.
        return preference.getBoolean(PREF_KEY_PASS_ENABLE, false);
   }
	public static void setPassEnable(Context context, boolean isPassEnable){
		SharedPreferences mvSharedPrefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putBoolean(PREF_KEY_PASS_ENABLE, isPassEnable);
	    editor.commit();
	}
	
	/**
	 * Writes the int as the record type string read by getIsOgg and getIs3gp: 0 means neither, 1
	 * counts as OGG only, and 2 makes both getters return true.
	 */
	public static void setIsOgg(Context context, int value){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		editor.putString(RECORD_TYPE, "" + value);
	    editor.commit();
	}
	
	public static void setSortDirection(Context context, boolean isDESC){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mvSharedPrefs.edit();
		// The stored flag is read back by getSortDirection, which returns false when nothing has
		// been saved.
		editor.putBoolean(PREF_KEY_SORT_DIRECTION, isDESC);
	    editor.commit();
	}
	
	public static boolean getSortDirection(Context context){
		SharedPreferences mvSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mvSharedPrefs.getBoolean(PREF_KEY_SORT_DIRECTION, false);
    }
}
