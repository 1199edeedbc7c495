package com.privavo.doctor.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.privavo.doctor.ui.takepicture.CameraActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gets a picture from the in-app camera or the gallery, crops it and hands it to onFinish. The
 * host forwards its onActivityResult to dealPictureResult.
 */
public abstract class ClipPicture2 {

	/**
	 * Any other source value picks from the gallery.
	 */
	public static final int SOURCE_CAMERA = 1;
	/**
	 * The host forwards all of its results, so these codes must not clash with its own requests.
	 */
	private static final int REQUEST_CAMERA = 0x301;
	private static final int REQUEST_GALLERY = 0x302;
	private static final int MAX_SIZE = 640;

	private Activity activity;
	private Fragment fragment;
	/** 1: a centred square (shown round or square by the view), else the whole picture */
	private int shape;
	private File picture;

	/**
	 * With a fragment, requests start from it and results reach the fragment's onActivityResult.
	 * The activity is still needed for files and the content resolver.
	 */
	public ClipPicture2(Activity activity, Fragment fragment, int shape) {
		this.activity = activity;
		this.fragment = fragment;
		this.shape = shape;
	}

	/**
	 * @param bitmap the cropped picture
	 * @param picture the file it is saved in
	 * @param cacheName that file's name
	 */
	public abstract void onFinish(Bitmap bitmap, File picture, String cacheName);

	/**
	 * source 1 takes a photo, 0 picks one from the gallery.
	 */
	public void clipPicture(int source) {
		picture = newFile();
		if (source == SOURCE_CAMERA) {
			start(new Intent(activity, CameraActivity.class).putExtra("picPath", picture.getPath()), REQUEST_CAMERA);
		} else {
			start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
		}
	}

	public void dealPictureResult(int requestCode, int resultCode, Intent data) {
		// picture stays null until clipPicture has run.
		if (resultCode != Activity.RESULT_OK || picture == null) {
			return;
		}
		if (requestCode == REQUEST_GALLERY) {
			if (data == null || data.getData() == null) {
				return;
			}
			try {
				ImageUtil.copy(activity.getContentResolver().openInputStream(data.getData()), picture);
			} catch (FileNotFoundException e) {
				ToastTool.showToast("无法读取图片");
				return;
			}
		} else if (requestCode != REQUEST_CAMERA) {
			return;
		}
		Bitmap bitmap = ImageUtil.decodeFile(picture.getPath(), MAX_SIZE);
		if (bitmap == null) {
			ToastTool.showToast("无法读取图片");
			return;
		}
		if (shape == 1) {
			bitmap = ImageUtil.cropCenterSquare(bitmap);
		}
		// Always re-saved, so the file holds the down-sampled picture, cropped or not.
		ImageUtil.saveBitmap(bitmap, picture);
		// cacheName is the file's name only, without the directory.
		onFinish(bitmap, picture, picture.getName());
	}

	private void start(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private File newFile() {
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		return new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
	}
}
