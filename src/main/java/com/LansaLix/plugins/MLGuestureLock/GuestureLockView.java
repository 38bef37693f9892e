/*
 * Lays out the lock view, which draws nine grey point outlines and holds a Drawl on top to take
 * the finger. The Point objects are shared with that Drawl. onSizeChanged moves them in place,
 * which also moves where Drawl hit-tests and draws. It also sets the radius, so before the first
 * layout every point sits at zero with radius zero.
 */
package com.LansaLix.plugins.MLGuestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock: 3×3 points fitted into the parent, with a Drawl over them that takes the finger.
 */
public class GuestureLockView extends FrameLayout {
	private final List<Point> points = new ArrayList<Point>();
	private final Drawl drawl;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GuestureLockView(Context context, Drawl.GestureCallBack callBack) {
		super(context);
		// FrameLayout skips onDraw by default; without this the outlines never appear.
		setWillNotDraw(false);
		for (int i = 0; i < 9; i++) {
			points.add(new Point());
		}
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		drawl = new Drawl(context, points, callBack);
		addView(drawl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The points fill the largest square centred in the parent, one to a cell. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 1080×1500 view gives cell 360, left 0 and top 210, so the middle point (i =
		// 4) lands at (540, 750) with radius 90.
		int cell = Math.min(w, h) / 3;
		int left = (w - cell * 3) / 2;
		int top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			points.get(i).set(left + cell * (i % 3) + cell / 2, top + cell * (i / 3) + cell / 2);
		}
		drawl.radius = cell / 4;
		paint.setStrokeWidth(cell / 32f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Point p : points) {
			canvas.drawCircle(p.x, p.y, drawl.radius, paint);
		}
	}
}
