/*
 * Plays the video whose path arrives in the intent's "file" extra, starting playback at once when
 * the screen is created.
 */
package com.Talriza.Screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.Talriza.R;

/*
 * Plays the video file given in the "file" extra.
 */
public class VideoScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoscreen);
		VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setVideoPath(getIntent().getStringExtra("file"));
		videoView.start();
	}
}
