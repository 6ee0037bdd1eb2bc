package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A filled triangle that fills its bounds and points one way: 0 up, 1 down, 2 left, 3 right.
 * The coach marks use it as the arrow from their text box to the view they describe.
 */
public class Triangle extends View {

	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	private final int direction;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	/**
	 * @param direction one of UP, DOWN, LEFT, RIGHT
	 * @param colorRes color resource for the fill
	 */
	public Triangle(Context context, int direction, int colorRes) {
		super(context);
		this.direction = direction;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(colorRes));
	}

	public int getDirection() {
		return direction;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		path.reset();
		switch (direction) {
		case DOWN:
			path.moveTo(0, 0);
			path.lineTo(w, 0);
			path.lineTo(w / 2, h);
			break;
		case LEFT:
			path.moveTo(w, 0);
			path.lineTo(w, h);
			path.lineTo(0, h / 2);
			break;
		case RIGHT:
			path.moveTo(0, 0);
			path.lineTo(0, h);
			path.lineTo(w, h / 2);
			break;
		case UP:
		default:
			path.moveTo(0, h);
			path.lineTo(w, h);
			path.lineTo(w / 2, 0);
			break;
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
