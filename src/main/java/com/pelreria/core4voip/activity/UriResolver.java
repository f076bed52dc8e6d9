package com.pelreria.core4voip.activity;

import android.net.Uri;

import java.io.File;

/**
 * An utility interface to get a filesystem file from a Uri.
 */
public interface UriResolver {

	/**
	 * Resolves a Uri into a filesystem file
	 */
	File resolve(Uri mediaUri);

}
