package com.jalvaza.appwidgets;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.View;

import com.jalvaza.launcher.R;

/**
 * Started by the flash-light switch. Turns the camera torch on while the screen is open; a tap
 * on the screen switches it off and on again, and leaving the screen for good switches it off.
 * Without a camera that has a flash unit it closes at once.
 */
public class FlashLight extends Activity {

	private CameraManager mCameraManager;
	private String mCameraId;
	private boolean mOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = getLayoutInflater().inflate(R.layout.flash_light, null);
		setContentView(content);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTorch(!mOn);
			}
		});

		mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : mCameraManager.getCameraIdList()) {
				if (Boolean.TRUE.equals(mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					mCameraId = id;
					break;
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		if (mCameraId == null) {
			finish();
			return;
		}
		setTorch(true);
	}

	private void setTorch(boolean on) {
		try {
			mCameraManager.setTorchMode(mCameraId, on);
			mOn = on;
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOn) {
			setTorch(false);
		}
	}
}
