package com.LansaLix.plugins.MLMedia;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.utils.MLLog;
import com.evtano.ydkj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's own camera screen: a preview with a shutter button. The JPEG is written to
 * workPath/<"filepath" extra>/<name>.jpg and the screen returns RESULT_OK with that name as
 * "picname". When the camera cannot be opened or the file cannot be written it returns
 * RESULT_CANCELED.
 */
public class CarmerIDActivity extends Activity implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private Button shutter;
	private String savePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlink_activity_capture);
		savePath = getIntent().getStringExtra("filepath");
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(this);
		shutter = (Button) findViewById(R.id.take_picture);
		shutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One picture per screen: the shutter stays off until the JPEG is saved.
				shutter.setEnabled(false);
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera c) {
						savePicture(data);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// open() gives null on a device without a back camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			MLLog.e("CarmerIDActivity", "camera open failed: " + e.getMessage());
		}
		if (camera == null) {
			Toast.makeText(this, "摄像头不可用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			MLLog.e("CarmerIDActivity", "preview failed: " + e.getMessage());
		}
	}

	private void savePicture(byte[] jpeg) {
		File dir = new File(BaseActivityCore.getInstance().workPath + "/" + savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String picname = MYMediaCapture.createFileName(MYMediaCapture.resultCode_takePhoto);
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, picname));
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			MLLog.e("CarmerIDActivity", "save failed: " + e.getMessage());
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent result = new Intent();
		result.putExtra("picname", picname);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}
}
