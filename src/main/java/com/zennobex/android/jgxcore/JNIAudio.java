/*
 * Plays 16-bit PCM that native code fills in. reset sets the format and buffer size. startDevice
 * replaces any current JNIAudioTrack with a new one running on its own thread, which keeps filling
 * buffers through nativeCopyBuffer and writing them to an AudioTrack until stopped. onPause and
 * onResume only switch the current track to and from silence. reset belongs before startDevice,
 * because the thread reads the outer format fields when it starts.
 */
package com.zennobex.android.jgxcore;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class JNIAudio {

	native private void nativeCopyBuffer(byte[] data);

	public JNIAudio() {
	}

	public void onResume() {
		if (null != mCurAudioTrack) {
			mCurAudioTrack.onResume();
		}
	}
	
	public void onPause() {
		if (null != mCurAudioTrack) {
			mCurAudioTrack.onPause();
		}
	}

	public void startDevice() {
		if (null != mCurAudioTrack) {
			mCurAudioTrack.stopDevice();
		}
		mCurAudioTrack = new JNIAudioTrack();
		mCurAudioTrack.startDevice();
	}
	
	public void stopDevice() {
		if (null != mCurAudioTrack) {
			mCurAudioTrack.stopDevice();
		}
		mCurAudioTrack = null;
	}
	
	public void reset(int iSampleRate, int iSamplePerBuffer, int iIsStereo) {
		stopDevice();
		this.iSampleRate = iSampleRate;
		this.iSamplePerBuffer = iSamplePerBuffer;
		this.iIsStereo = iIsStereo;
		// reset stops playback without restarting it. The buffer size is samples times channels
		// times 2 bytes: 200 stereo samples give 800, and 512 mono give 1024.
		iBufSize = iSamplePerBuffer * (iIsStereo + 1) * 2;
	}
	
	/**
	 * Its flags are volatile because callers set them on their own thread while the playback
	 * thread reads them.
	 */
	class JNIAudioTrack implements Runnable {
		private volatile boolean bRunning = false;
		private volatile boolean bStopped = false;
		private AudioTrack mAudioTrack = null;
		private volatile boolean bPaused = false;

		public JNIAudioTrack() {
		}
		
		public void onResume() {
			bPaused = false;
		}
		
		public void onPause() {
			bPaused = true;
		}

		public void startDevice() {
			bStopped = false;
			new Thread(this).start();
		}

		public void stopDevice() {
			bStopped = true;
			bRunning = false;
		}

		public void run() {
			if (bStopped) {
				return;
			}
			
			int iBufferLoop;
			int iBufferCount = 4;
			// The four data buffers are used in turn. pad stays all zeros and is written while
			// paused, so the track keeps receiving silence.
			byte[][] data = new byte[iBufferCount][iBufSize];
			byte[] pad = new byte[iBufSize];
			// Only iIsStereo equal to 1 selects stereo; any other value gives mono.
			int iChannels = 1 == iIsStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int iMinBufSize = AudioTrack.getMinBufferSize(iSampleRate, iChannels, AudioFormat.ENCODING_PCM_16BIT);
			
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iSampleRate, iChannels, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
			try {
				mAudioTrack.play();
				mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			} catch (Exception ex) {
				try {
					mAudioTrack.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAudioTrack = null;
				return;
			}
			
			// The loop runs until stopDevice clears bRunning; bStopped also ends it when the stop
			// came before bRunning was set. Each write blocks, which paces the loop.
			bRunning = true;
			iBufferLoop = 0;
			while (bRunning && !bStopped) {
				if (bPaused) {
					mAudioTrack.write(pad, 0, pad.length);
				} else {
					byte[] tmp_data = data[iBufferLoop];
					nativeCopyBuffer(tmp_data);
					mAudioTrack.write(tmp_data, 0, tmp_data.length);
					iBufferLoop++;
					iBufferLoop %= iBufferCount;
				}
			}
			
			try {
				mAudioTrack.stop();
			} catch (Exception ex) {
			}
			try {
				mAudioTrack.release();
			} catch (Exception ex) {
			}
			mAudioTrack = null;
		}
	}

	private JNIAudioTrack mCurAudioTrack = null;
	private int iSampleRate = 8000;
	private int iSamplePerBuffer = 200;
	private int iIsStereo = 1;
	/**
	 * The defaults give 200 * 2 * 2 = 800 bytes per buffer until reset changes them.
	 */
	private int iBufSize = iSamplePerBuffer * (iIsStereo + 1) * 2;
}
