/*
 * Records microphone audio into one fixed AAC file under the external storage folder
 * "vicityCache", replacing any earlier recording. initRecorder deletes the old file, builds and
 * starts a MediaRecorder and raises isRecorder; stopRecorder, or a failed prepare or start,
 * releases the recorder and lowers the flag. getAppRecoderPath returns that same path so callers
 * can read the file after stopping.
 */
package com.beltario.user.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MediaRecorderUtil {

	private MediaRecorder recorder;
	private String fileName = "vicitytemp.aac";
	public int MAX_SDK = 16;
	private boolean isRecorder=false;

	public boolean isRecorder() {
		return isRecorder;
	}

	public void setRecorder(boolean isRecorder) {
		this.isRecorder = isRecorder;
	}
	/**
	 * 初始化Recorder
	 */
	public void initRecorder() {
		// Example path: external root "/storage/emulated/0" gives
		// "/storage/emulated/0/vicityCache/vicitytemp.aac".
		File file = new File(getAppPath() + fileName);
		if(file.exists()){
			file.delete();
		}
		// Releases any recorder left from an earlier call before a new one replaces the reference.
		releaseRecorder();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		delteFile();
		// Set before prepare, and reset below if prepare or start throws.
		isRecorder=true;
		recorder.setOutputFile(getAppPath() + fileName);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseRecorder();
		} catch (IOException e) {
			e.printStackTrace();
			releaseRecorder();
		}
	}

	/**
	 * Shared by initRecorder and both failure branches, so isRecorder is always false afterwards.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		isRecorder=false;
	}

	public String getAppRecoderPath() {
		return getAppPath() + fileName;
	}

	/**
	 * 获取存储文件夹路径
	 * 
	 * @return
	 */
	private String getAppPath() {
		// 定义 文件夹路径
		StringBuilder mstringBuilder = new StringBuilder();
		mstringBuilder.append(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		mstringBuilder.append("/vicityCache/");
		return mstringBuilder.toString();
	}

	/**
	 * 删除语音文件
	 */
	public void delteFile() {
		File file = new File(getAppPath() + fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * When prepare or start failed, releaseRecorder has already nulled recorder, so stop is never
	 * called on an unstarted recorder.
	 */
	public void stopRecorder() {
		if (recorder != null) {
			isRecorder=false;
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {

		}
		return version;
	}
}
