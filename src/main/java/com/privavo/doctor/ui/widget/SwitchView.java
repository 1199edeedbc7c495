/*
 * Draws an on/off toggle as a rounded track with a round knob whose offset dx runs from 0 when off
 * to width minus height when on. A short tap or setOpen sets the open flag and posts the update
 * runnable, which moves dx one step every delay_time ms until it reaches the end for the current
 * state, redrawing each step. The grey track fades as the knob moves right, uncovering the green
 * track beneath it. Only taps notify OnOpenSwitchChanged; setOpen does not.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {

	boolean open = false;

	float width;
	float height;
	Paint paint;

	public interface OnOpenSwitchChanged {
		public void onOpenSwitchChanged(boolean isOpen);
	}

	long start_time;

	/**
	 * 300 ms split into 20 ms ticks gives 15 animation steps.
	 */
	int delay_time = 20;
	int all_time = 300;

	Handler handler = new Handler();
	float dx = 0;

	public SwitchView(Context context, AttributeSet attr) {
		super(context, attr);

	}

	Runnable update = new Runnable() {

		@Override
		public void run() {
			// Dropping any pending run keeps repeated posts from running two animation chains at
			// once.
			handler.removeCallbacks(update);
			if (open) {
				// Each step is one fifteenth of the travel; with width 100 and height 40 it moves
				// 4 px per tick, and clamping at the end stops the reposting.
				dx += (width - height) / (all_time / delay_time);
				if (dx > width - height) {
					dx = width - height;
				} else {
					handler.postDelayed(update, delay_time);
				}
			} else {
				dx -= (width - height) / (all_time / delay_time);
				if (dx < 0) {
					dx = 0;
				} else {
					handler.postDelayed(update, delay_time);
				}
			}
			postInvalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (width == 0) {
			width = getWidth();
			height = getHeight() - 1;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		paint.setColor(0xff4dd963);
		canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2,
				height / 2, paint);
		// At dx 0 the alpha is 255, an opaque grey that hides the green; at full travel it is 0, a
		// transparent grey that shows the green. The value is shifted into the top colour byte.
		int alpha = (int) (255 * (width - height - dx) / (width - height)) << 24;
		paint.setColor(0xe6e6e6 + alpha);
		canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2,
				height / 2, paint);
		paint.setColor(0xffffff + alpha);
		canvas.drawRoundRect(new RectF(3, 3, width - 3, height - 3), height / 2
				- 3, height / 2 - 3, paint);
		paint.setAlpha(255);
		// A radial fade from black at the centre to transparent, drawn under the knob as its
		// shadow.
		RadialGradient rg = new RadialGradient(dx + height / 2, height / 2,
				height / 2, 0xff000000, 0, Shader.TileMode.MIRROR);
		paint.setShader(rg);
		canvas.drawCircle(dx + height / 2, height / 2, height / 2, paint);
		paint.setShader(null);
		paint.setColor(0xffffffff);
		// The white knob is 3.5 px smaller than the shadow and sits 1 px higher, so the shadow
		// shows around its lower edge.
		canvas.drawCircle(dx + height / 2, height / 2 - 1, height / 2 - 3.5f,
				paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			start_time = System.currentTimeMillis();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only presses shorter than 500 ms toggle; longer presses and cancelled touches are
			// ignored.
			if (System.currentTimeMillis() - start_time < 500) {
				open = !open;
				handler.post(update);
				if (onOpenSwitchChanged != null) {
					onOpenSwitchChanged.onOpenSwitchChanged(open);
				}
			}
		}
		return true;
	}

	public void setOpen(boolean open) {
		this.open = open;
		handler.post(update);
	}

	public boolean isOpen() {
		return open;
	}
	OnOpenSwitchChanged onOpenSwitchChanged;

	public void setOnOpenSwitchChanged(OnOpenSwitchChanged onOpenSwitchChanged) {
		this.onOpenSwitchChanged = onOpenSwitchChanged;
	}
}
