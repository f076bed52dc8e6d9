/*
 * Captures 8 kHz mono 16-bit PCM from the microphone and hands it to the owning AudioService's
 * listener in fixed 160 byte frames. start creates the AudioRecord and a thread running run. run
 * reads whatever the recorder returns, joins it to bytes left from the previous read, sends each
 * complete frame through listener.onSent, and keeps the rest in pending. While the service's
 * muteOn or holdOn is set, the service's silent buffer is sent in place of each frame, so the
 * frame count is unchanged. stop ends the loop and releases the recorder.
 */
package com.pelreria.core4voip.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Audio recorder class.
 */
public final class AudioRecorder implements Runnable
{
	//============================================================================
	// Fields of class AudioRecorder
	
	private final AudioService service;
	public boolean stopped = false;
	public AudioRecord recorder = null;
	/**
	 * The same array is reused for every frame, so a listener that keeps it will see it
	 * overwritten by the next frame.
	 */
	public byte[] frame = null;
	/**
	 * Holds fewer than 160 leftover bytes carried from one read to the next.
	 */
	public byte[] pending = null;
	public int bufferSize = -1;
	public byte[] readBuffer = null;
	public byte[] joined = null;
	public Thread thread;
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param service Owning audio service.
	 */
	public AudioRecorder(final AudioService service)
	{
		this.service = service;
		bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		readBuffer = new byte[bufferSize];
		// 160 bytes are 80 16-bit samples, which is 10 ms of audio at 8 kHz.
		frame = new byte[160];
		stopped = true;
	}
	
	//============================================================================
	/**
	 * Class description.
	 * @return Class description.
	 */
	public final String toString()
	{
		return "FRecorder :: bufferSize=" + bufferSize + ", stop=" + stopped + " :: " + (recorder != null ? ("AudioRecord :: state=" + recorder.getState() + ", recordingState=" + recorder.getRecordingState()) : recorder);
	}
	
	//============================================================================
	/**
	 * Start.
	 */
	public final void start()
	{
		if(stopped == true)
		{
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			
			// If the recorder fails to initialize it is released and no thread is started, so the
			// recorder stays stopped.
			if(recorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
				stopped = false;
				recorder.startRecording();
				thread = new Thread(this, "RecorderThread");
				thread.start();
			}
			else
			{
				recorder.release();
				recorder = null;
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
			// Set first so that the capture loop and the frame loop stop at their next check.
			stopped = true;

			try
			{
				if(recorder != null)
				{
					if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					{
						recorder.stop();
					}
					recorder.release();
					recorder = null;
				}
			}
			catch(final Throwable t)
			{
				// Ignore error.
			}

			// The thread is not waited for; it exits once it next checks isRunning, and any error
			// from the released recorder is swallowed in run.
			thread = null;
		}
	}
	
	//============================================================================
	/**
	 * Run state.
	 * @return Run state (TRUE = running, FALSE = stopped).
	 */
	public final boolean isRunning()
	{
		return (!stopped);
	}
	
	/**
	 * Reads recorded audio and forwards it in 160 byte frames.
	 */
	@Override
	public final void run()
	{
		// Setup a pending buffer.
		pending = new byte[0];
		
		// read returns negative error codes on failure, and the read > 0 test skips those chunks.
		while(isRunning() == true)
		{
			try
			{
				// Read a chunk of generally variable size.
				final int read = recorder.read(readBuffer, 0, readBuffer.length);
				
				// Do we have data somehow ?
				if(read > 0)
				{
					// Create a joined frame consisting of pending and new read chunk.
					joined = new byte[pending.length + read];
					
					// Setup the start of it with old pending data.
					System.arraycopy(pending, 0, joined, 0, pending.length);
					// Fill in the read chunk.
					System.arraycopy(readBuffer, 0, joined, pending.length, read);
					
					// Discard old pending content (left empty, so a failure below loses only this chunk).
					pending = new byte[0];
					
					// Now walk through joined content and fill in frames.
					int start = 0;
					// Trace: 100 pending bytes plus a 640 byte read make 740 bytes. Frames start
					// at 0, 160, 320 and 480; the next would end at 800, past 740, so 100 bytes
					// are carried over.
					while(isRunning() == true && start + frame.length <= joined.length)
					{
						// Fill in a single voip payload frame.
						System.arraycopy(joined, start, frame, 0, frame.length);
						
						// Forward the captured frame, or the silent buffer while muted or on hold.
						if(!this.service.muteOn && !this.service.holdOn)
						{
							// Called on the recorder thread, once every 160 bytes of captured
							// audio.
							this.service.listener.onSent(frame);
						}
						else
						{
							this.service.listener.onSent(this.service.buffer);
						}
						start += frame.length;
					}
					
					// Any partial data remaining ?
					if(isRunning() == true)
					{
						// Copy the remaining unprocessed data from joined buffer to pending buffer.
						pending = new byte[joined.length - start];
						// Skipped once stopped, so a remainder read at the moment of stopping is
						// dropped.
						System.arraycopy(joined, start, pending, 0, pending.length);
					}
					
					// Discard old joined buffer.
					joined = null;
				}
			}
			catch(final Throwable t)
			{
				// Ignore error and continue in loop.
			}
		}
	}
}
