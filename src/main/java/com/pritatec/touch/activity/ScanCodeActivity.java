/*
 * Runs a camera barcode scanner and passes the first handled result to QRResultActivity. Each
 * resume builds a new CameraManager. initCamera opens the camera either at once, when the preview
 * surface already exists, or from surfaceChanged once the surface appears, and then creates a
 * CaptureHandler with the decode settings. A decode arrives through handleDecode, which gives
 * feedback and calls returnResult. onPause tears the handler and camera down, and hasSurface, kept
 * by the surface callbacks, decides which path the next resume takes.
 */
package com.pritatec.touch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.pritatec.touch.R;
import com.pritatec.touch.tools.qrcode.AmbientLightManager;
import com.pritatec.touch.tools.qrcode.BeepManager;
import com.pritatec.touch.tools.qrcode.CaptureHandler;
import com.pritatec.touch.tools.qrcode.InactivityTimer;
import com.pritatec.touch.tools.qrcode.ViewfinderView;
import com.pritatec.touch.tools.qrcode.camera.CameraManager;
import com.pritatec.touch.util.Logger;

import java.util.Collection;
import java.util.Map;

public final class ScanCodeActivity extends BaseAnimActivity implements SurfaceHolder.Callback {

	private static final String TAG = ScanCodeActivity.class.getSimpleName();

	/**
	 * Replaced on every resume and closed on every pause. The viewfinder and the CaptureHandler
	 * are given the current instance.
	 */
	private CameraManager cameraManager;
	/**
	 * Null until the camera opens, and set back to null on each resume and pause so that a new one
	 * is built for the new camera.
	 */
	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * True from the first surfaceChanged of a surface until surfaceDestroyed.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;

	/**
	 * These are handed to the CaptureHandler as they stand. decodeFormats is reset to null on
	 * resume, and decodeHints is never assigned in this class, so both reach it as null.
	 */
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null before the camera opens and after a pause.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Keeps the display awake while the preview runs.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.qrcode_capture);

		((Button) findViewById(R.id.button_back)).setOnClickListener(new BackClickListener(this));

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh manager is needed on each resume because onPause closes the driver of the
		// previous one.
		cameraManager = new CameraManager(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		// Cleared so that initCamera builds a new CaptureHandler bound to the new CameraManager.
		captureHandler = null;

		showViewfinder();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder, viewfinderView.getWidth(), viewfinderView.getHeight());
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

		// These helpers are started here and stopped in reverse order in onPause.
		beepManager.updatePrefs();
		ambientLightManager.start(cameraManager);
		inactivityTimer.onResume();

		// These fields are read by initCamera when it builds CaptureHandler. decodeHints is not
		// set here.
		decodeFormats = null;
		characterSet = null;

		characterSet = "ISO-8859-1";

	}

	@Override
	public void onPause() {
		// The handler is stopped before the camera driver passed to it is closed below.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeDriver();
		// The callback is still registered only if it was added and no surface was seen. It is
		// left in place with a live surface, so that surfaceDestroyed can clear hasSurface.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		// The timer is created once in onCreate, so it is shut down only here and not in onPause.
		inactivityTimer.shutdown();
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Consumed without further action
			return true;
		// Volume keys switch the torch instead of the volume. Returning true keeps the system from
		// acting on them.
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.setTorch(true);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.setTorch(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Logger.error(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next resume then waits for surfaceChanged instead of opening the camera directly.
		hasSurface = false;

	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Repeated surfaceChanged calls for one surface open the camera once. Here the surface's
		// own size is used, whereas onResume passes the viewfinder's size.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder, width, height);
		}
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 */
	public void handleDecode(Result rawResult) {
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();

		returnResult(rawResult);

	}

	/**
	 * Opens QRResultActivity with the decoded text and closes this screen.
	 * 
	 * @param rawResult
	 *            Contents of the barcode.
	 */
	private void returnResult(Result rawResult) {
		Intent intent = new Intent(getIntent().getAction());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("SCAN_RESULT", rawResult.toString());
		intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
		byte[] rawBytes = rawResult.getRawBytes();
		// Null or zero-length raw bytes add no extra.
		if (rawBytes != null && rawBytes.length > 0) {
			intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
		}
		Map metadata = rawResult.getResultMetadata();
		if (metadata != null) {
			if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
				intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(
						ResultMetadataType.UPC_EAN_EXTENSION).toString());
			}
			Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
			if (orientation != null) {
				intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
			}
			String ecLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
			if (ecLevel != null) {
				intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
			}
			@SuppressWarnings("unchecked")
			Iterable<byte[]> byteSegments = (Iterable<byte[]>) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
			if (byteSegments != null) {
				int i = 0;
				// Each segment gets its own numbered key, so two segments become
				// SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
				for (byte[] byteSegment : byteSegments) {
					intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment);
					i++;
				}
			}
		}

		// QRResultActivity receives only the decoded text, under the key result. finish then takes
		// the scanner off the back stack.
		Intent it = new Intent(this,QRResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("result", rawResult.toString());
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}

	/**
	 * Initialize the camera for scan the bar code.
	 * 
	 * 
	 * @param surfaceHolder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 */
	private void initCamera(SurfaceHolder surfaceHolder, int width, int height) {
		// A null holder throws instead of reaching the camera.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returns early if this resume's camera is already open.
		if (cameraManager.isOpen()) {
			Logger.warn(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder, width, height);
			// Built at most once per opened camera, because resume and pause reset the field to
			// null.
			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	private void showViewfinder() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
