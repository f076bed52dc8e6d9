/*
 * Lets the user send a balance top-up to another phone number and browse sent and received
 * top-ups. A list page, an add form and a detail page are held as children 0 to 2 of one
 * ViewFlipper. onCreate picks the starting country, wires the buttons to this activity as click
 * listener and opens the list page. Tabs, the list button and the notification button reload a
 * list through SentTopupTask or ReceivedTopupTask. The send button normalises and checks the
 * number, amount and PIN, then asks for confirmation before TopupRequestTask runs; tapping a
 * pending received record asks for its PIN and runs TopupTask.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceTopupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	int pendingCount = 0;
	/**
	 * Index into the country array of the entry to preselect in the spinner; it stays 0 when no
	 * entry matches.
	 */
	private int countryIndex = 0;
	private RelativeLayout topupHeader;
	private LinearLayout backButton;
	private TextView pageNameText;
	private ViewFlipper pageFlipper;
	private ViewFlipper tabFlipper;
	private ImageButton listButton;
	LinearLayout sentTab;
	LinearLayout receivedTab;
	private View sentTabBar;
	private View receivedTabBar;	
	private Spinner countrySpinner;
	private TextView prefixText;
	private EditText phoneEdit;
	private EditText amountEdit;
	EditText secretEdit;
	private CheckBox showSecretCheck;
	private LinearLayout cancelButton;
    private LinearLayout sendButton;
	private RelativeLayout notificationButton;
	TextView notificationNumber;
    ListView sentList;
    TextView sentEmptyText;
    ListView receivedList;
    TextView receivedEmptyText;
	
    private DeviceHandler deviceHandler = null;
    AppState session;
	AppSettings accountStore;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_balance_topup);
		
		session = AppState.getInstance();
	    accountStore = AppSettings.getInstance();
	    deviceHandler = DeviceHandler.requireInstance();
	    
		backButton = (LinearLayout)findViewById(R.id.layout_back_button);
		backButton.setOnClickListener(this);
		pageNameText = (TextView)findViewById(R.id.textView_page_name);
		pageNameText.setText(getResources().getString(R.string.title_page_balance_topup));
		topupHeader = (RelativeLayout)findViewById(R.id.layout_topup_header_ex);
		// The notification and list buttons are wired only when the layout holds this header.
		if (topupHeader != null) {
			topupHeader.setVisibility(View.VISIBLE);
			notificationButton = (RelativeLayout)findViewById(R.id.layout_notification_button);
			notificationButton.setOnClickListener(this);
			notificationNumber = (TextView)findViewById(R.id.textView_notification_number);
			listButton = (ImageButton)findViewById(R.id.imageButton_topup_list);
			listButton.setOnClickListener(this);
		}
		pageFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_page_body);
		
		/* COUNTRY SPINNER */
		ArrayList<ParamMap> dataList = new ArrayList<ParamMap>();
		// Each entry must have at least four '|'-separated fields: phone prefix, country name,
		// upper-case country code and icon, at indices 0 to 3; with fewer fields the lookups below
		// throw ArrayIndexOutOfBoundsException.
		String[] countries = getResources().getStringArray(R.array.countryList);
		String netCountry = deviceHandler.getNetworkCountry();
		String simCountry = deviceHandler.getSimCountry();
		for(int i = 0; i < countries.length; i++) {
			String[] parts = countries[i].split("\\|");
			// The source is chosen by priority: a non-blank saved country name, matched on the
			// name field; else a network country code of two or more letters; else the SIM country
			// code; else United Kingdom. The loop does not stop on a match, so the last matching
			// entry wins. Example: with no saved name and network code "gb", any entry whose code
			// field is "GB" sets the index.
			String country = AppSettings.getInstance().getCountryName();
			if (country != null && !country.trim().equals("")) {
				if (parts[1].equals(country)) {
				    countryIndex = i;
				}
		    }
		    else if (netCountry != null && netCountry.length() >= 2) {
			    if (parts[2].equals(netCountry.toUpperCase())) {
				    countryIndex = i;
			    }
		    }
			else if (simCountry != null && simCountry.length() >= 2) {
				if (parts[2].equals(simCountry.toUpperCase())) {
					countryIndex = i;
				}
		    }
			else {
				if (parts[1].equals("United Kingdom")) {
			        countryIndex = i;
				}
		    }
		    // Each entry becomes one spinner row, with the prefix under "phone-prefix", the name
		    // as row text and the icon field as icon.
		    ParamMap data = new ParamMap();
		    if (parts[0] != null) data.put("phone-prefix", parts[0]);
		    if (parts[1] != null) data.body = parts[1];
		    if (parts[3] != null) data.icon = parts[3];
		    dataList.add(data);
		}
		ImageTextSpinnerAdapter adapter = new ImageTextSpinnerAdapter(this, dataList, ".flags");
		countrySpinner = (Spinner)findViewById(R.id.spinner_topup_country);
		countrySpinner.setAdapter(adapter);		
		prefixText = (TextView)findViewById(R.id.textView_topup_prefix);
		countrySpinner.setOnItemSelectedListener(new CountryPrefixListener(adapter, prefixText));
		phoneEdit = (EditText)findViewById(R.id.editText_topup_phone);
		secretEdit = (EditText)findViewById(R.id.editText_topup_secret);
		amountEdit = (EditText)findViewById(R.id.editText_topup_amount);
	    showSecretCheck = (CheckBox)findViewById(R.id.checkBox_topup_show_secret);
	    // Checked shows the PIN as plain single-line text; unchecked masks it again.
	    showSecretCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if (isChecked) {
	            	secretEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());      
	            } else {
	            	secretEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());      
	            }      
	        }      
	    });
	    cancelButton = (LinearLayout)findViewById(R.id.layout_cancel_button);
	    cancelButton.setOnClickListener(this);
	    sendButton = (LinearLayout)findViewById(R.id.layout_send_button);
	    sendButton.setOnClickListener(this);
	    // Applied after the item-selected listener is attached, so that listener also gets the
	    // starting country.
	    countrySpinner.setSelection(countryIndex);
		
	    // tabFlipper child 0 holds the sent list and child 1 the received list; each tab has its
	    // own bar view, recoloured to mark which tab is selected.
	    tabFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_tab_body);
        sentTab = (LinearLayout)findViewById(R.id.layout_tab_topup_sent);
        sentTab.setOnClickListener(this);
        sentTabBar = sentTab.findViewById(R.id.view_tab_bar);
        receivedTab = (LinearLayout)findViewById(R.id.layout_tab_topup_received);
        receivedTab.setOnClickListener(this);
        receivedTabBar = receivedTab.findViewById(R.id.view_tab_bar);
        sentList = (ListView)findViewById(R.id.listView_topup_sent);
        sentEmptyText = (TextView)findViewById(R.id.textView_topup_sent_empty);
        receivedList = (ListView)findViewById(R.id.listView_topup_received);
        receivedEmptyText = (TextView)findViewById(R.id.textView_topup_received_empty);
        // Only received records take taps; see onItemClick.
        receivedList.setOnItemClickListener(this);
		showList();
        String fontName = getResources().getString(R.string.app_font);
        FontUtils.applyFont(this, (ViewGroup)getWindow().getDecorView(), "MONOSPACE", fontName);
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed through the header back button, so the same page rules apply.
		onClick(backButton);
	}
	
	private void hideKeyboard() {   
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    View v = getCurrentFocus();
	    // getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
	    if (v != null) {
	        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);       
	    }
	}
	
	/**
	 * Page 0 of pageFlipper is the list page, shown with the list icon on the header button.
	 */
	public final void showList() {
		listButton.setImageResource(R.drawable.ico_list);
		topupHeader.setVisibility(View.VISIBLE);
		pageFlipper.setDisplayedChild(0);
	}
	
	/**
	 * Page 1 is the add form; the header button switches to the add icon.
	 */
	public final void showAddForm() {
		hideKeyboard();
		listButton.setImageResource(R.drawable.ico_add_white_noborder);
		topupHeader.setVisibility(View.VISIBLE);
		pageFlipper.setDisplayedChild(1);
	}
	
	/**
	 * Page 2 is the detail page, shown with the header hidden.
	 */
	public final void showDetail() {
		hideKeyboard();
		pageFlipper.setDisplayedChild(2);
		topupHeader.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layout_back_button:
			// From the list page back closes the activity, and from the form it returns to the
			// list; on the detail page (child 2) neither branch runs, so back does nothing there.
			if (pageFlipper.getDisplayedChild() == 0) {
			    finish();
			}
			else if (pageFlipper.getDisplayedChild() == 1) {
				showList();
			}
			break;
		// Marks the sent tab selected, shows tabFlipper child 0 and reloads sent top-ups with an
		// empty parameter map, then switches the page to the add form.
		case R.id.layout_tab_topup_sent:
			sentTab.setSelected(true);
	        sentTabBar.setBackgroundColor(getResources().getColor(R.color.tab_selected_bar_color));
	        receivedTab.setSelected(false);
	        receivedTabBar.setBackgroundColor(getResources().getColor(R.color.tab_bar_color));
	        tabFlipper.setDisplayedChild(0);
	        new SentTopupTask(this, (byte) 0).execute(new HashMap());
			showAddForm();
		    break;
		case R.id.layout_tab_topup_received:
		// The notification button shares the received-tab path: it selects the received tab, loads
		// received top-ups and shows the add form.
		case R.id.layout_notification_button:
			receivedTab.setSelected(true);
	        receivedTabBar.setBackgroundColor(getResources().getColor(R.color.tab_selected_bar_color));
	        sentTab.setSelected(false);
	        sentTabBar.setBackgroundColor(getResources().getColor(R.color.tab_bar_color));
	        tabFlipper.setDisplayedChild(1);
	        new ReceivedTopupTask(this, (byte) 0).execute(new HashMap());
			showAddForm();
		    break;
		case R.id.imageButton_topup_list:
			// The list button toggles. From the list page it opens the add form, from the form it
			// returns to the list, and either way the sent tab is selected and reloaded.
			if (pageFlipper.getDisplayedChild() == 0) {
				sentTab.setSelected(true);
	        	sentTabBar.setBackgroundColor(getResources().getColor(R.color.tab_selected_bar_color));
	            receivedTab.setSelected(false);
	            receivedTabBar.setBackgroundColor(getResources().getColor(R.color.tab_bar_color));
	            tabFlipper.setDisplayedChild(0);
	            new SentTopupTask(this, (byte) 0).execute(new HashMap());
				showAddForm();
			}
			else if (pageFlipper.getDisplayedChild() == 1) {
				showList();
				sentTab.setSelected(true);
	        	sentTabBar.setBackgroundColor(getResources().getColor(R.color.tab_selected_bar_color));
	            receivedTab.setSelected(false);
	            receivedTabBar.setBackgroundColor(getResources().getColor(R.color.tab_bar_color));
	            tabFlipper.setDisplayedChild(0);
	            new SentTopupTask(this, (byte) 0).execute(new HashMap());
				showList();
			}
			break;
		case R.id.layout_cancel_button:
			finish();
			break;
        case R.id.layout_send_button:
        	String phonePrefix = prefixText.getText().toString();
        	String phoneNumber = phoneEdit.getText().toString();
        	// Both fields must be non-blank before any normalising is done.
        	if (phonePrefix.trim().equals("")) {
        		session.showInfoDialog(this, "Please select country.");
        		break;
        	}
        	else if (phoneNumber.trim().equals("")) {
        		session.showInfoDialog(this, "Please enter phone number.");
        		break;
        	}
        	else {
        		// Normalising example: prefix "+44" and number "+4407700" give prefix "44" and
        		// number "4407700", then "07700" once the repeated prefix is cut, then "7700" once
        		// the leading zero is cut, so fullNumber is "447700". Only one repeat of the
        		// prefix and one leading zero are removed.
        		if (phonePrefix.startsWith("+"))
        			phonePrefix = phonePrefix.substring(1);
        		if (phoneNumber.startsWith("+"))
        			phoneNumber = phoneNumber.substring(1);
        		if (phoneNumber.startsWith(phonePrefix))
        			phoneNumber = phoneNumber.substring(phonePrefix.length());
        		if (phoneNumber.startsWith("0"))
        			phoneNumber = phoneNumber.substring(1);
        		// The field is rewritten with the local part, so the user sees the number that
        		// will be sent.
        		phoneEdit.setText(phoneNumber);
        	}
        	final String fullNumber = phonePrefix + phoneNumber;
            // A top-up to the logged-in username is refused.
            if (fullNumber.equals(accountStore.getUsername())) {
        		session.showInfoDialog(this, "Invalid receiver number.");
            	break;
            }
            JSONArray ja = accountStore.getPhoneNumbers();
            // The account's own phone numbers are refused too. Here return leaves onClick, while
            // the break in the catch only ends this loop, so an unreadable entry skips the
            // remaining checks and sending goes on.
            for (int i = 0; i < ja.length(); i++) {
            	try {
	            	JSONObject jo = ja.getJSONObject(i);
	            	String phone = jo.getString("phone");
	            	if (fullNumber.equals(phone)) {
	            		session.showInfoDialog(this, "Invalid receiver number.");
	            		return;
	            	}
            	} catch (Throwable t) {
            		break;
            	}
            }
            String aStr = amountEdit.getText().toString();
            double amount = 0.0;
            try {
            	// Any text that Double.parseDouble rejects, including an empty field, shows a
            	// notice and stops here.
            	amount = Double.parseDouble(aStr);
            } catch(Throwable t) {
            	session.showNotice(this, "Invalid topup amount.");
            	t.printStackTrace();
            	break;
            }
            final double amt = amount;
            final String topupPin = secretEdit.getText().toString();
            if (topupPin.trim().equals("")) {
        		session.showNotice(this, "Please enter a topup pin.");
            	break;
            }
            // A zero or negative amount passes the parse but fails this test, so no dialog is
            // shown and nothing is sent.
            if (fullNumber.length() > 0 && amt > 0 && topupPin.length() > 0) {
            	// The confirmation text lists the number, amount and PIN, one per line.
            	String message = "Topup request:\n\n" + fullNumber + "\n" + amt + "\n" + topupPin;
                session.showCustomDialog(this, message, "Confirm",
     	                 	new DialogInterface.OnClickListener() {
     	    	             	@Override
     	    	             	public final void onClick(DialogInterface dialog, int which) {
     	        	                // Confirm puts the fields under the C2CTopup form keys, with
     	        	                // the amount as a Double, and runs the request task.
     	        	                TopupRequestTask task = new TopupRequestTask(BalanceTopupActivity.this, (byte) 0);
     	    	                	HashMap<String, Object> params = new HashMap<String, Object>();
     	    	                	params.put("data[C2CTopup][recipient]", fullNumber);
     	    	                	params.put("data[C2CTopup][amount]", amt);
     	    	                	params.put("data[C2CTopup][topup_pin]", topupPin);
     	    	                	task.execute(params);
	     	             	}
     	             	}, "Cancel",
     	                 	new DialogInterface.OnClickListener(){
     	    	             	@Override
     	    	             	public final void onClick(DialogInterface dialog, int which) {
     	                         // Cancel clears the session's dialog state before closing the
     	                         // dialog.
     	                         session.endDialog();
     	                         dialog.cancel();
     	    	             	}
     	                 	}, null, null, false);
            }
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter must return TopupRecord items, or this cast throws ClassCastException.
		TopupRecord topup = (TopupRecord)parent.getAdapter().getItem(position);
		// Only pending records (status 1) prompt for a PIN. Tapping any other record does nothing.
		if (topup.status == 1) {
	   		final EditText pinEdit = new EditText(this);
	   		// The record's id is sent as "topup-id" together with the PIN entered in the
	   		// dialog.
	   		final int topupId = topup.id;
			session.showInputDialog(this, "Enter Topup PIN", pinEdit,
	                new DialogInterface.OnClickListener() {
	            	@Override
	            	public final void onClick(DialogInterface dialog, int which) {
	            		String topupPin = pinEdit.getText().toString();
	            		HashMap<String, Object> params = new HashMap<String, Object>();
	            		params.put("topup-id", topupId);
	            		params.put("data[C2CTopup][topup_pin]", topupPin);
	    	            new TopupTask(BalanceTopupActivity.this, (byte) 0).execute(params);
	            	}
	            }, new DialogInterface.OnClickListener() {
	            	@Override
	            	public final void onClick(DialogInterface dialog, int which) {
	            		// Cancel ends the session dialog and sends nothing.
	            		session.endDialog();
	            		dialog.cancel();
	            	}
	            });
		}
   }
}
