/*
 * Turns a list of Food records into ListView rows, reusing row views through a holder kept in each
 * view's tag. A food row shows its meal header only on the first food of that meal, and a date
 * only on the first food of that day. Its thumbnail is loaded through Fresco from the app's domain
 * plus the image path. A record whose id is -1 is drawn as an end-of-records row with no food
 * content. Tapping a food row puts the record in the session under "view_food" and opens
 * AddFoodActivity in view mode.
 */
package com.privavo.doctor.food;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.privavo.doctor.DoctorApplication;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.util.ArrayList;

public class FoodListViewAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private final Context context;

    /**
     * pointing to current used layout;
     */
    private int resource;

    /**
     * The caller keeps and edits this same list and then calls notifyDataSetChanged, so every read
     * goes to it directly.
     */
    public ArrayList<Food> items;
    private boolean showDelBtn = true;
    private int position = -1;
    private String date, eat_time_point;

    public FoodListViewAdapter(Context context, int textViewResourceId, ArrayList<Food> items) {
        // The superclass gets no items, which is why the count, item and id methods are overridden
        // to read items instead.
        super(context, textViewResourceId);
        this.resource = textViewResourceId;
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    private View.OnClickListener listener;

    public void setOnDelBtnClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Food getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A Food that was never given an id keeps -1, the same value that selects the
        // end-of-records row.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered; a recycled row already
        // carries its holder, so the view lookups below run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.food_title = (LinearLayout) convertView.findViewById(R.id.food_title);
            holder.fl_ttp = (TextView) convertView.findViewById(R.id.fl_ttp);
            holder.fl_date = (TextView) convertView.findViewById(R.id.fl_date);
            holder.fl_name = (TextView) convertView.findViewById(R.id.fl_name);
            holder.fl_img = (SimpleDraweeView) convertView.findViewById(R.id.fl_img);
            holder.fl_content = convertView.findViewById(R.id.fl_content);
            convertView.setTag(holder);
        }
        Food food = getItem(position);
        // Both branches set the header visibility and the badge background, because a recycled
        // view may last have shown the other kind of row.
        if(food.id != -1) {
            convertView.findViewById(R.id.food_content).setVisibility(View.VISIBLE);
            // The tag carries the Food so the shared clickListener knows which record was tapped.
            holder.fl_content.setTag(food);
            holder.fl_content.setOnClickListener(clickListener);
            holder.fl_ttp.setBackgroundResource(R.drawable.bg_orange_food);
            this.position = position;
            if (!food.is_first) {
                holder.food_title.setVisibility(View.GONE);
            } else {
                holder.food_title.setVisibility(View.VISIBLE);
                eat_time_point = food.eat_time_point;
                holder.fl_ttp.setText(food.getTTP());
                if (!food.is_first_date) {
                    holder.fl_date.setVisibility(View.GONE);
                } else {
                    date = food.date;
                    holder.fl_date.setVisibility(View.VISIBLE);
                    holder.fl_date.setText(food.getDate());
                }
            }
            // Prefers the list thumbnail and falls back to the plain thumbnail when the first is
            // null or empty.
            String img_url = food.food_img_list_thumbnail;
            if (img_url == null || img_url.length() == 0) {
                img_url = food.food_img_thumbnail;
            }
            // Image paths are relative and are appended to the app's domain.
            Uri uri = Uri.parse(DoctorApplication.url_domain + img_url);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(holder.fl_img.getController()).build();
            holder.fl_img.setController(controller);
            holder.fl_name.setText(food.getNameAndWeight());
        } else {
            // End-of-records row: the header stays with a gray badge and fixed text, and the food
            // content is hidden.
            holder.food_title.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.food_content).setVisibility(View.GONE);
            holder.fl_ttp.setText("未记录");
            holder.fl_date.setText("无更多记录");
            holder.fl_date.setVisibility(View.VISIBLE);
            holder.fl_ttp.setBackgroundResource(R.drawable.bg_gray_food);
        }
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Food food = (Food) v.getTag();
            Intent intent = new Intent(FoodListViewAdapter.this.getContext(), AddFoodActivity.class);
            intent.putExtra("is_view", true);
            // The Food is passed through the session object; the intent carries only the is_view
            // flag.
            Session.getSession().put("view_food", food);
            context.startActivity(intent);
        }
    };

    private class ViewHolder {
        public LinearLayout food_title;
        public TextView fl_date;
        public TextView fl_ttp;
        public View fl_content;
        public TextView fl_name;
        public SimpleDraweeView fl_img;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }
}
