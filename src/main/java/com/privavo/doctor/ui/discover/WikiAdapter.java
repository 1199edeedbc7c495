/*
 * Binds a list of Wiki entries to rows that show title, author and update time, recycling row
 * views through a VikiHolder tag. The first three positions also show a badge. setWikis only swaps
 * the list reference, so callers must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.privavo.doctor.ui.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.util.StringHandler;
import com.privavo.doctor.ui.models.Wiki;
import com.valvidor.doctor.R;

import java.util.Date;
import java.util.List;

public class WikiAdapter extends BaseAdapter {

	List<Wiki> wikis;

	public WikiAdapter(List<Wiki> wikis) {
		super();
		this.wikis = wikis;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {

		VikiHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) vg.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 自定义listview布局
			convertView = inflater.inflate(R.layout.item_know_content, null);
			holder = new VikiHolder();
			holder.k_new = (ImageView) convertView.findViewById(R.id.k_new);
			holder.k_name = (TextView) convertView.findViewById(R.id.k_name);
			holder.k_author = (TextView) convertView.findViewById(R.id.k_author);
			holder.k_time = (TextView) convertView.findViewById(R.id.k_time);
			convertView.setTag(holder);
		} else {
			holder = (VikiHolder) convertView.getTag();
		}
		// Later rows use INVISIBLE rather than GONE, so the badge keeps its space and the rows
		// line up. Recycled views need the else branch, or a badge from an earlier position would
		// stay visible.
		if (position < 3) {
			holder.k_new.setVisibility(View.VISIBLE);
		} else {
			holder.k_new.setVisibility(View.INVISIBLE);
		}
		holder.k_name.setText(wikis.get(position).getWiki_title());
		holder.k_author.setText("来自：" + wikis.get(position).getWiki_author());
		// update_time is treated as seconds and turned into milliseconds with long arithmetic
		// before formatting. For example, 90 becomes 90000 ms.
		holder.k_time.setText(StringHandler.formatDate2( new Date(wikis.get(position).getUpdate_time() * 1000L )));

		return convertView;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public int getCount() {

		return wikis == null ? 0 : wikis.size();
	}

	public void setWikis(List<Wiki> wikis) {

		this.wikis = wikis;

	}

	public static class VikiHolder {
		public ImageView k_new;
		public TextView k_name;
		public TextView k_author;
		public TextView k_time;

	}

}
