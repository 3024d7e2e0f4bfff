/*
 * A four-digit passcode screen run as a small state machine held in the action string. The
 * launching intent picks the start state: create_new leads to confirm, which stores the passcode
 * and turns it on; change checks the old passcode and then leads to create_new; destroy checks the
 * old passcode and clears it. PasswordView reports key presses to MyOnNumberListener, which keeps
 * the entry at most four digits and redraws the dot indicators. The Next button checks the entry
 * for the current state and moves to the next one.
 */
package com.ZenlaRo.Automatic.callrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenlaRo.Automatic.callrecorder.utils.Utils;
import com.ZenlaRo.Automatic.callrecorder.view.PasswordView;

public class EditPassCodeActivity extends Activity {

	private PasswordView mLockPasswordView;
	private PasswordView.OnNumberListener mPasswordListener;
	private long mTimeFirstFingerDown;
	private TextView tvClear, tvNext, tvHint;
	private LinearLayout layoutDotGroup;
	public static EditPassCodeActivity instance;
	private ImageView dot_1,dot_2,dot_3,dot_4;
	private ImageView []dotArr;
	String action ="passcode_action_create_new";
	private static final int MAX_PASSWORD_LENGTH = 4;
	/**
	 * Digits entered at the create step; the confirm step compares SECOND_PIN against them.
	 */
	private String FIRST_PIN = "";
	private String SECOND_PIN = "";
	private String OLD_PIN = "";  //PIN nhap vao
	private String OLD_PASS ="";  //PIN cu trong he thong
	public static final String PASSCODE_ACTION_CREATE_NEW = "passcode_action_create_new";
	public static final String PASSCODE_ACTION_CONFIRM = "passcode_action_confirm";
	public static final String PASSCODE_ACTION_CHANGE = "passcode_action_change";
	public static final String PASSCODE_ACTION_DESTROY = "passcode_action_destroy";
	Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.k_activity_edit_pass_code);
		// OLD_PASS stays empty when preferences hold PREF_NULL_VALUE, meaning no passcode is
		// stored.
		if(!PreferencesUtils.getPass(this).equals(PreferencesUtils.PREF_NULL_VALUE))
			OLD_PASS = PreferencesUtils.getPass(this);

		// The intent must carry extras with an "action" string, because both getExtras() and the
		// later action.equals calls are used without null checks.
		action = getIntent().getExtras().getString("action");
		mLockPasswordView = (PasswordView) findViewById(R.id.password_view);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		
		// 4 dot password display
		layoutDotGroup = (LinearLayout)findViewById(R.id.layout_indicator_group);
		dot_1 = (ImageView)findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView)findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView)findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView)findViewById(R.id.pass_display_indicator_4);
		// The dots are indexed by digit position, so a password of length n fills entries 0 to
		// n-1.
		dotArr = new ImageView[MAX_PASSWORD_LENGTH];
		dotArr[0]= dot_1;
		dotArr[1]= dot_2;
		dotArr[2]= dot_3;
		dotArr[3]= dot_4;
		
		mPasswordListener = new MyOnNumberListener();
		mLockPasswordView.setListener(mPasswordListener);

		// Show the hint for the requested action
		if(action.equals(PASSCODE_ACTION_CREATE_NEW)) {
			tvHint.setText(getString(R.string.enter_a_passcode));
		}
		else if(action.equals(PASSCODE_ACTION_DESTROY)){
			tvHint.setText(getString(R.string.enter_old_passcode));
		}
		else if(action.equals(PASSCODE_ACTION_CHANGE)){
			tvHint.setText(getString(R.string.enter_old_passcode));
		}
		else{
			Log.d("Oncreat", "Dont know action");
		}

		tvClear.setOnClickListener(tvClearOnClick);
		tvNext.setOnClickListener(tvNextOnClick);
		// Kept for getInstance until onDestroy clears it.
		instance = this;		
	}

	@Override
	protected void onDestroy() {
		// The static reference must not keep a destroyed screen alive.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	private View.OnClickListener tvClearOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mLockPasswordView.clearPassword();
			updatePassword();
			clearDotPassDisplay();
		}
	};

	private View.OnClickListener tvNextOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(action.equals(PASSCODE_ACTION_CREATE_NEW)){
				// The create step needs exactly four digits. With fewer, it shows a toast and
				// stays in the same state.
				if (mLockPasswordView.getPassword().length() == MAX_PASSWORD_LENGTH) {
					FIRST_PIN = mLockPasswordView.getPassword();
					tvNext.setText(getString(R.string.common_str_done));
					tvHint.setText(R.string.confirm_passcode);
					//Switch to pin confirm action
					mLockPasswordView.clearPassword();
					updatePassword();
					// After this switch, the next tap on Next takes the confirm branch and
					// compares against FIRST_PIN.
					action = PASSCODE_ACTION_CONFIRM;
					clearDotPassDisplay();
				} else {
					showAToast(getString(R.string.too_long_pass));
				}
			}
			else if(action.equals(PASSCODE_ACTION_CONFIRM)){
				tvNext.setText(R.string.common_str_done);
				SECOND_PIN = mLockPasswordView.getPassword();
				//Validate 2 pin code
				if(validateNewPIN(FIRST_PIN, SECOND_PIN) == true){
					//Set pin to preference
					PreferencesUtils.setPass(EditPassCodeActivity.this, SECOND_PIN);
					PreferencesUtils.setPassEnable(EditPassCodeActivity.this, true);
					//Finish activity 
					finish();
				}
				// This reset also runs after finish(), which only queues closing the screen.
				mLockPasswordView.clearPassword();
				updatePassword();
				clearDotPassDisplay();
				

			}
			else if (action.equals(PASSCODE_ACTION_CHANGE)){
				OLD_PIN = mLockPasswordView.getPassword();
				// When the old passcode matches, the flow restarts at create_new, so the new
				// passcode still needs entering twice.
				if(validateOldPIN(OLD_PIN, OLD_PASS) == true){
					action = PASSCODE_ACTION_CREATE_NEW;
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
					tvNext.setText(R.string.common_str_next);
					tvHint.setText(R.string.enter_a_passcode);
				}
				else{
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}

			}
			else if (action.equals(PASSCODE_ACTION_DESTROY)){
				OLD_PIN = mLockPasswordView.getPassword();
				if(validateOldPIN(OLD_PIN, OLD_PASS) == true){
					
					// Turns the passcode off before the stored value is overwritten with the null
					// marker.
					destroyPIN();
					finish();
				}
				else{
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}

			}
		}
	};

	private class MyOnNumberListener implements PasswordView.OnNumberListener {

		@Override
		public void onStart() {

			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onNumberButton(final String number) {

			String newPassword = number;

			// For example, an entry of "12345" becomes "1234", is written back to the view and
			// triggers a toast.
			if (newPassword.length() > MAX_PASSWORD_LENGTH) {
				newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
				mLockPasswordView.setPassword(newPassword);
				showAToast(getString(R.string.too_long_pass));
			}
			updatePasswordTextView(newPassword);
		}

		@Override
		public void onOkButton() {
		}

		@Override
		public void onOkButtonLong() {
		}

		@Override
		public void onBackButton() {

			// Redraws the dots from whatever password the view holds after a back key.
			updatePassword();
		}

		@Override
		public void onBackButtonLong() {
			updatePassword();
		}
	}

	private void updatePassword() {
		final String pwd = mLockPasswordView.getPassword();
		// Trims the view's password to four digits. A four-digit password is set again unchanged.
		if (pwd.length() >= MAX_PASSWORD_LENGTH) {
			mLockPasswordView.setPassword(pwd.substring(0, MAX_PASSWORD_LENGTH));
		}

		updatePasswordTextView(mLockPasswordView.getPassword());
	}

	private void updatePasswordTextView(String newText) {
		setDotPassDisplay(newText.length());
	}
	
	/**
	 * Returns true on an exact string match; otherwise it shakes the dot row and returns false.
	 */
	private boolean validateNewPIN(String firstPIN, String secondPIN){
		if(firstPIN.equals(secondPIN)){
			return true;
		}
		Utils.shakeAnimtion(getApplicationContext(), layoutDotGroup);
		return false;
	}
	
	/**
	 * Compares the typed digits with the stored passcode and shakes the dot row on a mismatch.
	 */
	private boolean validateOldPIN(String PIN, String currentPIN){
		if(PIN.equals(currentPIN)){
			return true;
		}
		Utils.shakeAnimtion(getApplicationContext(), layoutDotGroup);
		return false;
	}
	private void destroyPIN(){
		PreferencesUtils.setPassEnable(this, false);
		PreferencesUtils.setPass(this, PreferencesUtils.PREF_NULL_VALUE);
	}
	
	/**
	 * Fills dots 0 to n-1 and opens the rest, so dots of cleared digits show empty again.
	 */
	private void setDotPassDisplay(int currentPassLenght){
		
		// For example, a length of 2 fills dots 0 and 1 and opens dots 2 and 3.
		for(int j = 0; j < MAX_PASSWORD_LENGTH; j++){
			dotArr[j].setBackgroundResource(j < currentPassLenght ? R.drawable.dot_fill : R.drawable.dot_open);
		}
	}
	private void clearDotPassDisplay(){
		for(int i = 0; i < MAX_PASSWORD_LENGTH; i++){
			dotArr[i].setBackgroundResource(R.drawable.dot_open);
		}
	}
	public void showAToast(String message){
		// On the first call mToast is null, so the dereference throws. The catch creates the
		// toast, and any exception from reusing the old toast does the same. Later calls update
		// the text of the same toast.
		try {
			mToast.getView().isShown();
			mToast.setText(message);

		} catch (Exception e) {
			mToast = Toast.makeText(this,message,Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	/**
	 * Returns the most recently created screen, or null once that screen has been destroyed.
	 */
	public static EditPassCodeActivity getInstance()
	{
		return instance;
	}
}
