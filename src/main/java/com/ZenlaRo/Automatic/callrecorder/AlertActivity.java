/*
 * A title-less screen that only its OK button can dismiss: touches outside the window and the back
 * key are both ignored, and the button finishes the screen through the base class back handling.
 */
package com.ZenlaRo.Automatic.callrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AlertActivity extends Activity {
    Button btnOk;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_layout);
        this.setFinishOnTouchOutside(false);
        
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOK();
			}
		});

    }
	@Override
	public void onBackPressed() {
		// Back is blocked; only the OK button closes this screen
	}
	/**
	 * Calls the base onBackPressed directly, because this class's own override does nothing.
	 */
	private void clickOK(){
		super.onBackPressed();
	}

}
