/*
 * Keeps one shared instance that records microphone audio as raw 16-bit stereo PCM at 44100 Hz
 * into a cache file. It plays cached files back through an AudioTrack with the same format.
 * autoPlayUrl plays a cached file at once or downloads it first, and each start of playback or
 * recording stops the previous one. Reading, writing and playing run on new threads that each hold
 * their own AudioTrack or AudioRecord. stopPlaying and stopRecording, synchronized on the
 * instance, release whichever one the fields point to, and bufferSize is set by the latest start
 * of either kind.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.lorbevex.R;
import com.lorbevex.cache.VKShareCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VKAudioManager
{
	private static final int SAMPLERATEHZ = 44100;
	private static final int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private static final int CHANNELCONFIG = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private static final String VK_TEMP_AUDIO = "audio.wav";
	private static String LOG_TAG = "VKAudioManager";

	private int bufferSize;
	/**
	 * Cleared by stopPlaying; the playback thread checks it once, before it starts writing.
	 */
	public boolean isPlaying = true;
	private AudioRecord mRecorder;
	/**
	 * Holds the path of the latest recording once its thread starts.
	 */
	public static String voicePath ="";
	private AudioTrack mPlayer;
	public boolean isRecoard = false;
	private static VKAudioManager mAudioManager = null;
	private boolean isCancelAutoplay;
	private String lastAudioUrl;
	
	/**
	 * Creates the instance lazily, on the first call.
	 */
	public static VKAudioManager getInstance()
	{
		if(mAudioManager==null)
			mAudioManager = new VKAudioManager();
		return mAudioManager;
	}
	
	public void cancelAutoPlay()
	{
		isCancelAutoplay = true;
	}
	
	public void autoPlayUrl(final String url)
	{
		try {
			lastAudioUrl = url;
			// A download that finishes later is played only if its URL is still the most recent
			// one requested and cancelAutoPlay has not been called since.
			isCancelAutoplay = false;
			{
				if(VKUtils.checkFileExsitFromUrl(url))
				{
					// Stops any current clip before starting the cached one.
					onPlay(false,null);
					onPlay(true,VKUtils.getFileNameFromUrl(url));
	            	Log.e("info", url+"_______________________");
				}
				else
				{
					VKDownManger.downFromUrl(url, new VKDownManger.VKDownListener() {
						
						@Override
						public void vkdownError(String request, Object response) {
						}
						
						@Override
						public void vkdownComplete(String request, Object response) {
							if(lastAudioUrl.equals(request)&&!isCancelAutoplay)
							{
								onPlay(false,null);
								onPlay(true,VKUtils.getFileNameFromUrl(request));
							}
						}
					});		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playTempAudio()
	{
		String filePath = VKShareCache.getFileCachePath("lorbevex/filecache/")+"/"+VK_TEMP_AUDIO;
		// Ends the recording before the recorded temp file is handed to autoPlayUrl.
		stopRecording();
		autoPlayUrl(filePath);
	}

	public  void autoRecord(){
		// Does nothing when the device model is "sdk" or "google_sdk". Otherwise it stops any
		// recording and starts a new one, which overwrites the temp file because the file is
		// opened without append.
		if(!Build.MODEL.equals("sdk")&&!Build.MODEL.equals("google_sdk")){
			onRecord(false);
			onRecord(true);
		}
	}

	public void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void onPlay(boolean start, String path) {
		if (start) {
			startPlaying(path);
		} else {
			stopPlaying();
		}
	}

	private void startPlaying(final String url)
	{
		try {
			isPlaying = true;
			bufferSize = AudioTrack.getMinBufferSize(SAMPLERATEHZ, CHANNELCONFIG, AUDIOFORMAT);
			mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATEHZ, CHANNELCONFIG, AUDIOFORMAT,bufferSize, AudioTrack.MODE_STREAM);
			// The thread keeps its own track, as a later clip replaces mPlayer.
			final AudioTrack player = mPlayer;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Playback reads the cached copy named after the URL's file name, not the
						// URL itself.
						String filePath = VKShareCache.getFileCachePath("lorbevex/filecache/")+VKUtils.getFileNameFromUrl(url);
						DataInputStream dis = new DataInputStream(new FileInputStream(filePath));
						// available() is taken as the file length, and the whole file is read into
						// memory before playing.
						int count = dis.available();
						int leave = count;
						byte[] fileData = new byte[count];
						dis.read(fileData);
						player.play();
						
						if(isPlaying){
							while (leave>0 ) {
								// the last chunk may be shorter than a full buffer
								player.write(fileData, count-leave, Math.min(bufferSize*2, leave));
								// Writes go in chunks of bufferSize*2 bytes. With a bufferSize of
								// 4096, a 20000-byte file is written as 8192, 8192 and 3616 bytes,
								// after which leave is negative and the loop ends.
								leave -= bufferSize*2;
							}
						}
						dis.close();
						// Stops only its own track, not one a later clip has started.
						synchronized (VKAudioManager.this) {
							if (mPlayer == player) stopPlaying();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with the playback thread's final check, so a track is stopped and released by
	 * one caller and the field then set to null.
	 */
	private synchronized void stopPlaying() {
			isPlaying = false;
			if (mPlayer != null) { 
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
	}

	private void startRecording() {
		isRecoard = true;
		// Recomputes bufferSize for recording; each read fills at most one such buffer.
		bufferSize = AudioRecord.getMinBufferSize(SAMPLERATEHZ,	CHANNELCONFIG, AUDIOFORMAT);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLERATEHZ, CHANNELCONFIG, AUDIOFORMAT, bufferSize);
		// The thread keeps its own recorder, as a later recording replaces mRecorder.
		final AudioRecord recorder = mRecorder;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int readCount = 0 ;
					byte[] audioData = new byte[bufferSize];
					String filePath = VKShareCache.getFileCachePath("lorbevex/filecache/")+VK_TEMP_AUDIO;
					voicePath = filePath;
					DataOutputStream dos = new DataOutputStream(new FileOutputStream(filePath, false));
					recorder.startRecording();
					// Runs until stopRecording clears isRecoard or a new recording replaces this
					// one. Only raw sample bytes are written, with no header.
					while(isRecoard && mRecorder == recorder){
						readCount = recorder.read(audioData, 0, bufferSize);
						if (readCount > 0) {
							dos.write(audioData, 0, readCount);
						}
						Log.e(LOG_TAG, "readCount:"+readCount);
					}
					synchronized (VKAudioManager.this) {
						// Releases the recorder only if no later recording has replaced it.
						if (mRecorder == recorder) stopRecording();
					}
					dos.flush();
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Clearing isRecoard and nulling mRecorder both end the recording thread's loop; the thread
	 * then flushes and closes the file.
	 */
	public synchronized void stopRecording() {
		isRecoard = false;
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void playShake(Context context) {
		// Creates a new MediaPlayer on each call to play the bundled shake sound.
		MediaPlayer player = MediaPlayer.create(context, R.raw.shake_sound_male);  
		player.start();  
	}
}
