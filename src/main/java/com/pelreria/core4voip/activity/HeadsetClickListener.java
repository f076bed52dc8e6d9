/*
 * Click handler for the headset button. It tries to switch the Bluetooth adapter on and then opens
 * the system Bluetooth settings screen.
 */
package com.pelreria.core4voip.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class HeadsetClickListener implements View.OnClickListener{
		final CallActivity activity;
		HeadsetClickListener(CallActivity activity) {
			this.activity = activity;
		}

		/**
		 * Turns Bluetooth on if it is off, then opens the system Bluetooth settings; a null
		 * adapter only shows a toast.
		 */
		public final void onClick(View v) {
			if(activity.bluetoothAdapter!=null){
				if(!activity.bluetoothAdapter.isEnabled()){
					// enable only requests the change, so the adapter may still be turning on when
					// the settings screen opens.
					activity.bluetoothAdapter.enable();
				}
				Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				activity.startActivity(i);
			}else{
				activity.callManager.showToast(activity,"Bluetooth feature not supported");
			}

		}

	}
