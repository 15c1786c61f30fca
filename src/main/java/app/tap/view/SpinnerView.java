package app.tap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ralralin.tap.R;

/**
 * A custom spinner implemented on top of ordinary View.
 */
public class SpinnerView extends View {

	/** spinner dot radius */
	public int dotRadius = 20;
	/** active spinner dot radius */
	public int activeDotRadius = 26;
	/** Currently active dot position */
	public int activeIndex = 1;
	/** Number of dots */
	public int dotCount = 10;
	/** Dots circle radius */
	public int ringRadius = 120;
	/** Color of the dots */
	public int foreColor = 0xFFFFFFFF;

	/**
	 * Create a spinner:
	 */
	public SpinnerView(Context context) {
		super(context);
		foreColor = getResources().getColor(R.color.white);
	}

	/**
	 * (non-Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// One 150 ms cycle repeats forever. Each repeat moves the active dot through the listener,
		// so every dot step takes 150 ms.
		SpinnerAnimation anim = new SpinnerAnimation();
		anim.setDuration(150);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new SpinnerAnimationListener(this));
		startAnimation(anim);
	}

	/**
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Moves the origin to the view centre so the dots sit around (0,0).
		canvas.translate(getWidth() / 2, getHeight() / 2);

		// draw spinner dots:
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(foreColor);

		float x = 0;
		float y = 0;
		int dotRadiusPx = 0;

		// Integer step in degrees, e.g. 10 dots give 36. dotCount must not be zero.
		int theta = 360 / dotCount;

		for (int i = 1; i <= dotCount; i++)
		{
			if (i == activeIndex) {
				// The constant converts degrees to radians, so dot i sits at theta*i degrees, e.g.
				// i=1 at 36 degrees.
				x = (float) (ringRadius * Math.cos(theta * i * 0.017453292519943295D));
				y = (float) (ringRadius * Math.sin(theta * i * 0.017453292519943295D));;
				dotRadiusPx = activeDotRadius;
			}
			else {
				x = (float) (ringRadius * Math.cos(theta * i * 0.017453292519943295D));
				y = (float) (ringRadius * Math.sin(theta * i * 0.017453292519943295D));;
				dotRadiusPx = dotRadius;
			}
			canvas.drawCircle(x, y, dotRadiusPx, p);
		}
	}

	/**
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Fixed size that ignores the specs: ring diameter plus three dot radii, e.g. 120*2 + 20*3
		// = 300 px per side.
		setMeasuredDimension(ringRadius * 2 + dotRadius * 3, ringRadius * 2 + dotRadius * 3);
	}

	/**
	 * Return spinner color
	 * @return Color ARGB.
	 */
	public int getForeColor() {
		return foreColor;
	}

	/**
	 * Set spinner color
	 * @param color Color in ARGB format
	 */
	public void setForeColor(int color) {
		this.foreColor = color;
	}

	/**
	 * Spinner animation
	 */
	public class SpinnerAnimation extends Animation {

		/**
		 * (non-Javadoc)
		 * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
		 */
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Forces a redraw on every animation frame so a change of activeIndex becomes visible.
			invalidate();
		}
	}
}
