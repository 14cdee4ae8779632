/*
 * Activity that only relays a video recording. On create it starts the capture app with an output
 * file in external storage. On success it returns that file's path as video_path, otherwise a
 * cancelled result, and then it finishes.
 */
package com.ixdaro.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 摄像：由相机录像，成功时以 video_path 返回视频文件路径
 */
public class VideoPlus extends Activity {
	/**
	 * Set in onCreate, so that onActivityResult reports the same path the camera was told to
	 * write.
	 */
	private File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current time in milliseconds in the name gives each recording its own file,
		// VID_<millis>.mp4.
		videoFile = new File(Environment.getExternalStorageDirectory(), "VID_"
				+ System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK,
					new Intent().putExtra("video_path", videoFile.getAbsolutePath()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
