/*
 * Draws a week strip of seven dated circles and, below it, the glucose readings of the selected
 * day grouped by time period. It also turns taps and horizontal swipes into a new selected day or
 * week. startTime holds the Sunday of the shown week, selectedDate the chosen day, and cal the
 * date at construction. Touch handling moves startTime and selectedDate and calls the
 * OnDataChanged listener whenever the shown week changes, so the caller can supply new ugd data.
 * It then posts the slide runnable, which steps dx back to zero and clears state.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.privavo.doctor.ui.models.GlucoseValue;
import com.privavo.doctor.ui.models.UserGlucoseDate;
import com.privavo.doctor.ui.models.UserGlucoseTTP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Size and Paint are captured on the first onDraw, while width is still 0, and kept for every
 * later draw.
 */
public class GlucoseDataView extends View {

	Paint paint;
	float width;
	/**
	 * Set to getHeight()-1; every drawn position is scaled from width, not from height.
	 */
	float height;
	private OnDataChanged onDataChanged;
	/**
	 * 当前周周日的日期
	 */
	public Calendar startTime;
	/**
	 * The day whose readings are listed; weeks are Sunday-first here, as in cal, so WEEK_OF_YEAR
	 * and DAY_OF_WEEK comparisons between them line up.
	 */
	public Calendar selectedDate; 
	/**
	 * The current date when the view was built; it bounds forward swipes and taps and marks
	 * today's column.
	 */
	Calendar cal;
	private boolean sliding;
	float sx;
	float sy;
	float touch_x,touch_y;
	private float touch_r;
	/**
	 * Time of ACTION_DOWN in milliseconds; a release within 500 ms of it can count as a tap.
	 */
	long start=0;
	static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年M月dd日 E");
	/**
	 * Produces the "yyyy-MM-dd" keys used to look days up in ugd.ugs.
	 */
	static SimpleDateFormat gDateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Sunday-first labels; index i is both the column and DAY_OF_WEEK-1.
	 */
	String[] weeks={"日","一","二","三","四","五","六"};
	
	/**
	 * Period labels indexed by the number after "_" in a reading-group key, so valid indexes are 0
	 * to 10.
	 */
	String[] times={"空　腹","早餐后","午餐前","午餐后","晚餐前","晚餐后","空腹","睡　前","3AM","随机","亲属测试"};
	
	/**
	 * Per-day data keyed by gDateFormat dates; while null only the strip and caption are drawn.
	 */
	public UserGlucoseDate ugd;
	
	/**
	 * Indexed by a value level of 0, 1 or 2.
	 */
	static int[] VALUE_LEVEL_COLOR={0xFF61AC00,0xFFFFB60A,0xFFFD3B3B};
	
