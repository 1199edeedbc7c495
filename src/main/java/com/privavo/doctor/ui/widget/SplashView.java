/*
 * A custom view that paints white, then an optional background bitmap stretched to the whole view,
 * then a list of image elements placed and scaled as fractions of the view size. A tap is reported
 * only when the touch goes down and comes up within 500 ms inside the same clickable element.
 * Elements later in the list are drawn on top and are hit-tested first. Width and height are
 * captured on the first draw, so touches before that hit nothing. setBackground and addElement
 * each request a redraw after changing the content.
 */
package com.privavo.doctor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SplashView extends View {

	Element background;
	/**
	 * Index into elements of the element hit at ACTION_DOWN, or -1 when none was hit.
	 */
	int select = -1;
	List<Element> elements = new ArrayList<Element>();

	public interface OnElementClick {
		public void onClick();
	}

	float width;
	float height;
	Paint paint;
	Matrix matrix = new Matrix();

	/**
	 * Time of the press that hit an element, used to enforce the 500 ms tap limit.
	 */
	long start_time;

	class Element {
		public Bitmap bitmap;
		public OnElementClick onElementClick;
		public int resource_id;
		public float x; // /(float)屏幕宽度
		public float y; // /(float)屏幕高度
		/**
		 * The element's drawn width as a fraction of the view width; height follows from the
		 * bitmap's aspect ratio.
		 */
		public float size_x;
	}

	public SplashView(Context context, AttributeSet attr) {
		super(context, attr);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (width == 0) {
			width = getWidth();
			height = getHeight();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		canvas.drawColor(Color.WHITE);
		if (background != null && background.bitmap != null) {
			matrix.setScale(width / background.bitmap.getWidth(), height
					/ background.bitmap.getHeight());
			matrix.postTranslate(0, 0);
			canvas.drawBitmap(background.bitmap, matrix, paint);
		}
		for (Element element : elements) {
			if (element != null && element.bitmap != null) {
				// A uniform scale keeps the aspect ratio; for a 1000 px wide view, size_x 0.2 and
				// a 400 px bitmap, the scale is 0.5 and the element is drawn 200 px wide.
				float scale = width * element.size_x / element.bitmap.getWidth();
				// setScale resets the shared matrix, so no translation from the previous element
				// carries over.
				matrix.setScale(scale, scale);
				matrix.postTranslate(element.x * width, element.y * height);
				canvas.drawBitmap(element.bitmap, matrix, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (select != -1) {
				select = -1;
			}
			float px = event.getX();
			float py = event.getY();
			// Searches from the end of the list, so the top-most element under the finger wins.
			for (int i = elements.size() - 1; i > -1; i--) {
				if (elements.get(i) != null && elements.get(i).bitmap != null
						&& elements.get(i).onElementClick != null) {
					float scale = width * elements.get(i).size_x
							/ elements.get(i).bitmap.getWidth();
					// The hit box is the drawn rectangle: from x*width to x*width plus bitmap
					// width times scale, and likewise vertically; the edges themselves do not
					// count.
					if (px > elements.get(i).x * width
							&& py > elements.get(i).y * height
							&& px < elements.get(i).x * width
									+ elements.get(i).bitmap.getWidth() * scale
							&& py < elements.get(i).y * height
									+ elements.get(i).bitmap.getHeight() * scale) {
						select = i;
						break;
					}
				}
			}
			if (select != -1) {
				start_time = System.currentTimeMillis();
			}
			return true;

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (select != -1) {
				// Presses held for 500 ms or longer are dropped without a click.
				if (System.currentTimeMillis() - start_time < 500) {
					float px = event.getX();
					float py = event.getY();
					for (int i = elements.size() - 1; i > -1; i--) {
						if (elements.get(i) != null
								&& elements.get(i).bitmap != null
								&& elements.get(i).onElementClick != null) {
							float scale = width * elements.get(i).size_x
									/ elements.get(i).bitmap.getWidth();
							if (px > elements.get(i).x * width
									&& py > elements.get(i).y * height
									&& px < elements.get(i).x * width
											+ elements.get(i).bitmap.getWidth()
											* scale
									&& py < elements.get(i).y * height
											+ elements.get(i).bitmap
													.getHeight() * scale) {
								// Fires only if the top-most element under the finger at release
								// is the same one hit at press.
								if (select == i) {
									elements.get(i).onElementClick.onClick();
								}
								break;
							}
						}
					}
				}
				// Cleared whether or not a click fired, so the next press starts fresh.
				select = -1;
			}
			return true;
		}
		return true;
	}

	public void setBackground(int resource_id) {
		if (background == null) {
			background = new Element();
		}
		background.resource_id = resource_id;
		// A resource id of 0 or less keeps any bitmap already decoded.
		if (resource_id > 0) {
			background.bitmap = BitmapFactory.decodeResource(getResources(),
					resource_id);
		}
		postInvalidate();
	}

	/**
	 * Appended elements are drawn above earlier ones and take priority on touch.
	 */
	public void addElement(int resource_id, float x, float y, float size_x,
			OnElementClick onElementClick) {
		Element element = new Element();
		element.resource_id = resource_id;
		element.bitmap = BitmapFactory.decodeResource(getResources(),
				resource_id);
		element.x = x;
		element.y = y;
		element.size_x = size_x;
		element.onElementClick = onElementClick;
		elements.add(element);
		postInvalidate();
	}
}
