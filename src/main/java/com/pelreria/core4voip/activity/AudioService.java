/*
 * Pairs one AudioRecorder with one AudioPlayer and the ByteArrayListener that receives every
 * captured 160 byte frame. The recorder thread reads muteOn and holdOn for each frame and, while
 * either is set, sends buffer instead of the captured audio. start starts the player before the
 * recorder. stop stops the recorder and then the player, each in its own try, so a failure in one
 * does not keep the other running.
 */
package com.pelreria.core4voip.activity;

/**
 * Audio service class.
 */
public final class AudioService implements Runnable
{
	
	//============================================================================
	// Fields of class AudioService
	
	public boolean muteOn = false;
	/**
	 * Affects outgoing frames exactly as muteOn does; the player is not touched by either flag.
	 */
	public boolean holdOn = false;
	// Silent frame sent instead of captured audio while muted or on hold.
	public byte[] buffer = null;
	
	final ByteArrayListener listener;
	public AudioRecorder recorder = null;
	public AudioPlayer player = null;
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param listener Listener receiving the captured audio frames.
	 */
	public AudioService(final ByteArrayListener listener)
	{
		// Rejects null here, at construction, rather than letting it fail later on the recorder
		// thread at the first onSent.
		if(listener == null) 
		{
			throw new IllegalArgumentException("listener : null");
		}
		this.listener = listener;
		recorder = new AudioRecorder(this);
		player = new AudioPlayer(this);
		// Zero-filled on allocation, and its 160 byte size matches the recorder's frame length.
		buffer = new byte[160];
	}
	
	//============================================================================
	/**
	 * Class description.
	 * @return Class description.
	 */
	public final String toString()
	{
		return "FAudioService :: muteOn=" + muteOn + ", holdOn=" + holdOn + " :: " + recorder + " :::: " + player;
	}
	
	//============================================================================
	/**
	 * Start.
	 */
	public final void start()
	{
		player.start();
		recorder.start();
	}
	
	//============================================================================
	/**
	 * Stop.
	 */
	public final void stop()
	{
		try
		{
			// The recorder is stopped first, so no further frames reach the listener while the
			// player shuts down.
			if(recorder != null)
			{
				recorder.stop();
			}
		}
		catch (final Throwable t)
		{
			// Ignore error.
		}
		
		try
		{
			if(player != null)
			{
				player.stop();
			}
		}
		catch (final Throwable t)
		{
			// Ignore error.
		}
	}
	
	//============================================================================
	/**
	 * Does nothing.
	 */
	@Override
	public final void run()
	{
	}
}
