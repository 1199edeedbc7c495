/*
 * Builds one row of the comment list by inflating its layout into itself and filling in the
 * patient name, comment text and date from a CommentContent.
 */
package com.privavo.doctor.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.privavo.doctor.protocol.CommentContent;
import com.privavo.doctor.ui.util.TimeUtil;
import com.privavo.doctor.ui.widget.BaseItemView;
import com.valvidor.doctor.R;

public class CommentItemView extends BaseItemView<CommentContent>{

    private TextView nameTextView,contentTextView,timeTextView;
    public CommentItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view
     * and findViewById can find them.
     */
    public void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_comment_item, this,true);

        nameTextView = (TextView) findViewById(R.id.tv_name);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        timeTextView = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public void setModel(CommentContent model) {
        super.setModel(model);

        nameTextView.setText(model.getDisplayPatientName());
        contentTextView.setText(model.getContent());
        // The server timestamp is first converted to a date-time and then formatted as a
        // year-month-day string.
        timeTextView.setText(TimeUtil.formatTimeToYearMonthDayString(TimeUtil.formatServerTimeStampToDateTime(model.getAdd_time())));
    }
}
