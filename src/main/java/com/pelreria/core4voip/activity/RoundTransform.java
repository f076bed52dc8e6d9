/*
 * Declares one step that reads in and writes its result into out, both arrays supplied by the
 * caller.
 */
package com.pelreria.core4voip.activity;

/**
 * One bitsliced round over a shared state object (BitsliceRound, BitsliceRound2, BitslicedSbox,
 * BitslicedTransform, CipherRound, StateTransform).
 */
interface RoundTransform {
	void transform(byte[] in, byte[] out);
}
