package com.pelreria.core4voip.activity;

/**
 * A no-argument callback; the shutdown it reports carries no data.
 */
public interface ShutdownListener {

	void onShutdown();

}
