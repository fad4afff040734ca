/*
 * Plays AAC or MP3 files by decoding them with native decoders and streaming 16-bit PCM into an
 * AudioTrack. play() opens the decoder, sizes the track and one shared short buffer, then starts a
 * decode thread and a play thread that pass that buffer back and forth. A bufferLength above zero
 * means the buffer holds samples waiting to be written; zero means it is free. Both hand-off
 * methods synchronize on the player itself, while decoderLock and trackLock guard the decoder and
 * track against reset(), which stops both threads before releasing them.
 */
package com.melnodex.child.story.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.base.log.Logger;
import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

public class NativeAudioPlayer extends AbstractMediaPlayer {
	private static final String TAG = "MelnodexAudioPlayer";

	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;

	private final Object decoderLock = new Object();

	private AudioDecoder decoder;

	/**
	 * Single hand-off buffer, filled by decodeFrame and drained by writeToTrack; play() sizes it
	 * from the track buffer.
	 */
	private short[] pcmBuffer = null;

	/**
	 * Number of shorts now held in pcmBuffer; a nonzero value means the play thread has not yet
	 * written them, so the decoder waits.
	 */
	private int bufferLength = 0;
	/**
	 * Set by reset() to make both worker loops exit; play() clears it before starting new threads.
	 */
	private boolean playOver = false;
	private boolean endOfStream = false;

	/**
	 * Rounding unit for pcmBuffer; the mask arithmetic in play() needs it to be a power of two.
	 */
	private static final int BUFFER_SAMPLES = 4096;

	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	private final Object lock = new Object();

	class DecodeThread extends Thread {
		private boolean finished = false;

		DecodeThread() {
		}

		@Override
		public void run() {
			super.run();

			Logger.d(TAG, "mPlayOver = " + playOver);

			// Keeps decoding until reset sets playOver, the player is stopped, the stream ends, or
			// an interrupt from reset breaks the sleep.
			while (!playOver) {

				if (finished) {
					Logger.d(TAG, "finish decoding!");
					setPlayState(5);
					if (completionCallback != null) {
						completionCallback.onCompletion(NativeAudioPlayer.this);
					}
					break;
				}
				if (isStopped()) {
					break;
				}

				// A zero return means nothing was decoded; the loop finishes on its next pass only
				// if the decoder also reports end of stream.
				if (decodeFrame() == 0) {
					finished = isEndOfStream();
				}

				try {
					sleep(30);
				} catch (Exception e) {
					break;
				}
			}

			Logger.w(TAG, "decoder is stopping...");
		}
	}

	class PlayThread extends Thread {
		PlayThread() {
		}

