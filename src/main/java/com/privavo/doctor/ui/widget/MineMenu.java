/*
 * Builds a menu row by inflating include_mine_menu into this layout and filling its icon and title
 * from the m styleable attributes. The position attribute chooses a top, middle or bottom
 * background. Any other value, including the default -1, keeps the inflated layout's own
 * background. All three constructors route through init.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvidor.doctor.R;

public class MineMenu extends RelativeLayout {

	ImageView menu_icon;
	TextView menu_title;
	RelativeLayout layout;
	public MineMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
		
	}
	public MineMenu(Context context) {
		super(context);
		init(context,null);
	}
	public MineMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}
	public  void init(Context context,AttributeSet attrs){
		// With this as the root, the inflated content is attached and the root itself is returned,
		// so layout refers to this view.
		layout=(RelativeLayout) inflate(context, R.layout.include_mine_menu, this);
		menu_icon=(ImageView) layout.findViewById(R.id.menu_icon);
		menu_title=(TextView) layout.findViewById(R.id.menu_title);
		// With null attrs, as from the one-argument constructor, every lookup falls back: empty
		// title, no icon, position -1.
		TypedArray tr=context.obtainStyledAttributes(attrs, R.styleable.m);
		String title=tr.getString(R.styleable.m_text);
		if(title!=null)menu_title.setText(title);
		else menu_title.setText("");
		Drawable icon=tr.getDrawable(R.styleable.m_icon);
		if(icon!=null)menu_icon.setImageDrawable(icon);
		int position=tr.getInteger(R.styleable.m_position, -1);
		// Recycled only after all three attributes have been read.
		tr.recycle();
		
		if(position==0){
			layout.setBackgroundResource(R.drawable.mine_menu_top_bg);
		}else if (position==1) {
			layout.setBackgroundResource(R.drawable.mine_menu_middle_bg);
		} else if(position==2){
			layout.setBackgroundResource(R.drawable.mine_menu_bottom_bg);	
		}
	}

}
