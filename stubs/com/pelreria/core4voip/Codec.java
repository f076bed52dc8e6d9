/*
 * Has only a private constructor and an empty static init.
 */
package com.pelreria.core4voip;

/**
 * Stand-in for the outside G.729 audio coder the app calls as Codec (CallSettings runs init() for
 * each call); that coder can't be had here. It sets up nothing: frames travel as captured (16-bit
 * PCM, 160 bytes per 10 ms), not G.729-coded.
 */
public final class Codec {

	private Codec() {
	}

	public static void init() {
	}
}