		@Override
		public void run() {
			super.run();
			// While paused it only polls, so the buffer stays full and decodeFrame keeps waiting,
			// which holds decoding back until resume.
			while (!playOver && !isStopped()) {
				while (isPaused()) {
					try {
						sleep(100);
					} catch (Exception e) {
						Logger.e(e);
						return;
					}
				}

				writeToTrack();

				try {
					sleep(20);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	/**
	 * Waits in 10 ms steps for the play thread to empty the buffer, then decodes one chunk into it
	 * and wakes the writer. Returns samples per channel: for example, 2048 shorts of stereo give
	 * 1024. Returns 0 when nothing was decoded or the wait was interrupted.
	 */
	private synchronized int decodeFrame() {
		int samplesRead = 0;

		while (bufferLength > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}

		int numChannels = 0;
		synchronized (decoderLock) {
			bufferLength = decoder.decode(pcmBuffer);
			if (bufferLength == 0) {
				// End of stream is only checked on an empty decode; once set, it lets the writer
				// stop waiting because no more data will come.
				endOfStream = decoder.isEndOfStream();
			} else {
				numChannels = decoder.getChannelCount();
			}
		}

		if (bufferLength > 0 && numChannels > 0) {
			samplesRead = bufferLength / numChannels;
		}

		notifyAll();

		return samplesRead;
	}

	/**
	 * Waits for decoded data or end of stream, writes the whole buffer to the track, then marks it
	 * free. On a write error it returns without clearing bufferLength, so the same samples are
	 * offered again on the next call.
	 */
	private synchronized void writeToTrack() {
		while (bufferLength == 0 && !endOfStream) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		if (bufferLength > 0) {
			int samplesWritten = 0;
			synchronized (trackLock) {
				samplesWritten = audioTrack.write(pcmBuffer, 0, bufferLength);
			}
			if (samplesWritten == AudioTrack.ERROR_BAD_VALUE
					|| samplesWritten == AudioTrack.ERROR_INVALID_OPERATION) {
				if (errorCallback != null) {
					errorCallback.onError(this, samplesWritten, 0);
				}
				return;
			}

			bufferLength = 0;
		}

		notifyAll();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		// Reading the field once keeps the null check and the call on the same object if reset()
		// nulls the field meanwhile.
		AudioTrack t = audioTrack;
		if (t != null) {
			t.setStereoVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public void pause() {
		Logger.d(TAG, "func: pause");
		// Only a playing player can pause.
		if (!isPlaying()) {
			return;
		}

		setPlayState(3);

		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.pause();
				} catch (IllegalStateException ex) {
					Logger.e(ex);
					return;
				}
			}
		}
	}

	private boolean isEndOfStream() {
		return endOfStream;
	}

	public void setPlayOver() {
		playOver = true;
	}

	@Override
	public boolean play(String url) {
		// Stops any earlier playback and releases its threads, decoder and track before a new file
		// is opened.
		reset();

		playOver = false;
		int pos = url.lastIndexOf(".");

		if (pos == -1) {
			return false;
		}

		// The extension after the last dot picks the decoder; for example, "story.mp3" gives
		// "mp3". A URL with no dot is rejected.
		String format = url.substring(pos + 1);

		// Check if we can use current decoder, or we need to build a new
		// decoder.
		if (decoder != null) {
			boolean useCurrentDecoder = false;
			String[] supportedFormats = decoder.getSupportedFormats();
			for (int i = 0; i < supportedFormats.length; i++) {
				if (supportedFormats[i].equalsIgnoreCase(format)) {
					useCurrentDecoder = true;
					Logger.d(TAG, "useCurrentDecoder = true!");
					break;
				}
			}

			if (!useCurrentDecoder) {
				decoder = null;
			}
		}

		if (decoder == null) {
			if (format.equalsIgnoreCase("aac")) {
				decoder = new NativeAACDecoder();
			} else if (format.equalsIgnoreCase("mp3")) {
				decoder = new NativeMP3Decoder();
			} else {
				return false;
			}
		}

		setPlayState(1);
		Logger.d(TAG, "play, now load file.");

		int numChannels, sampleRate, bitRate, duration, samplesPerFrame;
		synchronized (decoderLock) {
			if (decoder.open(url) == -1) {
				setPlayState(0);
				return false;
			}

			numChannels = decoder.getChannelCount();
			sampleRate = decoder.getSampleRate();
			bitRate = decoder.getBitrate();
			duration = decoder.getDuration();
			samplesPerFrame = decoder.getSamplesPerFrame();

			// A zero in any of these values makes the player go back to state 0 and fail.
			if (numChannels == 0 || sampleRate == 0 || bitRate == 0
					|| duration == 0 || samplesPerFrame == 0) {
				setPlayState(0);
				return false;
			}
		}

		Logger.d(TAG, "play, finish loading file.");
		Logger.d(TAG,
				"ChannelNum: " + numChannels + "  SampleRate: " + sampleRate
						+ "  Bitrate: " + bitRate + "  Duration: " + duration
						+ " SamplePerFame: " + samplesPerFrame);

		int channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		// Mono for one channel or a reported zero, stereo for anything more.
		if (numChannels <= 1) {
			channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}

		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel,
				AudioFormat.ENCODING_PCM_16BIT);
		// Use twice the minimum buffer size.
		bufferSize = bufferSize << 1;
		if (bufferSize == AudioTrack.ERROR_BAD_VALUE
				|| bufferSize == AudioTrack.ERROR) {
			if (errorCallback != null) {
				errorCallback.onError(this, bufferSize, 0);
			}

			setPlayState(0);
			return false;
		}

		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			Logger.e(e);
			if (errorCallback != null) {
				errorCallback.onError(this, -1, 0);
			}
			setPlayState(0);
			return false;
		}

		// Round half the buffer size up to a multiple of BUFFER_SAMPLES.
		int newSize = ((bufferSize >> 1) + BUFFER_SAMPLES - 1)
				& ~(BUFFER_SAMPLES - 1);
		// For a doubled buffer of 14208 bytes, half is 7104; adding 4095 gives 11199, and the mask
		// turns that into 8192 shorts. The array is only reallocated when that size changes.
		if (pcmBuffer == null || pcmBuffer.length != newSize) {
			pcmBuffer = null;
			pcmBuffer = new short[newSize];
		}

		setPlayState(2);
		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}

