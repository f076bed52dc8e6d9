/*
 * Abstract base for page sources that report whether they are ready, describe themselves through a
 * FragmentSpec, and build a support-library Fragment for a named action string. Subclasses supply
 * all three; the base class holds no state.
 */
package com.pelreria.core4voip.activity;

import android.support.v4.app.Fragment;

/**
 * Fragment page base class.
 */
public abstract class PageFactory
{
	//============================================================================
	/**
	 * Constructor
	 */
	public PageFactory()
	{
		// No setup is needed, because the class has no fields.
		super();
	}
	
	//============================================================================
	/**
	 * Gets the ready state.
	 * 
	 * @return Ready state.
	 */
	public abstract boolean isReady();
	
	//============================================================================
	/**
	 * Gets the fragment spec.
	 * @return Fragment spec.
	 */
	public abstract FragmentSpec getSpec();
	
	//============================================================================
	/**
	 * Gets a fragment for the given action.
	 * @param action Action name.
	 * @return Fragment instance.
	 */
	public abstract Fragment createFragment(String action);
}
