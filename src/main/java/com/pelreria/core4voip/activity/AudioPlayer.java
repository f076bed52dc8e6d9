/*
 * Plays received 8 kHz mono 16-bit PCM through an AudioTrack on the voice call stream. write
 * copies incoming bytes into a ring of 200 slots, each the platform's minimum track buffer size.
 * When a slot fills, write advances writeIndex and notifies lock. The player thread in run writes
 * slots from readIndex to the track and waits on lock once it catches up. write does nothing until
 * start has made the player run. stop releases the track and wakes the thread so that it ends.
 */
package com.pelreria.core4voip.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Audio player class.
 */
public final class AudioPlayer implements Runnable
{
	//============================================================================
	// Fields of class AudioPlayer
	
	private boolean stopped = false;
	private Thread thread;
	private AudioService service = null;
	public AudioTrack track = null;
	/**
	 * Ring storage. The slot at writeIndex is being filled and holds chunkCount bytes so far.
	 * Slots from readIndex up to, but not including, writeIndex are ready to play, and equal
	 * indices mean nothing is ready.
	 */
	public byte[][] buffers = null;
	
	public int readIndex = -1;
	public int writeIndex = -1;
	public int chunkCount;
	public int slotCount = -1;
	private int minBufferSize = -1;
	/**
	 * Set true by run when it finds no ready slot, and set false by write each time a slot
	 * completes.
	 */
	public boolean starved = false;
	public final Object lock = new Object();
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param service Owning audio service.
	 */
	public AudioPlayer(final AudioService service)
	{
		this.service = service;
		slotCount = 200;
		// This size is used both for the track buffer and for each slot, so one slot is one track
		// write.
		minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		buffers = new byte[slotCount][minBufferSize];
		stopped = true;
		readIndex = 0;
		writeIndex = 0;
		starved = true;
	}
	
	//============================================================================
	/**
	 * Class description.
	 * @return Class description.
	 */
	public final String toString()
	{
		return "FPlayer :: bufferSize=" + minBufferSize + ", stop=" + stopped + " :: " + (track != null ? ("AudioTrack :: state=" + track.getState() + ", playState=" + track.getPlayState()) : track);
	}
	
	//============================================================================
	/**
	 * Start.
	 */
	public final void start()
	{
		if(stopped == true)
		{
			// Resetting the indices and chunkCount throws away any unplayed or partly filled slots
			// from an earlier run.
			readIndex = 0;
			writeIndex = 0;
			chunkCount = 0;
			starved = true;
			track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
			
			track.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			
			// If the track fails to initialize it is released and the player stays stopped, so
			// later write calls discard their data.
			if(track.getState() == AudioTrack.STATE_INITIALIZED)
			{
				stopped = false;
				track.play();
				thread = new Thread(this, "PlayerThread");
				thread.start();
			}
			else
			{
				track.release();
				track = null;
			}
		}
	}
	
	//============================================================================
	/**
	 * Stop.
	 */
	public final void stop()
	{
		if(stopped == false)
		{
			// Set before the track is released, so write stops copying and run leaves its loop on
			// its next check.
			stopped = true;

			try
			{
				if(track != null)
				{
					if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					{
						track.pause();
						track.flush();
						track.stop();
					}
					track.release();
					track = null;
				}
			}
			catch (final Throwable t)
			{
				// Ignore error.
			}
			
			synchronized(lock)
			{
				// Wakes run if it is blocked in lock.wait, so it sees stopped and returns.
				lock.notify();
			}
			
			thread = null;
		}
	}

	//============================================================================
	/**
	 * Queues received audio: fills the slot at writeIndex, and hands each full slot to the
	 * player thread.
	 */
	public final void write(byte[] data, int offset, int length)
	{
		while(isRunning() == true && length > 0)
		{
			// Example with 640 byte slots: chunkCount 600 and a 100 byte write copy 40 bytes to
			// finish the slot and advance writeIndex, then the other 60 bytes start the next slot
			// at offset 0.
			final int count = Math.min(length, minBufferSize - chunkCount);
			System.arraycopy(data, offset, buffers[writeIndex], chunkCount, count);
			chunkCount += count;
			offset += count;
			length -= count;
			if(chunkCount == minBufferSize)
			{
				chunkCount = 0;
				writeIndex++;
				// Wraps from 199 back to 0.
				writeIndex %= slotCount;
				starved = false;
				synchronized(lock)
				{
					lock.notify();
				}
			}
		}
	}
	
	//============================================================================
	/**
	 * Run state.
	 * @return Run state (TRUE = running, FALSE = stopped).
	 */
	public final boolean isRunning()
	{
		return !stopped;
	}
	
	//============================================================================
	/**
	 * Plays queued buffers, waiting on the lock while the queue is empty.
	 */
	@Override
	public final void run()
	{
		while(isRunning() == true)
		{
			try
			{
				// Only complete slots are played, because writeIndex moves only when a slot is
				// full.
				if(readIndex != writeIndex)
				{
					// In streaming mode this write blocks until the track has room, which paces
					// the loop to playback speed.
					track.write(buffers[readIndex], 0, buffers[readIndex].length);
					readIndex++;
					readIndex %= slotCount;
				}
				else
				{
					starved = true;
					synchronized(lock)
					{
						// Checked again under the lock, so a write or stop in between is not missed.
						if(isRunning() == true && readIndex == writeIndex)
							try { lock.wait(); } catch (InterruptedException ie) {}
					}
				}
			}
			catch(final Throwable t)
			{
				// Ignore error and continue.
			}
		}
	}
}
