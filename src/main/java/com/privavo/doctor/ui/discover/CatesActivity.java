/*
 * Lets the user pick one or more categories from a list placed in the Session under "tocates",
 * then hands the choice back to the calling screen. Selection state lives on each Cate object, so
 * toggles made here change the shared list. The list view, the select-all switch and the submit
 * handler all read that same state. On submit the selected ids are joined with "|" and returned
 * with result code 100, together with an only_me flag taken from the second switch.
 */
package com.privavo.doctor.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.doctor.ui.BaseActivity;
import com.privavo.doctor.ui.models.Cate;
import com.privavo.doctor.ui.util.DialogTool;
import com.privavo.doctor.ui.util.Session;
import com.privavo.doctor.ui.widget.SwitchView;
import com.valvidor.doctor.R;

import java.util.List;

/**
 * 选择分类界面
 */
public class CatesActivity extends BaseActivity {
	Session session = Session.getSession();
	List<Cate> cates;
	TextView title,tv_nums;
	ImageView back;
	Button type_submit;
	ListView type_list;
	SwitchView select_all, onlyMe;
	LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cates);
		init();
	}

	/**
	 * Must run after setContentView, because it looks up views by id. It expects the session list
	 * to be non-null, since its size is logged before any check.
	 */
	public void init(){
		cates = (List<Cate>) session.get("tocates");
		Log.d("cates.size",cates.size()+"--");
		title = (TextView) findViewById(R.id.top_title);
		back=(ImageView) findViewById(R.id.left_image);
        type_submit=(Button) findViewById(R.id.type_submit);
        tv_nums=(TextView) findViewById(R.id.tv_nums);
        select_all = (SwitchView) findViewById(R.id.select_all);
        onlyMe=(SwitchView) findViewById(R.id.select_me);
        type_list = (ListView) findViewById(R.id.type_list);
        // The list starts unfocusable, and the first item click makes it focusable.
        type_list.setFocusable(false);
        type_submit.setOnClickListener(listener);
        title.setText("分类");
        back.setOnClickListener(listener);
        inflater = getLayoutInflater();
		// Opening the switch marks every category selected. Closing it changes nothing, so
		// individual selections stay as they were.
		select_all.setOnOpenSwitchChanged(new SwitchView.OnOpenSwitchChanged()
		{
			@Override
			public void onOpenSwitchChanged(boolean open)
			{
				if (open)
				{
					for(int i= 0;i<cates.size();i++){ 
						cates.get(i).setSelected(true);
		    		}
					adapter.notifyDataSetChanged();
				}
			}
		});
		type_list.setAdapter(adapter);
		type_list.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			type_list.setFocusable(true);
			// A click flips the row's selection. Deselecting any row also turns select-all off,
			// because not every item is selected any more.
			if(cates.get(pos).isSelected()){
				cates.get(pos).setSelected(false);
				if (select_all.isOpen())
				{
					select_all.setOpen(false);
				}
				
			}else{
				cates.get(pos).setSelected(true);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.type_submit:
				// Submit stops with a dialog and leaves the activity open when the list is null or
				// when no category is selected.
				boolean anySelected=false;
				if(cates == null){
					DialogTool.showMessage(CatesActivity.this, "提醒", "无数据");					
				}else{
					for (Cate cate : cates) {
						if(cate.isSelected()){
							anySelected = true;
							break;
						}
					}
					if(!anySelected){
						DialogTool.showMessage(CatesActivity.this, "提醒", "请至少选择一个分类");
					}else{
						// only_me is sent as 1 when the second switch is open, and as 0 otherwise.
						int onlyById = 0;// 是否只有我能看
						if (onlyMe.isOpen()) {
							onlyById = 1;
						}
						String cateIds = null;
						if (cates != null) {
							cateIds = "";
							// Builds the id string in list order, placing "|" only between ids.
							// With ids 4, 9 and 12 where only 4 and 12 are selected, cateIds
							// becomes "4|12".
							for (int i = 0; i < cates.size(); i++) {
								if (cates.get(i).isSelected()) {
									if (cateIds.length() == 0) {
										cateIds += cates.get(i).getId();
									} else {
										cateIds += "|" + cates.get(i).getId();
									}
								}

							}
						}
						Intent intent = new Intent();
						intent.putExtra("only_me", onlyById);
						intent.putExtra("cate", cateIds);
						// The caller must check for result code 100 before reading the only_me and
						// cate extras.
						setResult(100, intent);
						Log.d("CatesActivity", "确定按钮");
						CatesActivity.this.finish();
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Row views are recycled through ViewHolder tags. Each icon reflects its Cate's selected flag,
	 * so calling notifyDataSetChanged after any change redraws every icon.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int pos, View view, ViewGroup vGroup) {
			ViewHolder holder;
			if(view == null){
				view = inflater.inflate(R.layout.item_know_type, null);
				holder = new ViewHolder();
				holder.type_select = (ImageView) view.findViewById(R.id.type_select);
				holder.type_name = (TextView) view.findViewById(R.id.type_name);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			if (cates.get(pos).isSelected()) {
				holder.type_select.setImageResource(R.drawable.ic_equip_selset);
			} else {
				holder.type_select.setImageResource(R.drawable.ic_equip_unselset);
			}
			holder.type_name.setText(cates.get(pos).getName());
			
			return view;
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		// Both getItem and getItemId return the position, not the Cate.
		@Override
		public Object getItem(int pos) {
			return pos;
		}
		
		@Override
		public int getCount() {
			
			// A null list shows zero rows instead of failing.
			return cates == null ? 0 : cates.size();
		}
	};
	class ViewHolder{
		public TextView type_name;
		public ImageView type_select;
	}
}
