/*
 * Collects a country, phone number and email, shows the formatted number in a confirmation
 * overlay, and hands the values back to the calling activity as its result. onCreate builds
 * spinner rows from the countryList resource, picks a preselected entry, and fills the fields from
 * intent extras, saved settings and the device. CountryPrefixListener shows the chosen country's
 * prefix in prefixView, and the next button reads that prefix back. The overlay's next button
 * returns "signup", "position", "phone" and "email" with RESULT_OK and finishes; its back button
 * only hides the overlay.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;

public class ExtraLoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Index into countryList, and so into the spinner rows, of the preselected country. It stays
	 * 0, the first entry, when no entry matches, and is set to -1 in finish.
	 */
	private int selectedCountry;
	private Spinner countrySpinner;
	private TextView prefixView;
	private EditText phoneField;
	private EditText emailField;
	private RelativeLayout nextLayout;
	private RelativeLayout overlayLayout;
	private TextView phoneAlertView;
	private RelativeLayout overlayBackLayout;
	private RelativeLayout overlayNextLayout;
	private DeviceHandler device;
	private AppState session = null;
	
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_login);
		session = AppState.getInstance();
		device = DeviceHandler.requireInstance();
		String[] countries = null; 
		ArrayList<ParamMap> countryArray = new ArrayList<ParamMap>(); 
		countries = getResources().getStringArray(R.array.countryList);
		String countryCode = device.getNetworkCountry();
		String simCountry = device.getSimCountry();
		// Preselect the saved country, else the network or SIM country, else the United Kingdom
		for (int i = 0; i < countries.length; i++)
		{
			// Each countryList entry is pipe-separated: prefix, country name, two-letter code,
			// then a value stored as icon. The pipe is escaped because split takes a regex. An
			// entry with fewer than four fields throws at code[3].
			String[] code = countries[i].split( "\\|" );
			// The setting is read again on each pass. Once a country name is saved, only an exact
			// match on the name field selects an entry, and the device countries are ignored.
			String selectedCountryPref = AppSettings.getInstance().getCountryName();
			if(selectedCountryPref == null || selectedCountryPref.trim().equals(""))
			{
				// The network country is used whenever it has two or more characters, even if no
				// entry matches it. The SIM country is tried only when the network value is null
				// or shorter. For example, "gb" is compared as "GB" with the code field. If
				// several entries match, the last one wins.
				if(countryCode != null && countryCode.length() >= 2)
				{
					if(code[2].equals( countryCode.toUpperCase() ))
						selectedCountry = i;
				}
				else
				{
					if(simCountry != null && simCountry.length() >= 2)
					{
						if(code[2].equals( simCountry.toUpperCase() ))
							selectedCountry = i;
					}
					else
					{
						if(code[1].equals( "United Kingdom" ))
							selectedCountry = i;
					}
				}
			}
			else
			{
				if(code[1].equals( selectedCountryPref ))
				{
					selectedCountry = i;
				}
			}
			// Rows are added in resource order, so a spinner position is also an index into
			// countries.
			ParamMap map = new ParamMap();
			if ( code[0] != null )
				map.put( "phone-prefix", code[0] );
			
			if ( code[1] != null )
				map.body = code[1];
			
			if ( code[3] != null )
				map.icon = code[3];
			
			countryArray.add( map );
		}
		
		ImageTextSpinnerAdapter ImageSpinnerAdapter = new ImageTextSpinnerAdapter( this, countryArray, ".flags" );
		
		countrySpinner = (Spinner) findViewById( R.id.spinner_extra_country );
		countrySpinner.setAdapter( ImageSpinnerAdapter );
		prefixView = (TextView) findViewById( R.id.textView_extra_prefix );
		countrySpinner.setOnItemSelectedListener( new CountryPrefixListener( ImageSpinnerAdapter, prefixView ) );
		countrySpinner.setSelection(selectedCountry);
		
		phoneField = (EditText) findViewById( R.id.editText_extra_phone );
		emailField = (EditText) findViewById( R.id.editText_extra_email );
		
		nextLayout = (RelativeLayout) findViewById( R.id.layout_extra_next );
		nextLayout.setOnClickListener( this );
		
		overlayLayout = (RelativeLayout) findViewById( R.id.layout_overlay );
		phoneAlertView = (TextView) findViewById( R.id.textView_phone_alert );
		
		overlayBackLayout = (RelativeLayout) findViewById( R.id.layout_overlay_back );
		overlayBackLayout.setOnClickListener( this );
		
		overlayNextLayout = (RelativeLayout) findViewById( R.id.layout_overlay_next );
		overlayNextLayout.setOnClickListener( this );
		
		Intent intent = getIntent();
		if(intent != null)
		{
			String email = intent.getStringExtra( "email" );
			if(email != null && !email.equals( "" ))
			{
				emailField.setText( email );
			}
			else
			{
				String emailPref = AppSettings.getInstance().getEmail();
				if(emailPref != null && !emailPref.equals( "" ))
					emailField.setText(emailPref);
				else
					emailField.setText( device.getEmail() );
			}
			// With no "position" extra, the computed selection is kept. A caller can pass back the
			// "position" it received in the result to restore the same country.
			int selectedPosition = intent.getIntExtra( "position", selectedCountry );
			countrySpinner.setSelection( selectedPosition );
		}
		// The device number always replaces the phone field, whatever the intent carried.
		phoneField.setText( device.getPhoneNumber() );
		
		
		String defaultTypeface = getResources().getString( R.string.app_font );
		ViewGroup root = (ViewGroup) getWindow().getDecorView();
		FontUtils.applyFont(ExtraLoginActivity.this, root, "MONOSPACE", defaultTypeface);
	}
	
	@Override
	public void finish()
	{
		session = null;
		device = null;
		selectedCountry = -1;
		countrySpinner = null;
		prefixView = null;
		phoneField = null;
		emailField = null;
		nextLayout = null;
		overlayLayout = null;
		phoneAlertView = null;
		overlayBackLayout = null;
		overlayNextLayout = null;
		super.finish();
		System.gc();
	}
	
	@Override
	public void onClick ( View v )
	{
		switch (v.getId()) {
		
			case R.id.layout_overlay_back:	
				overlayLayout.setVisibility( View.GONE );
				break;
				
			case R.id.layout_overlay_next:
				
				// The result carries the raw field text, not the normalized number shown in the
				// overlay.
				String finalPhone = phoneField.getText().toString();
				String email = emailField.getText().toString();
				int selectedPosition = countrySpinner.getSelectedItemPosition();
				Intent intent = new Intent();
				intent.putExtra( "signup", true );
				intent.putExtra( "position", selectedPosition );
				intent.putExtra( "phone", finalPhone );
				intent.putExtra( "email", email );
				setResult( RESULT_OK, intent );
				finish();
				break;
				
			case R.id.layout_extra_next:
				
				InputMethodManager imm = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
				// The prefix comes from the label the spinner listener fills, so an empty label
				// means no country has been applied yet.
				String countryCode = prefixView.getText().toString();
				String phone = phoneField.getText().toString();
				
				if (countryCode == null || countryCode.trim().equals( "" ))
				{
					session.showInfoDialog(ExtraLoginActivity.this, "Please select your country.");
				}
				else if (phone == null || phone.trim().equals( "" ))
				{
					session.showInfoDialog(ExtraLoginActivity.this, "Please enter your phone number.");
				}
				else
				{
					// Strip "+", a repeated country prefix and a leading trunk zero before showing the number
					if(countryCode.startsWith( "+" ))
					{
						countryCode = countryCode.substring( 1 );
					}
					if(phone.startsWith( "+" ))
					{
						phone = phone.substring( 1 );
					}
					// The country prefix is removed before the trunk zero, and only one zero is
					// dropped. For example, prefix "+44" and phone "+447700900123" give "44" and
					// "7700900123", shown as "+44 7700900123". A phone of "07700900123" gives the
					// same result.
					if(phone.startsWith( countryCode ))
					{
						phone = phone.substring( countryCode.length() );
					}
					if(phone.startsWith( "0" ))
					{
						phone = phone.substring( 1 );
					}
					
					phoneAlertView.setText( "+" + countryCode + " " + phone );
					
					// The overlay stays up until its back button hides it or its next button
					// returns the result.
					overlayLayout.setVisibility( View.VISIBLE );
				}
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}
}
