/*
 * Binds each control of the settings layout to a PreferencesUtils value. onCreate reads every
 * stored value into its switch, radio group or text field, then attaches listeners that write each
 * user change straight back. The two format arrays pair output formats with their radio buttons by
 * index. The passcode switch and the change link only open EditPassCodeActivity with an action;
 * onResume then redraws both from the stored passcode state.
 */
package com.ZenlaRo.Automatic.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Settings screen: shows and sets what PreferencesUtils stores for the recorder, the save folder
 * and the passcode.
 */
public class SettingActivity extends Activity {

	private Switch switchAllowRecord, switchRecordInCall, switchRecordOutCall, switchShowNotification, switchPassEnable;
	private RadioGroup groupAudioSource, groupFileFormat;
	private EditText edtSavePath;
	private TextView tvChangePass;

	// The output formats RecordService names an extension for, in the order of the radio buttons.
	private static final int[] FILE_FORMATS = {MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.AMR_NB};
	/**
	 * Parallel to FILE_FORMATS: the button at index i stands for the format at index i, so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] FILE_FORMAT_IDS = {R.id.radio_three_gpp, R.id.radio_mpeg_4, R.id.radio_amr_nb};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		switchAllowRecord = (Switch) findViewById(R.id.switch_allow_record);
		switchRecordInCall = (Switch) findViewById(R.id.switch_record_in_call);
		switchRecordOutCall = (Switch) findViewById(R.id.switch_record_out_call);
		switchShowNotification = (Switch) findViewById(R.id.switch_show_notification);
		switchPassEnable = (Switch) findViewById(R.id.switch_pass_enable);
		groupAudioSource = (RadioGroup) findViewById(R.id.group_audio_source);
		groupFileFormat = (RadioGroup) findViewById(R.id.group_file_format);
		edtSavePath = (EditText) findViewById(R.id.edt_save_path);
		tvChangePass = (TextView) findViewById(R.id.tv_change_pass);

		switchAllowRecord.setChecked(PreferencesUtils.getAllowRecord(this));
		switchRecordInCall.setChecked(PreferencesUtils.getRecordInCallEnable(this));
		switchRecordOutCall.setChecked(PreferencesUtils.getRecordOutCallEnable(this));
		switchShowNotification.setChecked(PreferencesUtils.getShowNotification(this));
		// A stored source of 1 is the voice call; RecordService records any other value, such as
		// the 0 stored here, from the microphone.
		groupAudioSource.check(PreferencesUtils.getAudioSource(this) == 1 ? R.id.radio_voice_call : R.id.radio_microphone);
		// A stored format that matches none of the three leaves every format button unchecked.
		for (int i = 0; i < FILE_FORMATS.length; i++) {
			if (FILE_FORMATS[i] == PreferencesUtils.getFileExtension(this)) groupFileFormat.check(FILE_FORMAT_IDS[i]);
		}
		edtSavePath.setText(PreferencesUtils.getSavePath(this));

		// Listeners go on only after the stored values are shown, so loading the screen writes
		// nothing back.
		switchAllowRecord.setOnCheckedChangeListener(switchListener);
		switchRecordInCall.setOnCheckedChangeListener(switchListener);
		switchRecordOutCall.setOnCheckedChangeListener(switchListener);
		switchShowNotification.setOnCheckedChangeListener(switchListener);
		groupAudioSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the voice-call button stores 1; the microphone, or any other id, stores 0.
				PreferencesUtils.setAudioSource(SettingActivity.this,
						checkedId == R.id.radio_voice_call ? 1 : 0);
			}
		});
		groupFileFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < FILE_FORMAT_IDS.length; i++) {
					// An id that is not one of the three format buttons, such as the -1 a cleared
					// group reports, stores nothing.
					if (FILE_FORMAT_IDS[i] == checkedId) PreferencesUtils.setFileExtension(SettingActivity.this, FILE_FORMATS[i]);
				}
			}
		});
		edtSavePath.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Stored under the default preferences' key that getSavePath reads; it turns a
				// relative folder into one under external storage.
				PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit()
						.putString(PreferencesUtils.SAVE_PATH, v.getText().toString().trim()).commit();
				// Shows the folder as getSavePath resolves it, so a typed relative name is
				// replaced by the full path.
				v.setText(PreferencesUtils.getSavePath(SettingActivity.this));
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		// Clicks, not check changes, so that showing the stored state in onResume starts nothing.
		switchPassEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click has already flipped the switch, so on asks for a new passcode and off
				// asks for its removal; the switch state itself is not saved here.
				editPassCode(switchPassEnable.isChecked() ? EditPassCodeActivity.PASSCODE_ACTION_CREATE_NEW
						: EditPassCodeActivity.PASSCODE_ACTION_DESTROY);
			}
		});
		tvChangePass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPassCode(EditPassCodeActivity.PASSCODE_ACTION_CHANGE);
			}
		});
	}

	/**
	 * Built with the instance, before onCreate runs, and shared by the four plain switches; the
	 * passcode switch has its own click listener instead.
	 */
	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Told apart by view id; an id with no case is ignored.
			switch (buttonView.getId()) {
				case R.id.switch_allow_record:
					PreferencesUtils.setAllowRecord(SettingActivity.this, isChecked);
					break;
				case R.id.switch_record_in_call:
					PreferencesUtils.setRecordInCallEnable(SettingActivity.this, isChecked);
					break;
				case R.id.switch_record_out_call:
					PreferencesUtils.setRecordOutCallEnable(SettingActivity.this, isChecked);
					break;
				case R.id.switch_show_notification:
					PreferencesUtils.setShowNotification(SettingActivity.this, isChecked);
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The passcode screen may have been left without a change.
		switchPassEnable.setChecked(PreferencesUtils.getPassEnable(this));
		// The change link is offered only while a passcode is on.
		tvChangePass.setVisibility(PreferencesUtils.getPassEnable(this) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The action string travels as the "action" extra.
	 */
	private void editPassCode(String action) {
		Intent intent = new Intent(this, EditPassCodeActivity.class);
		intent.putExtra("action", action);
		startActivity(intent);
	}
}
