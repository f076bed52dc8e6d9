package com.pelreria.core4voip;

/**
 * The audio codec's entry point. The tree holds no G.729 coder, so there is nothing to set up:
 * frames travel as captured (16-bit PCM, 160 bytes per 10 ms).
 */
public final class Codec {

	private Codec() {
	}

	public static void init() {
	}
}