		// With autoStart the track starts at once and state 4 is set; otherwise the player is put
		// in the same state pause() uses, and the threads are still started.
		if (autoStart) {
			synchronized (trackLock) {
				try {
					audioTrack.play();

				} catch (IllegalStateException e) {
					return false;
				}
			}
			setPlayState(4);
			if (startListener != null) {
				startListener.onStart(this, 0, 1);
			}
		} else {
			setPlayState(3);
		}

		decodeThread = new DecodeThread();
		decodeThread.setName("decode_thread");
		playThread = new PlayThread();
		playThread.setName("play_thread");

		// The threads start only after the track and buffer exist, since writeToTrack uses both
		// without null checks.
		decodeThread.start();
		playThread.start();

		return true;
	}

	@Override
	public void release() {
		Logger.v(TAG, "func: release");

		// Threads and native resources are freed first; afterwards all five callbacks are dropped
		// so the player notifies no one.
		reset();
		
		completionCallback = null;
		errorCallback = null;
		preparedListener = null;
		bufferingCallback = null;
		startListener = null;
	}

	@Override
	public void reset() {
		Logger.v(TAG, "func: reset");

		// Setting playOver before interrupting lets the loops end even when the interrupt arrives
		// outside a sleep or wait.
		setPlayOver();
		
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				// Joining both threads before releasing the decoder and track keeps them from
				// using either one after it is freed.
				decodeThread.join();
			} catch (InterruptedException ex) {
			}
			decodeThread = null;
		}

		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException ex) {
			}
			playThread = null;
		}

		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.release();
			}

			// Clearing the buffer state here lets a later play() start with an empty buffer and no
			// stale end-of-stream flag.
			bufferLength = 0;
			endOfStream = false;
			decoder = null;
		}

		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}

		setPlayState(0);

		Logger.d(TAG, "leave reset.");
	}

	@Override
	public void resume() {
		Logger.d(TAG, "func: resume");
		// Only a paused player resumes; the track is restarted before state 4 is set, so writing
		// resumes into a running track.
		if (!isPaused()) {
			Logger.d(TAG, "not paused");
			return;
		}
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.play();
				} catch (IllegalStateException ex) {
					Logger.e(ex);
					return;
				}
			}
		}

		setPlayState(4);
	}

	@Override
	public void seekTo(int msec) {
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.seekTo(msec);
			}
		}
	}

	@Override
	public int getCurrentPosition() {
		return decoder == null ? 0 : decoder.getCurrentPosition();
	}
	
	@Override
	public int getDuration() {
		// Scales the decoder's duration by 1000; gives 0 when no decoder is open.
		return decoder == null ? 0 : decoder.getDuration() * 1000;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean supportsHeaders(String url) {
		return false;
	}

	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public void setMuted(boolean mute) {
	}
}