	boolean open=false;
	int delay_time=20;
	/**
	 * Used by update: each run moves dx by (width-height)/(all_time/delay_time), which with 300/20
	 * gives 15 steps of 20 ms, about 300 ms in all.
	 */
	int all_time=300;
	Handler handler=new Handler();
	float dx=0;
	ArrayList<Point> daysXY=new ArrayList<Point>(7);
	/**
	 * 接口 当数据发生变化时回调
	 */
	public static interface OnDataChanged{
		/**
		 * Called after a swipe has moved startTime to another week; it is invoked without a null
		 * check, so setOnDataChanged must be called before any such swipe.
		 */
		void onDataChanged();
	}
	public GlucoseDataView(Context context, AttributeSet attr) {
		super(context, attr);
		cal=Calendar.getInstance(Locale.CHINESE);
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		selectedDate=Calendar.getInstance(Locale.CHINESE);
		selectedDate.setFirstDayOfWeek(Calendar.SUNDAY);
		startTime=Calendar.getInstance(Locale.CHINESE);
		// Moves back DAY_OF_WEEK-1 days to this week's Sunday, e.g. Wednesday (4) goes back 3
		// days; the time of day is kept.
		startTime.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK)+1);
		startTime.setFirstDayOfWeek(Calendar.SUNDAY);
		
	}
	
	/**
	 * Each slide step moves dx by width*distance, one step per timeDelay ms; e.g. from dx=0 with
	 * state 2, dx goes 0.3w, 0.6w, 0.9w, 1.2w and resets after about 400 ms.
	 */
	float distance=0.3f;
	private long timeDelay=100;
	/**
	 * 操作标识，0.正常状态; 1.处于左滑结束状态; 2.处于右滑结束状态;
	 */
	int state=0;
	
	
	Runnable update = new Runnable() {
		
		
		@Override
		public void run() {
			// Dropping any queued copy first keeps at most one pending run, even when run is
			// called directly.
			handler.removeCallbacks(update);
			if(open){
				dx+=(width-height)/(all_time/delay_time);
				if(dx>width-height){
					dx=width-height;
				}else{
					handler.postDelayed(update, delay_time);
				}
			}else{
				dx-=(width-height)/(all_time/delay_time);
				if(dx<0){
					dx=0;
				}else{
					handler.postDelayed(update, delay_time);
				}
			}
			postInvalidate();
		}
	};
	
	Runnable slide=new Runnable() {
		
		@Override
		public void run() {
			handler.removeCallbacks(slide);
			
			// With no swipe committed and a drag of at most half the width, dx is pulled back
			// towards zero. When state is 0 and dx is exactly 0, no branch matches and the
			// runnable stops.
			if(state==0&&dx>0&&dx<=width/2){//恢复照常
				dx-=width*distance;
				if(dx<0){
					dx=0;
					sliding = false;
				}else{
					handler.postDelayed(slide, timeDelay);
				}
			}else if (state==0&&dx<0&&dx>=-width/2) {//恢复照常
				dx+=width*distance;
				if(dx>0){
					dx=0;
					sliding = false;
				}else{
					handler.postDelayed(slide, timeDelay);
				}
			}else if((state==2||dx>width/2)&&dx<=width){//添加后一周
				dx+=width*distance;
				if(dx>width){
					dx=0;
					sliding = false;
					state=0;
				}else{
					handler.postDelayed(slide, timeDelay);
				}
			}	
			else if((state==1||dx<-width/2)&&dx>-width){//删除后一周
				dx-=width*distance;
				if(dx<-width){
					dx=0;
					sliding = false;
					state=0;
				}else{
					handler.postDelayed(slide, timeDelay);
				}
			}
			// A redraw is requested on every step, including the last one.
			invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(width==0){
			width=getWidth();
			height=getHeight()-1;
			
			paint=new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			
		}
		
		// Radius of a date circle, and half the height of the band that accepts taps on dates.
		touch_r=width/16;
		
		//绘制头部区域
		paint.setColor(0xfff2f2f2);
		// The header band is width*9/32 tall; the caption and the divider sit inside or just below
		// it.
		canvas.drawRect(0, 0, width, width*9/32, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		String selDayStr=gDateFormat.format(selectedDate.getTime());
		//绘制周
		for(int i=0;i<weeks.length;i++){
			paint.setTextSize(width/32);
			//只在本周有高亮
			paint.setColor(0xff000000);
			// At column i, startTime has already advanced i days, so this matches only today's own
			// column, and only when today is in the shown week.
			if(i==cal.get(Calendar.DAY_OF_WEEK)-1
					&&cal.get(Calendar.MONTH)==startTime.get(Calendar.MONTH)
					&&cal.get(Calendar.YEAR)==startTime.get(Calendar.YEAR)
					&&cal.get(Calendar.DAY_OF_MONTH)==startTime.get(Calendar.DAY_OF_MONTH)){
				paint.setColor(0xff1e99ff);
			}
			canvas.drawText(weeks[i], (i+0.5f)*width/7, width*3/64, paint);
			//按当天血糖等级绘制日期圆圈
			String curDay=gDateFormat.format(startTime.getTime());
			if(ugd!=null&&ugd.ugs.containsKey(curDay)){
				UserGlucoseTTP vtp=ugd.ugs.get(curDay);
				// A level of -1 draws no circle; any level outside 0..2 leaves vl_color at 0.
				if(vtp.value_level!=-1){
					int day_val_level=vtp.value_level;
					int vl_color=0;
					if(day_val_level>-1&&day_val_level<VALUE_LEVEL_COLOR.length)vl_color=VALUE_LEVEL_COLOR[day_val_level];
					
					float cx=(i+0.5f)*width/7;
					float cy=width/8;
					float r=width/16;
					//绘制选中
					if(startTime.get(Calendar.DAY_OF_WEEK)==selectedDate.get(Calendar.DAY_OF_WEEK)){
						paint.setColor(vl_color);
						canvas.drawCircle(cx, cy, r, paint);
						paint.setColor(0xffffffff);
						// Layered rings: with width 320 the radii are 20, 19 and 17, giving a 1 px
						// coloured rim, a 2 px white gap and a coloured centre.
						r=width*19/320;
						canvas.drawCircle(cx, cy, r, paint);
						paint.setColor(vl_color);
						r=width*17/320;
						canvas.drawCircle(cx, cy, r, paint);
					//绘制无选中
					}else{
						paint.setColor(vl_color);
						canvas.drawCircle(cx, cy, width*19/320, paint);
					}
				}
				// Dates of days present in ugs are written in white over their circle.
				paint.setColor(0xffffffff);
			}else{
				paint.setColor(0xff000000);
				//绘制选中
				if(startTime.get(Calendar.DAY_OF_WEEK)==selectedDate.get(Calendar.DAY_OF_WEEK)){
					float cx=(i+0.5f)*width/7;
					float cy=width/8;
					float r=width/16;
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(cx, cy, r, paint);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
				}
				
			}
			paint.setTextSize(width/16);
			//日期数字
			canvas.drawText(""+startTime.get(Calendar.DAY_OF_MONTH), (i+0.5f)*width/7, width*19/128, paint);
			// The seven steps are undone right after the loop, returning startTime to Sunday for
			// touch handling and the next draw.
			startTime.add(Calendar.DATE, 1);
		}
		//动画过程星期记录重置
		startTime.add(Calendar.DATE, -weeks.length);
		
		//绘制选中日期
		paint.setColor(0xff454545);
		paint.setTextSize(width*3/64);
		
		canvas.drawText(dateFormat.format(selectedDate.getTime()), width/2, width/4, paint);
		
		//绘制头部区域与数据区分割线
		paint.setColor(0xffcccccc);
		canvas.drawLine(0, width*9/32+1, width, 1+width*9/32, paint);
		
		
		if(ugd!=null&&ugd.ugs.containsKey(selDayStr)){
			UserGlucoseTTP ttpdata=ugd.ugs.get(selDayStr);
			// Groups are drawn top to bottom, each as a band of rows of up to five readings.
			if(ttpdata.ugt!=null){
				
				// Top edge of the next band; it grows by width/8 per extra row and by width/8+2
				// after each band.
				float sh=width*9/32+2;//记录度数显示矩形基准点位置
				
				//按时间段排序
				List<HashMap<String, List<GlucoseValue>>> ttpdatas=new ArrayList<HashMap<String,List<GlucoseValue>>>(ttpdata.ugt.size());
				// Each group is wrapped in a one-key map so the list can be sorted with the
				// comparator; values are cast to List<GlucoseValue> unchecked.
				for(Iterator<Map.Entry<String, Object>> iter=ttpdata.ugt.entrySet().iterator();iter.hasNext();){
					Map.Entry<String, Object> ugtone=iter.next();
					@SuppressWarnings("unchecked")
					List<GlucoseValue> v=(List<GlucoseValue>) ugtone.getValue();
					HashMap<String, List<GlucoseValue>> m=new HashMap<String, List<GlucoseValue>>(1);
					m.put(ugtone.getKey(), v);
					ttpdatas.add(m);
				}
				Collections.sort(ttpdatas, glucoseValueListComparator);
				// Counts drawn bands to alternate backgrounds; empty groups are skipped before it
				// is incremented.
				int i=0;
				for(Iterator<HashMap<String, List<GlucoseValue>>> itert=ttpdatas.iterator();itert.hasNext();){
					

					HashMap<String, List<GlucoseValue>> one_ugt=itert.next();
					String key=one_ugt.keySet().iterator().next();
					// Keys must look like "prefix_n" with n from 0 to 10; otherwise parseInt
					// throws or times[ttp] is out of range.
					int ttp=Integer.parseInt(key.split("_")[1]);
					List<GlucoseValue> gvs=one_ugt.get(key);
					
					int gvsSize=gvs.size();
					if(gvsSize==0)continue;
					//绘制度数显示矩形
					int lineTimes=(gvsSize/5+(gvsSize%5==0?0:1));
					//奇数行
					if(i++%2==0){
						paint.setColor(0xffffffff);
						// The band spans ceil(size/5) rows of width/8; e.g. 7 readings give 7/5=1
						// plus 1 for the remainder, 2 rows.
						canvas.drawRect(0, sh, width, sh+width/8*lineTimes, paint);
					}else{
						paint.setColor(0xfff2f2f2);
						canvas.drawRect(0, sh, width, sh+width/8*lineTimes, paint);
					}
					
					//绘制分割线
					paint.setColor(0xffcccccc);
					canvas.drawLine(0, width/8*lineTimes+sh+1, width, width/8*lineTimes+sh+1, paint);
					//绘制时间段名称
					paint.setColor(0xff454545);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize(width*3/64);
					canvas.drawText(times[ttp], width/16, sh+width*11/128, paint);
					///////////////////以下绘制度数
					//绘制起始点位置
					float sw=width/8+paint.measureText(times[ttp]);
					//////////绘制度数
					for (int m = 0; m < gvsSize; m++) {
						// Readings run left to right from width/8 plus the label width, each slot
						// advancing by the width of "00.0" plus width/32.
						GlucoseValue gv=gvs.get(m);
						// getValue_level() must be 0, 1 or 2 to index the colour table.
						paint.setColor(VALUE_LEVEL_COLOR[gv.getValue_level()]);
						// Value and device text use fixed pixel offsets of 10 above and 20 below
						// the label baseline, not scaled by width.
						canvas.drawText(String.valueOf(gv.getValue()), sw, sh+width*11/128-10, paint);
						//绘制测量样式
						paint.setTextSize(width/40);
						String td=gv.getTest_device();
						// At most the first five characters of the device name are shown.
						String td1=td.substring(0, td.length()<5?td.length():5);
						canvas.drawText(td1, sw, sh+width*11/128+20, paint);
						paint.setTextSize(width*3/64);
						//更新宽度值
						sw+=paint.measureText("00.0")+width/32;
						//行末尾 开始新的一行
						if((m+1)%5==0&&m<gvsSize-1){
							// After every fifth reading, and only when more remain, x returns to
							// the row start and y moves down one row; e.g. with 7 readings this
							// happens once, at m=4.
							sw=width/8+paint.measureText(times[ttp]);
							//更新高度
							sh+=width/8;
						}
						
					}
					
					//更新记录高度值
					sh+=width/8+2;
				}
				
			}
		}
		
	}
	/**
	 * 时间段排序类
	 */
	private Comparator<? super Map<String, List<GlucoseValue>>> glucoseValueListComparator=new Comparator<Map<String, List<GlucoseValue>>>() {

		@Override
		public int compare(Map<String, List<GlucoseValue>> object1,
				Map<String, List<GlucoseValue>> object2) {
			
			// Every map built in onDraw holds exactly one key, the group key.
			Set<String> o1s=object1.keySet();
			Set<String> o2s=object2.keySet();
			String k1=o1s.iterator().next();
			String k2=o2s.iterator().next();
			// By the period index after "_", so ttp_10 comes after ttp_2.
			return Integer.parseInt(k1.split("_")[1])-Integer.parseInt(k2.split("_")[1]);
		}
	};
	
	/**
	 * Always returns true, so this view keeps receiving the rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// A new touch stops a running slide animation wherever dx is.
			handler.removeCallbacks(slide);
			start=System.currentTimeMillis();
			sx=event.getX();
			sy=event.getY();
			touch_x=0;touch_y=0;
		} else if(event.getAction()==MotionEvent.ACTION_UP){
			// A tap needs under 500 ms and under 5 px of movement on both axes; anything else is
			// checked as a swipe.
			touch_x=event.getX();
			touch_y=event.getY();
			//点击或者左右滑动
			if(System.currentTimeMillis()-start<500&&
					Math.abs(sx-event.getX())<5&&Math.abs(sy-event.getY())<5){
				//点击选择日期
				if(touch_y>width/8-touch_r&&touch_y<width/8+touch_r){
					//得到选择的日期
					int i=(int)Math.floor(touch_x*7/width);
					// The tapped column is floor(x*7/width); e.g. x at half the width gives 3, the
					// Wednesday column.
					Log.d("onDraw", "invalidate:i="+i+" cal.get(Calendar.DAY_OF_WEEK)="+cal.get(Calendar.DAY_OF_WEEK));
					// Within today's week only columns up to today's weekday can be selected; e.g.
					// on a Wednesday (4) columns 0 to 3. Other weeks allow any column.
					if(cal.get(Calendar.DAY_OF_WEEK)>i||
							cal.get(Calendar.WEEK_OF_YEAR)!=selectedDate.get(Calendar.WEEK_OF_YEAR)){
						// Sets the weekday inside selectedDate's own Sunday-first week.
						selectedDate.set(Calendar.DAY_OF_WEEK, i+1);
						touch_x=0;
						touch_y=0;
						Log.d("onDraw", "invalidate:i="+i+" selectedDate="+gDateFormat.format(selectedDate.getTime()));
						invalidate();
					}
				}
			//左右滑动
			}else if(Math.abs(sx-event.getX())>30&&Math.abs(sy-event.getY())>0){
				// A release above the bottom of the date circles changes the week; lower down it
				// changes the day.
				if(touch_y<width/8+touch_r){//修改周
					//不能滑动到下一周
					if(cal.get(Calendar.MONTH)==selectedDate.get(Calendar.MONTH)
							&&cal.get(Calendar.YEAR)==selectedDate.get(Calendar.YEAR)
							&&cal.get(Calendar.WEEK_OF_MONTH)==selectedDate.get(Calendar.WEEK_OF_MONTH)
							&&dx<0){
						// Dragging left while today's week is selected is refused: dx is cleared
						// and no animation runs.
						dx=0;
					}else{
						// A left drag (dx<0) shows the next week and a right drag the previous
						// one, moving both calendars by 7 days together.
						if(dx<0){
							state=1;
							selectedDate.add(Calendar.DATE, 7);
							startTime.add(Calendar.DATE, 7);
							Log.d("左滑一周", dateFormat.format(startTime.getTime()));
							onDataChanged.onDataChanged();
						}else{
							state=2;
							selectedDate.add(Calendar.DATE, -7);
							startTime.add(Calendar.DATE, -7);
							Log.d("右滑一周", dateFormat.format(startTime.getTime()));
							onDataChanged.onDataChanged();
						}
						handler.postDelayed(slide, timeDelay);
					}
				}else{//修改天
					//不能滑到下一天
					if(cal.get(Calendar.MONTH)==selectedDate.get(Calendar.MONTH)
							&&cal.get(Calendar.YEAR)==selectedDate.get(Calendar.YEAR)
							&&cal.get(Calendar.DATE)==selectedDate.get(Calendar.DATE)
							&&dx<0){
						// Moving forward past today is refused the same way.
						dx=0;
					}else{
						
						if(dx<0){
							state=1;
							selectedDate.add(Calendar.DATE, 1);
							Log.d("左滑一天","startTime:"+dateFormat.format(startTime.getTime())+" selectedDate:"+dateFormat.format(selectedDate.getTime()) );
							// The week only changes when the new day crosses a Sunday boundary;
							// only then is the listener called.
							if(startTime.get(Calendar.WEEK_OF_YEAR)!=selectedDate.get(Calendar.WEEK_OF_YEAR)){
								startTime.add(Calendar.DATE, 7);
								Log.d("左滑一周", dateFormat.format(startTime.getTime()));
								onDataChanged.onDataChanged();
							}
							
						}else{
							state=2;
							selectedDate.add(Calendar.DATE, -1);
							Log.d("右滑一天","startTime:"+dateFormat.format(startTime.getTime())+" selectedDate:"+dateFormat.format(selectedDate.getTime()) );
							if(startTime.get(Calendar.WEEK_OF_YEAR)!=selectedDate.get(Calendar.WEEK_OF_YEAR)){
								startTime.add(Calendar.DATE, -7);
								Log.d("右滑一周", dateFormat.format(startTime.getTime()));
								onDataChanged.onDataChanged();
							}
							
						}
						handler.postDelayed(slide, timeDelay);
					}
				}
			}
		}else if(event.getAction()==MotionEvent.ACTION_MOVE&&Math.abs(sx-event.getX())>10){
			// dx follows the finger once it is more than 10 px from the start, but a forward drag
			// on today is neither marked as sliding nor redrawn.
			dx=event.getX()-sx;
			//不能滑到下一天
			if(cal.get(Calendar.WEEK_OF_YEAR)!=selectedDate.get(Calendar.WEEK_OF_YEAR)
					||cal.get(Calendar.DAY_OF_WEEK)!=selectedDate.get(Calendar.DAY_OF_WEEK)
					||dx>=0){
				sliding  = true;
				invalidate();
			}
		}

		return true;
	}


	
	public void setOnDataChanged(OnDataChanged onDataChanged) {
		this.onDataChanged = onDataChanged;
	}

}
