/*
 * Runs a full-screen photo screen on the legacy android.hardware.Camera API, with a live preview,
 * tap-to-focus, front/back switching, and a capture that grabs the next preview frame instead of
 * calling takePicture. The fields m_camera, mHolder, tempBitmap, cameraPosition and cameraHeld are
 * shared by the click handler, the CameraPreview surface callbacks and the frame callback. A
 * capture runs from the shutter click into PreviewOnePointCallBack, which decodes and rotates the
 * frame into tempBitmap and releases the camera. Then ok writes the bitmap as JPEG to the caller's
 * picPath extra and returns RESULT_OK, back reopens a camera and resumes preview, and exit
 * discards the bitmap.
 */
package com.privavo.doctor.ui.takepicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.privavo.doctor.ui.BaseActivity;
import com.valvidor.doctor.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraActivity extends BaseActivity implements OnClickListener {
	private static final String Tag = "camera";
	private FrameLayout preview;
	private CameraPreview m_preview;
	private Camera m_camera;
	private SurfaceHolder mHolder;
	private Button camera_ok;
	private Button camera_exit;
	private Button camera_back;
	private Button camera_switch;
	private Button camera_shutter;
	/**
	 * Holds the captured, rotated frame from the frame callback until ok saves it or back, exit or
	 * the back key recycles it.
	 */
	private Bitmap tempBitmap = null;
	private String picPath;
	private CameraSizeComparator sizeComparator = new CameraSizeComparator();
	private Camera.Parameters parameters;
	/**
	 * 1 means the back-facing camera is in use and 0 the front-facing one. It starts at 1 because
	 * Camera.open() with no id opens the first back-facing camera, and the back action uses it to
	 * pick camera id 0 or 1 to reopen.
	 */
	private int cameraPosition = 1;
	boolean cameraHeld = true;
	private long time = 1000L;

	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	PictureCallback myRawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * 获取Camera实例
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		// Camera.open() with no id also returns null on a device without a back-facing camera, and
		// this method passes that null on unchanged.
		try {
			c = Camera.open();// 尝试获取Camera实例,默认是后置摄像头
			Log.v("camera", "camera open is OK!");
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			Log.v("camera", "camera open exception!");
		}
		return c; // 如果Camera不可用返回null
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		picPath = getIntent().getStringExtra("picPath");

		boolean back = hasBackFacingCamera();
		boolean front = hasFrontFacingCamera();
		if (!back && !front) {
			// Only reached when no camera of either facing is listed; it shows a toast if the
			// camera system feature is missing, and startup continues either way.
			checkCameraHardware(this);
		}

		/**
		 * 创建Camera实例（后置摄像头）及预览view
		 */
		m_camera = getCameraInstance();
		m_preview = new CameraPreview(this, m_camera);// 创建Preview view
		m_preview.setFocusable(true);
		m_preview.setBackgroundColor(40);
		try {
			// If getCameraInstance returned null this call throws, so the catch also ends the
			// activity when no camera could be opened.
			m_camera.setDisplayOrientation(90);
		} catch (Exception e) {
			finish();
		}
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(m_preview);

		camera_ok = (Button) findViewById(R.id.camera_ok);
		camera_exit = (Button) findViewById(R.id.camera_exit);
		camera_back = (Button) findViewById(R.id.camera_back);
		camera_switch = (Button) findViewById(R.id.camera_switch);
		camera_shutter = (Button) findViewById(R.id.camera_shutter);

		// Tapping the preview area starts an autofocus run; the shutter handler turns this off
		// while a captured frame is shown.
		preview.setOnClickListener(this);
		camera_ok.setOnClickListener(this);
		camera_exit.setOnClickListener(this);
		camera_back.setOnClickListener(this);
		camera_switch.setOnClickListener(this);
		camera_shutter.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.camera_preview:
			m_camera.autoFocus(new MyAutoFocusCallback());

			break;

		case R.id.camera_switch:
			switchCamera();

			break;

		case R.id.camera_shutter:
			camera_exit.setVisibility(View.GONE);
			camera_switch.setVisibility(View.GONE);
			// Switches the screen into its review state: focus taps stop, and ok, back and exit
			// become active.
			preview.setClickable(false);
			camera_exit.setClickable(true);
			camera_ok.setClickable(true);
			camera_back.setClickable(true);
			// While cameraHeld is false, exiting does not stop or release the camera. The capture
			// path has already released it.
			cameraHeld = false;
			try {
				// The worker thread only registers the callback; the camera invokes it once, on
				// the next preview frame, and then clears it.
				new Thread(new Runnable() {
					public void run() {
						m_camera.setOneShotPreviewCallback(new PreviewOnePointCallBack());
					}
				}).start();
			
			} catch (Exception e1) {
				Log.d(Tag, "exception");
			}

			break;

		case R.id.camera_ok:
			camera_back.setClickable(false);
			camera_exit.setClickable(false);

			// savePic writes nothing when no frame was captured or no picPath extra was given, yet
			// the result is still RESULT_OK.
			savePic();
			Intent intent = new Intent(CameraActivity.this, SelectPicNewActivity.class);
			setResult(RESULT_OK, intent);

			// The references are dropped without a release call because the frame callback has
			// already released the camera, and cameraHeld is false so onDestroy leaves it alone.
			m_camera = null;
			mHolder = null;
			finish();
			break;

		case R.id.camera_back:
			preview.setClickable(true);
			camera_ok.setClickable(false);
			camera_exit.setClickable(false);
			cameraHeld = true;
			findViewById(R.id.boom).setVisibility(View.GONE);
			camera_switch.setVisibility(View.VISIBLE);
			camera_shutter.setVisibility(View.VISIBLE);
			if (tempBitmap != null) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
			try {
				m_camera = null;
				// Reopens camera id 0 when the back-facing camera was in use and id 1 otherwise,
				// replacing the camera the capture released.
				m_camera = Camera.open(cameraPosition == 1 ? 0 : 1);
				// Same split as switchCamera: the back-facing camera gets the full initCamera
				// settings, the front one only a preview size from getPropPreviewSize.
				if (cameraPosition == 1) {
					initCamera();
				} else {
					Camera.Parameters parameters = m_camera.getParameters();
					Size previewSize = getPropPreviewSize(parameters.getSupportedPreviewSizes(),
							getScreenRate(CameraActivity.this), 800);
					parameters.setPreviewSize(previewSize.width, previewSize.height);
					m_camera.setParameters(parameters);
				}
				m_camera.setDisplayOrientation(90);
				// mHolder is still the surface of the CameraPreview created in onCreate, so the
				// reopened camera draws into the same view.
				m_camera.setPreviewDisplay(mHolder);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (RuntimeException e1) {
				// The camera cannot be opened again (busy or no such id): the screen closes, as
				// when it cannot be opened at start.
				e1.printStackTrace();
				finish();
				break;
			}
			m_camera.startPreview();
			camera_exit.setClickable(true);
			break;

		case R.id.camera_exit:
			if (tempBitmap != null) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
			if (m_camera != null && cameraHeld) {
				m_camera.stopPreview();
				m_camera.release();
				m_camera = null;
				mHolder = null;
			}
			finish();
			break;

		}
	}

	/**
	 * Returns whether the package manager reports FEATURE_CAMERA, showing a long toast when it
	 * does not.
	 */
	private boolean checkCameraHardware(Context context) {
		// 设备存在摄像头
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Log.v("camera", "camera can be used!");
			return true;
		} else {// 否则创建一个Toast提示用户设备没有摄像头
			Toast.makeText(this, "没有摄像机", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Writes tempBitmap to picPath as JPEG at quality 100 and recycles it afterwards, so a second
	 * call finds tempBitmap null and writes nothing.
	 */
	private void savePic() {
		if (picPath != null && tempBitmap != null) {
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(picPath));

				tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();// 输出
				bos.close();// 关闭
				if (tempBitmap != null) {
					tempBitmap.recycle();
					tempBitmap = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void switchCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int num = Camera.getNumberOfCameras();// 得到摄像头的个数
		// Looks for the first camera id facing the other way; if none exists the loop ends with
		// the current camera and cameraPosition unchanged.
		for (int i = 0; i < num; i++) {
			// 得到每一个摄像头的信息
			Camera.getCameraInfo(i, info);

			if (cameraPosition == 1) {
				// 现在是后置，变更为前置
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
					// 若是还在预览，需要停止预览
					m_camera.stopPreview();

					// 释放资源
					m_camera.release();
					m_camera = null;
					// open当前的摄像头
					m_camera = Camera.open(i);
					// The front camera gets only a screen-matched preview size here, with no JPEG
					// format, focus mode or quality setting from initCamera.
					Camera.Parameters parameters = m_camera.getParameters();
					Size previewSize = getPropPreviewSize(parameters.getSupportedPreviewSizes(),
							getScreenRate(CameraActivity.this), 800);
					parameters.setPreviewSize(previewSize.width, previewSize.height);
					m_camera.setParameters(parameters);
					m_camera.setDisplayOrientation(90);
					try {
						m_camera.setPreviewDisplay(mHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_camera.startPreview();// 开始预览
					cameraPosition = 0;

					break;
				}
			} else {
				// 现在是前置， 变更为后置
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
																			// CAMERA_FACING_BACK后置
					// 停掉原来摄像头的预览
					m_camera.stopPreview();
					// 释放资源
					m_camera.release();
					m_camera = null;
					// 打开当前选中的摄像头
					m_camera = Camera.open(i);
					initCamera();
					m_camera.setDisplayOrientation(90);
					// 通过surfaceview显示取景画面
					try {
						m_camera.setPreviewDisplay(mHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_camera.startPreview();
					cameraPosition = 1;
					break;
				}
			}
		}
	}

	/**
	 * Sets JPEG output, a preview size matched to the screen ratio with width at least 800,
	 * continuous focus where offered, and JPEG quality 30. If any step throws, setParameters is
	 * not reached and the camera keeps its previous settings.
	 */
	private void initCamera() {
		if (m_camera != null) {
			try {
				Camera.Parameters parameters = m_camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);// 设置拍出来的屏幕为JPEG的.
				Size previewSize = getPropPreviewSize(parameters.getSupportedPreviewSizes(),
						getScreenRate(CameraActivity.this), 800);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				// Continuous-picture focus is set only where the device supports it, since
				// setParameters throws otherwise.
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				parameters.setJpegQuality(30);
				m_camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after a successful autofocus; it reapplies the JPEG picture format, restarts the
	 * preview and cancels the focus run, overwriting the parameters field.
	 */
	public void restartPreview() {
		parameters = m_camera.getParameters(); // 获取各项参数
		parameters.setPictureFormat(ImageFormat.JPEG); // 设置图片格式
		m_camera.setParameters(parameters); // 设置好参数
		m_camera.startPreview(); // 开启预览
		m_camera.cancelAutoFocus();// 取消自动对焦
	}

	@Override
	protected void onDestroy() {
		// A camera still open (not yet released by a capture or an exit) is released here.
		if (m_camera != null && cameraHeld) {
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a capture the camera is already released, so stopPreview throws and the failure is
		// only logged; in every case the key still goes on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Log.v(Tag, "back");
				m_camera.stopPreview();
				m_camera.release();
				if (tempBitmap != null) {
					tempBitmap.recycle();
					tempBitmap = null;
				}
				m_camera = null;
				mHolder = null;
				finish();
			} catch (Exception ex) {
				Log.v(Tag, "error in back");
				ex.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Height divided by width in pixels for the current orientation: a 1080 by 1920 portrait
	 * screen gives 1920/1080 ≈ 1.778, which matches the width/height of landscape preview sizes
	 * such as 1280x720.
	 */
	public static float getScreenRate(Context context) {
		Point P = getScreenMetrics(context);
		float H = P.y;
		float W = P.x;
		return (H / W);
	}

	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		return (new Point(w_screen, h_screen));
	}

	/**
	 * Sorts list in place by width, then returns the widest size at least minWidth wide whose
	 * ratio is within 0.03 of th, or the narrowest size if none qualifies. Example: with sorted
	 * sizes 640x480, 1280x720 and 1920x1080, th 1.778 and minWidth 800, the result is 1920x1080;
	 * with th 1.333 nothing qualifies and the result is 640x480.
	 */
	public Size getPropPreviewSize(List<Size> list, float th, int minWidth) {
		Collections.sort(list, sizeComparator);

		int i = 0;
		int index = 0;
		boolean hasSize = false;
		// 取满足条件的最后一个（宽度最大）
		for (Size s : list) {
			if ((s.width >= minWidth) && equalRate(s, th)) {
				Log.i(Tag, "PreviewSize:w = " + s.width + "h = " + s.height);
				index = i;
				hasSize = true;
			}
			i++;
		}
		// The loop always runs to the end, so i equals list.size() here and the choice rests on
		// hasSize alone.
		if (i == list.size() && !hasSize)
			i = 0;
		else
			i = index;
		return list.get(i);
	}

	/**
	 * Compares width/height with rate, inclusive of a 0.03 gap: 1.333 against 1.35 matches, 1.333
	 * against 1.4 does not.
	 */
	public boolean equalRate(Size s, float rate) {
		float r = (float) (s.width) / (float) (s.height);
		if (Math.abs(r - rate) <= 0.03) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false below API 9 (Gingerbread), where getNumberOfCameras and CameraInfo are
	 * unavailable; otherwise true if any camera id reports the given facing.
	 */
	private static boolean checkCameraFacing(final int facing) {
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}
		final int cameraCount = Camera.getNumberOfCameras();
		final Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查后置摄像头是否可用
	 * 
	 * @return 是否可用
	 */
	public static boolean hasBackFacingCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * 检查前置摄像头是否可用
	 * 
	 * @return 是否可用
	 */
	public static boolean hasFrontFacingCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * 获取Android当前API Level版本号
	 * 
	 * @return Android当前API Level版本号
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Orders sizes by width ascending and ignores height, so sizes of equal width compare equal
	 * and keep their list order under Collections.sort, which is stable.
	 */
	public class CameraSizeComparator implements Comparator<Size> {
		// 按照升序排列
		public int compare(Size lhs, Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}

	}

	/**
	 * 预览Preview类定义
	 */
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

		// The surface callbacks use the activity's m_camera, which the switch and back actions
		// replace with the camera they open.
		public CameraPreview(Context context, Camera camera) {
			super(context);
			// Stores this view's holder in the activity's mHolder, which switchCamera and the back
			// action later pass to setPreviewDisplay.
			mHolder = getHolder();
			mHolder.setKeepScreenOn(true);
			mHolder.addCallback(this);
			// Applies the initCamera settings to the camera opened in onCreate before the surface
			// exists; with a null camera it does nothing.
			initCamera();// 实现自动对焦
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				Log.d(Tag, "camera created");
				// Errors here, including a null camera, are logged and leave no preview running.
				m_camera.setPreviewDisplay(holder);
				m_camera.startPreview();
			} catch (Exception e) {
				Log.d(Tag, "Error setting camera preview: " + e.getMessage());
				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// empty. take care of releasing the Camera preview in your activity.
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Make sure to stop the preview before resizing or reformatting it.

			if (mHolder.getSurface() == null) {
				// preview surface does not exist
				return;
			}

			// stop preview before making changes
			try {
				m_camera.stopPreview();
			} catch (Exception e) {
				// ignore: tried to stop a non-existent preview
			}

			// start preview with new settings
			try {
				m_camera.setPreviewDisplay(mHolder);
				m_camera.startPreview();
				// Starts a focus run each time the surface changes; MyAutoFocusCallback restarts
				// the preview when it succeeds.
				m_camera.autoFocus(new MyAutoFocusCallback());
				Log.d(Tag, "camera changed");

			} catch (Exception e) {
				Log.d(Tag, "Error starting camera preview: " + e.getMessage());
			}
		}
	}

	private PictureCallback mPicture = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	public class MyAutoFocusCallback implements AutoFocusCallback {

		/**
		 * A failed focus run is ignored; only a success restarts the preview and cancels the
		 * focus.
		 */
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				Log.d(Tag, "对焦");
				restartPreview();
				camera.cancelAutoFocus();
			}
		}

	}

	class PreviewOnePointCallBack implements PreviewCallback {
		@SuppressLint("NewApi")
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The preview format is never set in this code, so the frame is read as the default
			// NV21 layout at the current preview size.
			Size size = camera.getParameters().getPreviewSize(); // 获取预览大小

			try {
				YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
				if (image != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Round-trips the frame through JPEG at quality 80 because BitmapFactory
					// cannot decode raw NV21 bytes.
					image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);

					tempBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

					// 关闭流
					stream.close();
				}
				// The camera is released as soon as the frame is decoded, which is why the shutter
				// click cleared cameraHeld.
				m_camera.stopPreview();
				m_camera.release();
				camera_shutter.setVisibility(View.GONE);
				findViewById(R.id.boom).setVisibility(View.VISIBLE);
				camera_exit.setVisibility(View.VISIBLE);
				Matrix matrix = new Matrix();
				// Front camera frames turn 270 degrees and others 90, matching the 90-degree
				// display orientation; a 1920x1080 frame becomes a 1080x1920 bitmap.
				if (cameraPosition == 0)
					matrix.postRotate(270);// 前置摄像头旋转270度
				else
					matrix.postRotate(90);
				tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
				
			} catch (Exception ex) {
				// A failure anywhere in this sequence is only logged, leaving the camera and
				// controls in whatever state they reached.
				Log.e("Sys", "Error:" + ex.getMessage());
			}
		}
	}
}
