/*
 * Draws a progress ring: a full circle in one paint, then an arc of the stored sweep angle on top
 * of it, and the stored text at the centre. The constructor sets up every paint and reads the
 * display density once. Each onDraw uses that density to pick the ring's radius and stroke, and
 * centres the ring on the canvas. Callers change the sweep with setAngle and the label with
 * setText, then must trigger a redraw.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class Circle extends View {

	/**
	 * Label drawn in the centre of the ring; setText always stores it with a "%" suffix.
	 */
	private String text;
	private String name;
	private String rate;
	private float angle;
	private final RectF rect;
	private final Paint paint;
	private final Paint paintText;
	private final Paint paintName;
	private final Paint baseCircle;
	/**
	 * Filled once in the constructor; onDraw branches on its densityDpi and never refreshes it.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Android measures arc angles clockwise from the positive x-axis, so 90 starts the arc at the
	 * bottom of the circle.
	 */
	private static final int START_ANGLE_POINT = 90;


	/*
		Constructor- initializes all drawable objects for onDraw method
	 */
	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		String devDpi = String.valueOf(metrics.densityDpi);

		String myDensity = String.valueOf(getResources().getDisplayMetrics().density);

		Log.d("screen density", devDpi);
		Log.d("density", myDensity);
		Log.d("low density",String.valueOf(DisplayMetrics.DENSITY_LOW));
		Log.d("mid density",String.valueOf(DisplayMetrics.DENSITY_MEDIUM));
		Log.d("high density",String.valueOf(DisplayMetrics.DENSITY_HIGH));

		// line that draws the percentage arc
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(20);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(getResources().getColor(R.color.etcbrown));


		// line that draws background circle
		baseCircle = new Paint();
		baseCircle.setAntiAlias(true);
		baseCircle.setStyle(Paint.Style.STROKE);
		baseCircle.setStrokeWidth(20);
		baseCircle.setColor(getResources().getColor(R.color.octgray));

		// text that draws completed percentage
		paintText = new Paint();
		paintText.setColor(getResources().getColor(R.color.etcbrown));
		// Text size is 18 scaled by the screen density factor, e.g. 18 * 2.0 = 36 px on a
		// density-2 screen.
		paintText.setTextSize(18 * getResources().getDisplayMetrics().density);
		paintText.setAntiAlias(true);
		paintText.setTextAlign(Paint.Align.CENTER);

		// text that draws name
		paintName = new Paint();
		paintName.setColor(getResources().getColor(R.color.etcbrown));
		paintName.setTextSize(18 * getResources().getDisplayMetrics().density);
		paintName.setAntiAlias(true);
		paintName.setTextAlign(Paint.Align.CENTER);

		// Placeholder bounds only; onDraw resets the rectangle around the canvas centre on every
		// draw.
		rect = new RectF(20, 20, 220, 220);
		angle = 120;  // in degrees, angles are measured clockwise from positive x-axis

		// Gives text the value "0%" so onDraw never draws a null string.
		setText("0");
		setName("");
		setRate("");

	}

	/**
	 * Multiplies the input by a factor chosen from the density bucket: low gives 0.75, medium 1,
	 * high 1.5, and any other value 1; e.g. 100 on a high-density screen returns 150.
	 */
	double getDPFromPixels(double pixel){

		DisplayMetrics dM = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dM);
		double factor = 0;

		switch (dM.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				factor = 0.75;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				factor = 1;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				factor = 1.5;
				break;
			default:
				factor = 1;
				break;
		}
		pixel = pixel*factor;
		return pixel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The center of the canvas, around which the ring and the text are drawn.
		int centerY = canvas.getHeight()/2;
		// Integer division, so an odd width or height rounds the centre down.
		int centerX = canvas.getWidth()/2;

		// very high screen densities: thicker stroke and larger circle
		if (metrics.densityDpi > 420)
		{
			// These calls change the shared paints, so the 30 px stroke stays in effect for every
			// later draw.
			paint.setStrokeWidth(30);
			baseCircle.setStrokeWidth(30);
			// The radius is 5 * 30 = 150 px around the centre, e.g. a 400x400 canvas gives bounds
			// (50,50,350,350).
			rect.set(centerX - 5 * 30, centerY- 5 * 30, centerX+ 5 * 30,centerY+5*30);
			// The full 360-degree base circle is drawn first so the progress arc paints over it.
			canvas.drawArc(rect, START_ANGLE_POINT, 360, false, baseCircle);
			canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
			// The baseline sits 20 px below the centre so the text appears roughly vertically
			// centred.
			canvas.drawText(text, centerX, centerY + 20, paintText);
		}
		else if(metrics.densityDpi == 420)
		{
			// At exactly 420 dpi the radius is also 150 px, but the stroke keeps whatever width
			// the paints already have.
			rect.set(centerX - 5 * 30, centerY- 5 * 30, centerX+ 5 * 30,centerY+5*30);
			canvas.drawArc(rect, START_ANGLE_POINT, 360, false, baseCircle);
			canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
			canvas.drawText(text, centerX, centerY + 20, paintText);
		}
		else
		{
			// Other densities get a 100 px radius.
			rect.set(centerX - 5 * 20, centerY- 5 * 20, centerX+ 5 * 20,centerY+5*20);
			canvas.drawArc(rect, START_ANGLE_POINT, 360, false, baseCircle);
			canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
			canvas.drawText(text, centerX, centerY + 20, paintText);
		}
	}

	/*
		Gets angle to draw percentage circle
	 */
	public float getAngle() {
		return angle;
	}

	// sweep angle of the percentage arc, in degrees
	public void setAngle(float angle) {
		// Only stores the value; nothing is redrawn until the view is asked to update.
		this.angle = angle;
	}

	/*
		Gets text percentage
	 */
	public String getText() {
		return text;
	}

	/*
		Sets text percentage
	 */
	public void setText(String text) {
		// For example, "75" is stored and returned by getText as "75%".
		this.text = text + "%";
	}

	public void setName(String name){ this.name = name; }
	public void setRate(String rate){this.rate = rate;}

	/*
		Sets circle color to gray
	 */
	public void setColorGray()
	{
		// Gives the progress arc the colour resource used for the base circle, so a full sweep
		// looks like an all-gray ring.
		paint.setColor(getResources().getColor(R.color.octgray));
	}
}
