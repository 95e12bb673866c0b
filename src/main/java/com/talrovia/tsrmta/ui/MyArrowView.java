/*
 * Custom view that draws a red arrow outline on each draw pass, using pts_vertical2 as a flat list
 * of line segments.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyArrowView extends View{

	private Context context;
	private Paint paint;

	/**
	 * Each array holds x,y pairs with four floats per segment: pts has 24 floats (6 segments),
	 * while pts_vertical and pts_vertical2 have 32 each (8 segments).
	 */
	float[] pts = {0,50,450,20,450,20,500,0,500,0,600,50,600,50,500,100,500,100,450,80,450,80,0,50};

	float[] pts_vertical = {640,800,631,216,631,216,624,249,624,249,610,240,610,240,640,200,640,200,670,240,
			670,240,656,249,656,249,649,216,649,216,640,800};
	
	float[] pts_vertical2 = {60,800,40,60,40,60,20,80,20,80,0,60,0,60,60,0,60,0,120,60,120,60,100,80,100,
			80,80,60,80,60,60,800};

	public MyArrowView(Context context) {
		super(context);
	}

	public MyArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private String text="";

	public void setText(String text){
		this.text = text;
		this.invalidate();
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();  
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);  
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Stroke width is 6 pixels and does not scale with screen density.
		paint.setStrokeWidth(6);
		// Drawing 32 floats covers all 8 segments of pts_vertical2, from (60,800) up to the tip at
		// (60,0) and back; coordinates are raw pixels, not scaled to the view's size.
		canvas.drawLines(pts_vertical2, 0, 32, paint );
	}

	

}
