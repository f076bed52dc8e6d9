/*
 * Shows a menu and hands the clicked item back to the caller: a click returns RESULT_OK with the
 * item's view id under "menu_item_id". A touch that reaches the activity itself, or opening the
 * options menu, closes it without setting a result, so the caller gets the default
 * RESULT_CANCELED. finish applies the slide transition, so every way of closing animates the same
 * way.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lifen.ims.R;

public class MenuActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	private RelativeLayout 	keypadItem;
	private RelativeLayout 	contactItem;
	private RelativeLayout 	recentsItem;
	private RelativeLayout 	accountItem;
	private RelativeLayout 	settingsItem;
	private RelativeLayout 	ivrItem;
	private RelativeLayout 	reconnectItem;
	private RelativeLayout 	aboutItem;
	private RelativeLayout 	profileItem;
	private RelativeLayout 	exitItem;
	
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		keypadItem = (RelativeLayout) findViewById(R.id.layout_menu_item_keypad);
		keypadItem.setOnClickListener(this);
		
		contactItem = (RelativeLayout) findViewById(R.id.layout_menu_item_contact);
		contactItem.setOnClickListener(this);
		
		recentsItem = (RelativeLayout) findViewById(R.id.layout_menu_item_recents);
		recentsItem.setOnClickListener(this);
		
		accountItem = (RelativeLayout) findViewById(R.id.layout_menu_item_account);
		accountItem.setOnClickListener(this);
		
		settingsItem = (RelativeLayout) findViewById(R.id.layout_menu_item_settings);
		settingsItem.setOnClickListener(this);
		
		ivrItem = (RelativeLayout) findViewById(R.id.layout_menu_item_ivr);
		ivrItem.setOnClickListener(this);
		
		reconnectItem = (RelativeLayout) findViewById(R.id.layout_menu_item_reconnect);
		reconnectItem.setOnClickListener(this);
		
		aboutItem = (RelativeLayout) findViewById(R.id.layout_menu_item_about);
		aboutItem.setOnClickListener(this);
		
		profileItem = (RelativeLayout) findViewById(R.id.layout_menu_item_profile);
		profileItem.setOnClickListener(this);
		
		exitItem = (RelativeLayout) findViewById(R.id.layout_menu_item_exit);
		exitItem.setOnClickListener(this);
		
		String setFont = getResources().getString(R.string.app_font);
		FontUtils.applyFont(this, (ViewGroup)this.getWindow().getDecorView(), "MONOSPACE", setFont);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The transition is set right after super.finish, so it applies to every close path.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Only touches that no menu item consumes arrive here. ACTION_DOWN closes the menu, and every
	 * event is reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(
			View view) {
		
		Intent intent = new Intent();
		// The caller gets the raw view id and must compare it against the same R.id values.
		intent.putExtra("menu_item_id", view.getId());
		setResult(RESULT_OK, intent);
		finish();
		
		// finish has already set the slide transition, so settings, ivr and profile still animate,
		// and other items only repeat the call.
		switch (view.getId()) {
			case R.id.layout_menu_item_settings:
			case R.id.layout_menu_item_ivr:
			case R.id.layout_menu_item_profile:
				break;

			default:
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Pressing the menu key closes this screen, and returning false shows no options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(
			Menu menu) {
		
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		return false;
	}

}
