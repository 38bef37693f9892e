package com.LansaLix.plugins.MLGuestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the finger over the lock's points and draws the line through the points it passes, each
 * at most once. On release the callback gets the joined points' numbers (1 to 9, in the order
 * joined) as the password when at least 4 were joined, else a fail; the line then clears.
 */
public class Drawl extends View {

	public interface GestureCallBack {
		void checkedSuccess(String psw);

		void checkedFail();
	}

	static final int SELECTED_COLOR = Color.rgb(0x33, 0x99, 0xFF);

	/** Centres of the points, laid out by GuestureLockView. */
	private final List<Point> points;
	/** Radius of a point, set by GuestureLockView. */
	int radius;
	private final GestureCallBack callBack;
	/** The indexes of the points passed, in order. */
	private final List<Integer> passed = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean tracking = false;
	private float lastX;
	private float lastY;

	public Drawl(Context context, List<Point> points, GestureCallBack callBack) {
		super(context);
		this.points = points;
		this.callBack = callBack;
		paint.setColor(SELECTED_COLOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			lastX = event.getX();
			lastY = event.getY();
			passAt(lastX, lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			moveTo(event.getX(), event.getY());
			if (passed.size() >= 4) {
				StringBuilder psw = new StringBuilder();
				for (int i : passed) {
					psw.append(i + 1);
				}
				callBack.checkedSuccess(psw.toString());
			} else {
				callBack.checkedFail();
			}
			tracking = false;
			passed.clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			passed.clear();
			break;
		}
		invalidate();
		return true;
	}

	/** The finger went from the last place to (x, y): every point on the way is passed, in order. */
	private void moveTo(float x, float y) {
		float dx = x - lastX;
		float dy = y - lastY;
		int steps = (int) (Math.hypot(dx, dy) / Math.max(1, radius / 2)) + 1;
		for (int i = 1; i <= steps; i++) {
			passAt(lastX + dx * i / steps, lastY + dy * i / steps);
		}
		lastX = x;
		lastY = y;
	}

	private void passAt(float x, float y) {
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			if (!passed.contains(i) && Math.hypot(x - p.x, y - p.y) <= radius) {
				passed.add(i);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStrokeWidth(radius / 4f);
		Point last = null;
		for (int i : passed) {
			Point p = points.get(i);
			canvas.drawCircle(p.x, p.y, radius, paint);
			if (last != null) {
				canvas.drawLine(last.x, last.y, p.x, p.y, paint);
			}
			last = p;
		}
		if (tracking && last != null) {
			canvas.drawLine(last.x, last.y, lastX, lastY, paint);
		}
	}
}
