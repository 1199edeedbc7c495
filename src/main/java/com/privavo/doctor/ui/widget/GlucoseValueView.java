/*
 * Draws one glucose value as a filled circle, coloured by type, with the value written in white at
 * its centre. A value of 0 gives a grey circle with "N/A" instead. setValue stores both and
 * schedules a redraw through postInvalidate.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class GlucoseValueView extends View {

	int width,height,radius;
	
	float value;
	int type;
	int cred=0xffff0000,cyellow=0xffffb400,cgreen=0xff62ad01,cfore=0xffffffff,cnothing= 0xFFF2F2F2;
	Paint paint;
	/**
	 * Keeps at most one decimal; e.g. 5.67 becomes "5.7" and 6.0 becomes "6".
	 */
	DecimalFormat format=new DecimalFormat("0.#");
	public GlucoseValueView(Context context, AttributeSet attr) {
		super(context, attr);
		
	}
	
	public void setValue(float value,int type){
		this.value=value;
		this.type=type;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(width==0){
			width=getWidth();
			height=getHeight();
			// Integer math; e.g. a 100x80 view gives 80/2-2 = 38, leaving a small margin.
			radius=Math.min(width, height)/2-2;
			
			paint=new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			
			
		}
		
		canvas.drawColor(cfore);

		//绘制圆圈
		switch (type) {
		case 0:
			paint.setColor(cgreen);
			break;
		case 1:
			paint.setColor(cyellow);
			break;
		case 2:
			paint.setColor(cred);
			break;

		// A type other than 0, 1 or 2 keeps whatever colour the paint last had.
		default:
			break;
		}
		
		// A value of 0 overrides the type colour.
		if(value==0){
			paint.setColor(cnothing);
		}
		canvas.drawCircle(width/2, height/2, radius, paint);


		//绘制字体
		if(value==0){
			paint.setColor(cfore);
			paint.setTextSize(radius*0.8f);
			canvas.drawText("N/A",( width)/2,(height)/2+radius*0.3f, paint);
		}else{
			paint.setColor(cfore);
			paint.setTextSize(radius*0.8f);
			canvas.drawText(format.format(value),( width)/2,(height)/2+radius*0.25f, paint);
		}
	}

}
