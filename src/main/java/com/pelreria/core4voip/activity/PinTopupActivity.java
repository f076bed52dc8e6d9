/*
 * Collects a top-up PIN and, on send, posts it through PinTopupTask as the form field
 * "data[Pin][name]". The back key, the back layout and cancel all simply finish. finish clears the
 * context field, so currentContext then falls back to AppState's dialer context for code that
 * outlives the screen.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.util.HashMap;

public class PinTopupActivity extends Activity implements View.OnClickListener {
	
	AppState appController;
	AppSettings		accountStore;
	Context			context;
	
	private LinearLayout 	backButton;
	private Button			cancelButton;
	private Button			sendButton;
	ViewFlipper				viewFlipper;
	
	private EditText 		pinInput;
	private TextView 		pageName;
	
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_topup);
		
		appController = AppState.getInstance();
		accountStore = AppSettings.getInstance();
		context = this;
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_pin_topup);
		
		pageName = (TextView) findViewById(R.id.textView_page_name);
		pageName.setText("Pin Topup");
		backButton = (LinearLayout) findViewById(R.id.layout_back_button);
		backButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.button_topup_send);
		sendButton.setOnClickListener(this);
		pinInput = (EditText) findViewById(R.id.editText_topup_pin);
		
	}
	
	@Override
	public void onBackPressed() {
		// The back key is routed through onClick, so it follows the same path as the on-screen
		// back control.
		onClick(backButton);
	}
	
	@Override
	public void finish() {
		// The context is cleared before the activity finishes, and currentContext checks it.
		context = null;
		System.gc();
		super.finish();
	}
	
	// Falls back to the controller's context once the activity has been finished
	static Context currentContext(PinTopupActivity activity) {
		// This returns the activity while it is live, and AppState's dialer context after finish.
		return activity.context != null ? activity.context : activity.appController.getDialerContext();
	}
	
	@Override
	public void onClick(
			View view) {

		switch (view.getId()) {
			case R.id.layout_back_button:
				finish();
				break;
				
			case R.id.button_cancel:
				finish();
				break;
				
			case R.id.button_topup_send:
				// An empty field shows an info dialog instead. Text is not trimmed, so a PIN of
				// only spaces is still sent.
				if(pinInput.getText().toString().length() > 0) {
					
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// The keyboard is hidden using the currently focused view's window before the
					// request starts.
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
					
					HashMap<String, String> postParams = new HashMap<String, String>();
					postParams.put("data[Pin][name]", pinInput.getText().toString());
					new PinTopupTask(this, (byte) 0).execute(postParams);
				}else
					appController.showInfoDialog(this, "Please enter topup pin.");
				break;
		}
	}
}
