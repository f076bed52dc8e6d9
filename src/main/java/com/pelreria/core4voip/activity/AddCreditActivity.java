/*
 * Screen for adding credit. onCreate binds the views and starts a task that loads the recharge
 * amounts into the list; a tap on an amount sends that amount to the billing server for payment
 * verification. The outcome is reported through AppState's dialogs, by onPaymentSucceeded or
 * showError.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.util.HashMap;

/**
 * Add credit: lists the recharge amounts (AddCreditAmountsTask) and has the payment of the chosen
 * amount verified by the billing server (AddCreditPaymentTask). flipper children are 0 content and
 * 1 progress.
 */
public class AddCreditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	AppSettings accountStore;
	/**
	 * The AppState singleton, used only to show the result dialogs.
	 */
	AppState dialogs;
	ViewFlipper flipper;
	ListView amountList;
	private LinearLayout backButton;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_add_credit);

		accountStore = AppSettings.getInstance();
		dialogs = AppState.getInstance();

		backButton = (LinearLayout) findViewById(R.id.layout_back_button);
		backButton.setOnClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper_add_credit);
		amountList = (ListView) findViewById(R.id.listView_credit_amounts);
		amountList.setOnItemClickListener(this);

		// Fills amountList; onItemClick relies on the adapter this task sets holding CreditItem
		// objects.
		new AddCreditAmountsTask(this, (byte) 0).execute(new HashMap<String, String>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_button:
			finish();
			break;
		}
	}

	/**
	 * The chosen amount is sent for verification; the server credits it only once its payment is
	 * paid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast holds only while every adapter item is a CreditItem.
		CreditItem item = (CreditItem) parent.getAdapter().getItem(position);
		HashMap<String, String> params = new HashMap<String, String>();
		// The dollar sign is stripped so the server gets a bare number, e.g. "$10" is sent as
		// "10".
		params.put("data[Payment][amount]", item.amount.replace("$", ""));
		new AddCreditPaymentTask(this, (byte) 0).execute(params);
	}

	/**
	 * Static and taking the activity, so code holding only a reference to the activity can call
	 * it; the message dialog has a single Ok button.
	 */
	static void onPaymentSucceeded(AddCreditActivity activity) {
		activity.dialogs.showMessage(activity, "Payment successful.");
	}

	/**
	 * The notice dialog also has a single Ok button and can be dismissed with the back key.
	 */
	void showError() {
		dialogs.showNotice(this, "Payment not completed.");
	}
}
