/*
 * Plays the story.mp4 asset on a surface once that surface exists, then calls NativePlayVideoEnd
 * and finishes. Either the end of playback or the first touch takes this path. The player sits in
 * a static field and is released on completion or in onDestroy.
 */
package com.valdazo.core;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valdazo.fs.uc.R;

import java.io.IOException;

public class VideoActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Static, so a player can outlive one activity instance; initVideo and onDestroy release any
	 * earlier one.
	 */
	private static MediaPlayer m_mediaPlayer;
	private static SurfaceView m_mediaSurface;
	private static SurfaceHolder m_surfaceHolder;
	/**
	 * Counts handled touches so only the first one notifies native code.
	 */
	int touchNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		m_mediaSurface = findViewById(R.id.m_mediaSurface);
		m_surfaceHolder = m_mediaSurface.getHolder();
		m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		m_surfaceHolder.addCallback(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * The holder is handed to the player only after its surface has been created.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			initVideo();
		} catch (Exception e) {
			Log.i("fs", "media error", e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}

	public static native void NativePlayVideoEnd();

	private void initVideo() throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
		}
		m_mediaPlayer = new MediaPlayer();
		AssetManager am = getAssets();
		AssetFileDescriptor afd;
		try {
			afd = am.openFd("story.mp4");
			// The offset and length pick out the video's bytes within the asset file descriptor.
			m_mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			m_mediaPlayer.setDisplay(m_surfaceHolder);
			// prepare blocks until the player is ready, so start can follow directly.
			m_mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		m_mediaPlayer.start();
		m_mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						m_mediaPlayer.release();
						m_mediaPlayer = null;
						NativePlayVideoEnd();
						finish();
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Later touch events, such as the rest of the same gesture, are consumed without calling
		// native code again.
		if (touchNum == 0) {
			NativePlayVideoEnd();
			finish();
			touchNum++;
		}
		return true;
	}
}
