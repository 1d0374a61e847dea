/*
 * Draws a circle or arc whose size and colours come from XML attributes read in init, which the
 * constructor runs before building its fill and stroke paints. onDraw shifts the canvas by the
 * stored position and paints one bounding square twice, first filled and then with a 4-pixel
 * outline. The setters only store values that later measure or draw passes read.
 */
package com.elsavik.iplasticme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elsavik.warp.R;

public class CircleView extends View {

	private int mCircleRadius;
	private int mCircleFillColor;
	private int mCircleStrokeColor;

	private int mCircleStartAngle;
	private int mCircleEndAngle;

	private int mX;
	private int mY;

	private Paint mCirclePaint;
	private RectF mCircleArc;
	private Paint mCircleStrokePaint;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mCircleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCircleStrokePaint.setStyle(Paint.Style.STROKE);
		mCircleStrokePaint.setStrokeWidth(4f);
		// This relies on init having already run, because the stroke colour is fixed here once and
		// is never set again.
		mCircleStrokePaint.setColor(mCircleStrokeColor);
	}

	public void init(AttributeSet attrs) {

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.circleview);

		mCircleRadius = a.getInteger(R.styleable.circleview_radius, 50);
		mCircleFillColor = a.getColor(R.styleable.circleview_fillColor,
				Color.TRANSPARENT);
		mCircleStrokeColor = a.getColor(R.styleable.circleview_strokeColor,
				Color.parseColor("#CE41B8"));

		mCircleStartAngle = a.getInteger(R.styleable.circleview_startAngle, 0);
		// onDraw passes this value to drawArc as the sweep in degrees, so the default of 360
		// closes the full circle from the start angle.
		mCircleEndAngle = a.getInteger(R.styleable.circleview_endAngle, 360);

		a.recycle();

		mX = 1;
		mY = 1;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		Log.i("TEST", "ON DRAW X " + mX + " " + "Y " + mY);
		canvas.translate(mX, mY);
		// The square's side is two less than the diameter, so the default radius of 50 gives a
		// 98-pixel box starting at the translated origin.
		int circleSide = (mCircleRadius * 2) - 2;

		mCircleArc = new RectF(0, 0, circleSide, circleSide);
		mCirclePaint.setColor(mCircleFillColor);

		canvas.drawArc(mCircleArc, mCircleStartAngle, mCircleEndAngle, false,
				mCirclePaint);
		canvas.drawArc(mCircleArc, mCircleStartAngle, mCircleEndAngle, false,
				mCircleStrokePaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = measureWidth(widthMeasureSpec);
		int side = (mCircleRadius * 2) - 2;

		mCircleArc = new RectF(0, 0, side, side);

		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);

	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// AT_MOST takes the diameter regardless of the limit, EXACTLY takes the given size, and
		// UNSPECIFIED falls through to 0.
		if (specMode == MeasureSpec.AT_MOST) {
			result = mCircleRadius * 2;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}

		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Unlike the height, the width fills whatever the parent offers, and UNSPECIFIED again
		// yields 0.
		if (specMode == MeasureSpec.AT_MOST) {

			result = specSize;

		} else if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;
		}

		return result;
	}

	public int getCircleX() {
		return mX;
	}

	public int getCircleY() {
		return mY;
	}

	public void setPosition(int x, int y) {

		// This only stores the offset, which onDraw applies through canvas.translate on its next
		// run.
		mX = x;
		mY = y;
	}

	public int getRadius() {
		return mCircleRadius;
	}

	public void setRadius(int r) {
		mCircleRadius = r;
	}

}
