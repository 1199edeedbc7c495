/*
 * Feeds a grid with one image per Photo, loaded through Universal Image Loader from the server
 * domain.
 */
package com.privavo.doctor.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.models.Photo;
import com.valvidor.doctor.R;

import java.util.ArrayList;

/**
 * Album grid: one thumbnail a cell.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so the grid can show before the album arrives. setData may replace it with
	 * null, which getCount treats as zero items.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<Photo> photos) {
		// The list is kept by reference, not copied.
		this.photos = photos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Photo getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, and only their image is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_item_layout, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ItemImage);
		Photo photo = photos.get(position);
		// the thumbnail when the server has one, else the picture itself
		String url = StringHandler.isEmpty(photo.getThumb_url()) ? photo.getUrl() : photo.getThumb_url();
		// Photo urls are treated as paths on the server, so the domain is prefixed.
		ImageLoader.getInstance().displayImage(DoctorApplication.url_domain + url, image);
		return convertView;
	}
}
