/*
 * Puts a view inside a FrameLayout that takes over the view's layout params and, on save and
 * restore, handles only its own state and not that of its children.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class FrameWrapper extends FrameLayout {
	
	
    static ViewGroup wrap(View view) {
    	
        final FrameWrapper wrap = new FrameWrapper(view.getContext());
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        
        if(null != params) wrap.setLayoutParams(params);
        
        // The view then fills the wrapper, which sits where the view's old params placed it.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        wrap.addView(view);
        
        return wrap;
   
    }

    /**
     * Private, so wrap is the only way to get one.
     */
    private FrameWrapper(final Context context) {
    	super(context);
    }

    @Override
    protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

}
