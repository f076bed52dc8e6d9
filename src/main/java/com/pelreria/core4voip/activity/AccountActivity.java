/*
 * Screen that shows the account's payment history and call records. onCreate binds the back
 * button, the two lists and their empty-state views, then starts two background tasks, each handed
 * this activity so they can fill those views. The static helpers and loadPhoto format durations,
 * look up a caller's contact name and id, and fetch that contact's photo for the call rows.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.util.HashMap;

/**
 * Account activity: the payment history (PaymentHistoryTask) and the call records (CallLogTask)
 * the billing server holds. flipper children are 0 content and 1 loading.
 */
public class AccountActivity extends Activity implements View.OnClickListener {
	AppSettings accountStore;
	ViewFlipper flipper;
	ListView paymentList;
	View paymentEmpty;
	ListView callList;
	View emptyView;
	private LinearLayout backButton;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_account);

		accountStore = AppSettings.getInstance();

		backButton = (LinearLayout) findViewById(R.id.layout_back_button);
		backButton.setOnClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper_account_activity);
		paymentList = (ListView) findViewById(R.id.listView_payments);
		paymentEmpty = findViewById(R.id.textView_payments_empty);
		callList = (ListView) findViewById(R.id.listView_calls);
		emptyView = findViewById(R.id.textView_calls_empty);

		// Started only after every view field is bound, because each task is handed this activity;
		// both get an empty parameter map.
		new PaymentHistoryTask(this, (byte) 0).execute(new HashMap<String, String>());
		new CallLogTask(this, (byte) 0).execute(new HashMap<String, String>());
	}

	@Override
	public void onClick(View v) {
		// Only the back row has this activity as its click listener, and finishing returns to the
		// previous screen.
		switch (v.getId()) {
		case R.id.layout_back_button:
			finish();
			break;
		}
	}

	/**
	 * Seconds as "mm:ss", e.g. 125 gives "02:05". The text holds no space, as the call row splits
	 * on it.
	 */
	static String formatDuration(int secs) {
		return String.format("%02d:%02d", secs / 60, secs % 60);
	}

	/** The contact name and id of a number; either may be null. */
	static String[] lookupCaller(AccountActivity activity, String number) {
		return ContactUtils.lookupContactNameAndId(activity.getContentResolver(), number);
	}

	/**
	 * Loads the photo for a contact id, such as the one lookupCaller returns, through this
	 * activity's content resolver.
	 */
	Bitmap loadPhoto(String contactId) {
		return ContactUtils.loadContactPhotoFallback(getContentResolver(), contactId);
	}
}
