/*
 * Lets the user take a photo through CameraActivity or pick one from a content chooser. The
 * picture ends up in a fresh cache file, is cropped to a centred square on request, and its path
 * is returned. The target file is kept in picture and saved in the instance state, because the
 * activity can be recreated while the other app is in front.
 */
package com.privavo.doctor.ui.takepicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.privavo.doctor.ui.util.ImageUtil;
import com.privavo.doctor.ui.util.ToastTool;
import com.valvidor.doctor.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 选择图片: take a photo with CameraActivity or pick one from the gallery; answers RESULT_OK with
 * the picture file under "image_path". With "isNeedCut" the picture is cut to its centred square
 * ("shape" 1, the avatar: shown round or square by the view that displays it).
 */
public class SelectPicNewActivity extends Activity implements View.OnClickListener {

	public static final String IMAGE_PATH = "image_path";
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Bound for the longer side when decoding for the crop: a 3000x2000 photo is sampled by 4 to
	 * 750x500, then cut to 500x500.
	 */
	private static final int MAX_SIZE = 640;

	/** the file the picture is written to */
	private File picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic_layout);
		// Without this, a result that arrives after recreation would find picture null and be
		// ignored.
		if (savedInstanceState != null && savedInstanceState.getString("picture") != null) {
			picture = new File(savedInstanceState.getString("picture"));
		}
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picture != null) {
			outState.putString("picture", picture.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// Each attempt gets a new timestamped file, so a retry never reuses an earlier
			// picture.
			picture = newFile();
			startActivityForResult(new Intent(this, CameraActivity.class).putExtra("picPath", picture.getPath()), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			picture = newFile();
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
			break;
		default:
			// Cancel or any other view finishes without setting a result, so the caller receives
			// RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// cancelled: the choice stays open
		if (resultCode != RESULT_OK || picture == null) {
			return;
		}
		if (requestCode == PICK_PHOTO) {
			if (data == null || data.getData() == null) {
				return;
			}
			try {
				// The picked content is copied into picture, so both sources end as a local file.
				ImageUtil.copy(getContentResolver().openInputStream(data.getData()), picture);
			} catch (FileNotFoundException e) {
				ToastTool.showToast("无法读取图片");
				return;
			}
		}
		// Catches a camera result that wrote nothing to picPath, and a failed copy.
		if (!picture.exists()) {
			ToastTool.showToast("没有得到图片");
			return;
		}
		if (getIntent().getBooleanExtra("isNeedCut", false)) {
			Bitmap bitmap = ImageUtil.decodeFile(picture.getPath(), MAX_SIZE);
			if (bitmap == null) {
				ToastTool.showToast("无法读取图片");
				return;
			}
			// The cropped JPEG overwrites the file, so the returned path points to the square
			// picture. Without isNeedCut the file is returned as received.
			ImageUtil.saveBitmap(ImageUtil.cropCenterSquare(bitmap), picture);
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, picture.getPath()));
		finish();
	}

	private File newFile() {
		// getExternalCacheDir is null when external storage is unavailable; the internal cache is
		// used then.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
	}
}
