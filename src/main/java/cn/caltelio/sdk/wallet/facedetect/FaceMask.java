/*
 * Draws a stroked outline around the detected face on top of a camera preview. setFaceInfo stores
 * the frame's face rectangle, or clears it on null, and requests a redraw. onDraw scales that
 * rectangle to the view and mirrors it when frontal is set.
 */
package cn.caltelio.sdk.wallet.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

public class FaceMask extends View
{
	Paint paint = null;
	RectF facePos = new RectF();
	RectF maskRect = null;
	private int strokeColor = 0xff00b4ff;

	private boolean frontal = true;

	public FaceMask(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		maskRect = new RectF();
		paint = new Paint();
		paint.setColor(strokeColor);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Read once into a local so a concurrent setFaceInfo cannot swap it between the check and
		// use.
		RectF facePos = this.facePos;
		// facePos holds fractions of the view, so left 0.2 and right 0.5 on a 1000 px wide view
		// give x 500 to 800 when frontal.
		if (facePos != null)
		{
			// front camera preview is mirrored horizontally
			if (frontal)
				maskRect.set(getWidth() * (1 - facePos.right), getHeight() * facePos.top, getWidth() * (1 - facePos.left), getHeight() * facePos.bottom);
			else
				maskRect.set(getWidth() * facePos.left, getHeight() * facePos.top, getWidth() * facePos.right, getHeight() * facePos.bottom);
			canvas.drawRect(maskRect, paint);
		}
	}

	public void setFaceInfo(DetectionFrame detectionFrame)
	{
		if (detectionFrame != null)
		{
			facePos = detectionFrame.getFacePos();
		}
		else
		{
			facePos = null;
		}
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
	}

	public void setFrontal(boolean frontal)
	{
		this.frontal = frontal;
	}
}
