/*
 * Animates a Circle's sweep from the angle it had at construction toward a target angle, asking
 * for layout on every frame. A target of 0 instead shows a full gray ring.
 */
package com.ralberex.ryann.equitytitle;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAngleAnimation extends Animation {

	private Circle circle;

	private float oldAngle;
	private float newAngle;

	public CircleAngleAnimation(Circle circle, int newAngle) {
		this.oldAngle = circle.getAngle();
		this.newAngle = (float) newAngle;
		this.circle = circle;
	}

	/*
		Draws circle dependent on percentage done
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		if(newAngle == 0)
		{
			circle.setAngle(360);
			circle.setColorGray();
			circle.requestLayout();
		}
		else {
			// Linear interpolation, e.g. old 0, new 270, interpolatedTime 0.5 gives 135.
			float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
			circle.setAngle(angle);
			circle.requestLayout();
		}
	}
}
