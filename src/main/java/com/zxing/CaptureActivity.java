/*
 * Opens the back camera only once the preview surface exists, asks for one preview frame at a time
 * and tries to decode a barcode from each whole frame. A miss asks for the next frame; a hit beeps
 * and returns the text. The camera is released in onPause and opened again in onResume, where the
 * surface flag decides whether to open it at once or wait for surfaceCreated.
 */
package com.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.qualaNo.wine.R;
import com.qualaNo.wine.activity.BaseActivity;

import java.util.List;

/**
 * 扫码：相机预览，逐帧用 zxing 解码，读到后提示音并以 10 返回("txm")
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the preview can only be attached to a live
	 * surface.
	 */
	private boolean mHasSurface = false;
	private MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_capture);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mSurfaceView.getHolder();
		if (mHasSurface) {
			onOpenCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause, so it is free while this screen is not in front.
		onCloseCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			onOpenCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void onOpenCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated can reach here, so an open camera is left as it is.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			Camera.Parameters params = mCamera.getParameters();
			List<String> modes = params.getSupportedFocusModes();
			// Continuous focus is set only where the device lists it; otherwise the default focus
			// mode stays.
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// In one-shot mode only the next frame is delivered, and onPreviewFrame asks again
			// after a miss, so a slow decode never has frames queued behind it.
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			onCloseCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void onCloseCamera() {
		if (mCamera != null) {
			// Cleared first so no pending one-shot request stays on the camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// 解码一帧 NV21 预览；没读到就再取下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame can still arrive after a hit has finished the screen, and it is ignored.
		if (isFinishing()) {
			return;
		}
		Result result = null;
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The first width*height bytes of an NV21 frame are the luminance plane, which is all
			// the source reads; the crop here covers the whole frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false);
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// 本帧没有可读的码
		} finally {
			// reset clears the reader's state after every attempt, hit or miss.
			mReader.reset();
		}
		if (result == null) {
			camera.setOneShotPreviewCallback(this);
			return;
		}
		onBeep();
		Intent intent = new Intent();
		intent.putExtra("txm", result.getText());
		setResult(10, intent);
		finish();
	}

	/**
	 * The player is released once playback completes; any failure is only printed, so the scan
	 * result is still returned.
	 */
	private void onBeep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
