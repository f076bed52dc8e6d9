/*
 * Click handler that flips the call screen's bodyFlipper one child forward or back, choosing the
 * direction from the keypad toggle's selected state.
 */
package com.pelreria.core4voip.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.lifen.ims.R;

final class KeypadClickListener implements View.OnClickListener{
		final CallActivity activity;
		KeypadClickListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * KeypadCheckedListener has already set the selected state when this runs; selected slides the
		 * body forward to the keypad, otherwise back.
		 */
		public final void onClick(View v) {
			if(activity.keypadButton.isSelected()){
				// Each branch loads its animation onto the flipper itself before moving one child,
				// so the switch is animated in that branch's direction.
				activity.bodyFlipper.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_up));
				activity.bodyFlipper.showNext();
			}else{
				activity.bodyFlipper.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_down));
				activity.bodyFlipper.showPrevious();
			}

		}

	}
