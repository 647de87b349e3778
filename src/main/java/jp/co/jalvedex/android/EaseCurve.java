/*
 * Maps step current out of duration to a Y value from startY to endY: linearly, by a cubic Hermite
 * curve, or by a cubic Bézier whose X is solved for the step. All three return startY at or below
 * zero and endY at or past duration.
 */
package jp.co.jalvedex.android;

final class EaseCurve extends BaseAnimation
{
	float startX, startY, endX, endY, ctrlStartX, ctrlStartY, ctrlEndX, ctrlEndY;
	
	protected final float interpolateLinear(int current, int duration)
	{
		if(current <= 0 || duration <= 0) return startY;
		if(current >= duration) return endY;
		// From 0 to 8 with current 3 of 12, this gives 8 * 3 / 12 = 2.
		return startY + (endY - startY) * current / duration;
	}
	
	protected final float interpolateCubic(int current, int duration)
	{
		if(current <= 0 || duration <= 0) return startY;
		if(current >= duration) return endY;

		float ratio = (float) current / duration;
		float ratio2 = (float) current * current / duration / duration;
		float ratio3 = (float) current * current * current / duration / duration / duration;
		// h0 to h3 are the Hermite weights for the two ends and two tangents, taken here as
		// ctrlStartY - startY and ctrlEndY - endY.
		float h0 = 2 * ratio3 - 3 * ratio2 + 1;
		float h1 = 3 * ratio2 - 2 * ratio3;
		float h2 = ratio3 - 2 * ratio2 + ratio;
		float h3 = ratio3 - ratio2;
		return h0 * startY + h1 * endY + h2 * (ctrlStartY - startY) + h3 * (ctrlEndY - endY);
	}
	
	protected final float interpolateBezier(int current, int duration)
	{
		if(current <= 0 || duration <= 0) return startY;
		if(current >= duration) return endY;

		float targetX = (endX - startX) * current / duration + startX;
		// Bisection on t over eight halving steps from 0.25, lowering t while X overshoots
		// targetX, so t ends within 1/512. X must rise with t.
		float t = 0.5f;
		float temp = t;
		for(int i =0; i < 8; i++)
		{
			temp *= 0.5f;
			float x = (1 - t) * (1 - t) * (1 - t) * startX
				+ 3 * t * (1 - t) * (1 - t) * (startX + ctrlStartX)
				+ 3 * t * t * (1 - t) * (endX + ctrlEndX)
				+ t * t * t * endX;

			if(x > targetX) t -= temp;
			else t += temp;
		}

		return 
			(1 - t) * (1 - t) * (1 - t) * startY
			+ 3 * t * (1 - t) * (1 - t) * (startY + ctrlStartY)
			+ 3 * t * t * (1 - t) * (endY + ctrlEndY)
			+ t * t * t * endY;
	}
}
