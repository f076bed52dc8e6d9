/*
 * Adds no methods to PhaseListener; implementers supply its start, stop and reset callbacks.
 */
package com.pelreria.core4voip.activity;

public interface ExtendedPhaseListener extends PhaseListener {

}
