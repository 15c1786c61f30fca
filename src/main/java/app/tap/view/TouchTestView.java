package app.tap.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ralralin.tap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.api.ThreadPools;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestRunner;

/**
 * Custom View that shows touch test targets.
 * It show small targets in random places on the screen.
 * Players only swipe the screen and we detect when the user hits all the targets on screen.
 */
public class TouchTestView extends View
{
	/**
	 * Static, so setMetrics overwrites it for every instance with a seventh of the shorter screen
	 * side.
	 */
	public static int circleRadius = 40;

	// Additional radius for touch targes:
	public static int mediumRadius = circleRadius + 10;
	public static int largeRadius = circleRadius + 20;

	public static int colorBlue = 0;
	public static int colorGreen = 0;
	public static int colorRed = 0;

	public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Paint messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Indexed by pointer id, not by pointer index. Each array holds 30 slots, ids 0 to 29.
	 */
	public float touchX[] = new float[30];
	public float touchY[] = new float[30];

	// Touch points draw:
	public float xVerticalStart[] = new float[30];
	public float yVerticalStart[] = new float[30];
	public float xVerticalStop[] = new float[30];
	public float yVerticalStop[] = new float[30];

	public float xHorizontalStart[] = new float[30];
	public float yHorizontalStart[] = new float[30];
	public float xHorizontalStop[] = new float[30];
	public float yHorizontalStop[] = new float[30];
	public boolean touchActive[] = new boolean[30];

	public static int screenHeight;
	public static int screenWidth;
	public static int densityDpi;

	public static String centerMessage;
	public static String densityText;
	
	// Text to show as an overlay to the circles
	public CharSequence overlayText = "";
	public int textOffset = 20;
	/**
	 * Static and changed only by full ACTION_DOWN, ACTION_UP and ACTION_CANCEL. When it is zero
	 * the centre message is drawn.
	 */
	public static int activePointers = 0;
	public Activity activity;
	public int backgroundColor;

	/**
	 * Also the number of targets created in setMetrics.
	 */
	public int maxPointers = 2;
	
	/** 
	 *  Touch count shown when all the targets have been touched
	 */
	public int touchCount = 0;
	/** 
	 * Screen targets to touch with the User fingers for this test
	 */
	public TouchTargets touchTargets;
	
	public String overrideMessage = null;

	/**
	 * Create a touch test view
	 * @param activity The activity owner of the view
	 */
	public TouchTestView(Activity activity)
	{
		super(activity);
		this.activity = activity;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // At 480 dpi this gives 48 px message text and 52 px (48 + 4) target text.
        int textSizeOffset = metrics.densityDpi / 10;

		textPaint.setStrokeWidth(1);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSizeOffset + textSizeOffset / 10);

		ringPaint.setStrokeWidth(4);
		ringPaint.setARGB(255, 155, 205, 235);
		ringPaint.setStyle(Paint.Style.STROKE);

		messagePaint.setStrokeWidth(1);
		messagePaint.setARGB(255, 255, 255, 255);
		messagePaint.setStyle(Paint.Style.FILL);
		messagePaint.setTextSize(textSizeOffset);

		centerMessage = activity.getResources().getString(R.string.center_message);
		densityText = activity.getResources().getString(R.string.density_text);
		activity.getResources().getString(R.string.current_touches);
		
		this.backgroundColor = activity.getResources().getColor(R.color.metalbg);

		// Number of targets depends on the multitouch features:
		PackageManager pm = activity.getPackageManager();

		// Later checks override earlier ones, so jazzhand support gives 3 targets and anything
		// else gives 2.
		if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			maxPointers = 2;
		}

		if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
			maxPointers = 2;
		}

		if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND)) {
			maxPointers = 3;
		}
		
		// Must run after maxPointers is final because it sizes the target arrays.
		setMetrics(activity);
	}
	
	/**
     * Draw the view using the current touches
     *(non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
    @Override
    public void onDraw(Canvas canvas)
    {
    	// Keeps the total shown in the done message from going negative.
    	this.touchCount = Math.max(this.touchCount, 0);
    	
    	canvas.drawColor(backgroundColor);

    	// Draw all the targets and test messages:

    	// Draw targets
    	{
    		final TouchTargets t = this.touchTargets;
    		final Paint ringPaint = this.ringPaint;
    		final Paint textPaint = this.textPaint;

    		Rect bounds = new Rect();
    		// One ring per target at the target radius.
    		for (int i = 0; i < t.xs.length; i++) {
    			canvas.drawCircle(t.xs[i], t.ys[i], t.radius, ringPaint);
    			final String str = "" + i;
    			textPaint.getTextBounds(str, 0, str.length() - 1, bounds);
    			final int halfHeight = bounds.height() / 2;
    			final int halfWidth = bounds.width() / 2;
    		}
    	}

    	// Draw each touched pointer:
    	int touchCount = 0;
    	// This local counts the pointers drawn now. The done message uses the field, which
    	// onTouchEvent sets.
    	for (int i = 0; i < touchActive.length; i++)
    	{
    		if (this.touchActive[i]) {
    			touchCount++;

    			// Colour is chosen by pointer id. Ids 10 to 19 repeat the palette of 0 to 9,
    			// except 4 and 14, which differ. Higher ids keep whatever colour was last set.
    			switch(i) {
    			case 0:
    			case 10:
    				colorRed = 0;
    				colorGreen = 246;
    				colorBlue = 255;
    				break;

    			case 1:
    			case 11:
    				colorRed = 0;
    				colorGreen = 0;
    				colorBlue = 255;
    				break;

    			case 2:
    			case 12:
    				colorRed = 0;
    				colorGreen = 255;
    				colorBlue = 0;
    				break;

    			case 3:
    			case 13:
    				colorRed = 255;
    				colorGreen = 0;
    				colorBlue = 0;
    				break;

    			case 4:
    				colorRed = 255;
    				colorGreen = 162;
    				colorBlue = 0;
    				break;

    			case 5:
    			case 15:
    				colorRed = 206;
    				colorGreen = 206;
    				colorBlue = 206;
    				break;

    			case 6:
    			case 16:
    				colorRed = 255;
    				colorGreen = 240;
    				colorBlue = 0;
    				break;

    			case 7:
    			case 17:
    				colorRed = 0;
    				colorGreen = 255;
    				colorBlue = 216;
    				break;

    			case 8:
    			case 18:
    				colorRed = 126;
    				colorGreen = 255;
    				colorBlue = 0;
    				break;

    			case 9:
    			case 19:
    				colorRed = 126;
    				colorGreen = 0;
    				colorBlue = 255;
    				break;

    			case 14:
    				colorRed = 255;
    				colorGreen = 102;
    				colorBlue = 0;
    				break;
    			}

    			fillPaint.setStrokeWidth(1);
    			fillPaint.setStyle(Paint.Style.FILL);
    			fillPaint.setARGB(255, colorRed, colorGreen, colorBlue);

    			// Fill touch circles
    			canvas.drawCircle(touchX[i], touchY[i], circleRadius, fillPaint);

    			// Overlay touch information, touch number:

    			// touch lines:
    			canvas.drawLine(xVerticalStart[i], yVerticalStart[i], xVerticalStop[i], yVerticalStop[i], fillPaint);
    			canvas.drawLine(xHorizontalStart[i], yHorizontalStart[i], xHorizontalStop[i], yHorizontalStop[i], fillPaint);

    			overlayText = "";
    			textOffset = 0;

    			// draw touch number, point id:
    			canvas.drawText(String.valueOf(i + 1), touchX[i] - 50, touchY[i] - 50 - textOffset, this.textPaint);
    		}
    	}

    	// Draw the message on the center of the screen:
    	if (activePointers == 0)
    	{
    		float textWidth = messagePaint.measureText(centerMessage);
    		canvas.drawText(centerMessage, (screenWidth - textWidth) / 2, screenHeight / 2, messagePaint);
    	}

    	// Active touches, or the override message:
    	if (this.overrideMessage == null) {
    		final String message = activity.getString(R.string.current_touches)  + ": " + touchCount;
    		final float textWidth = messagePaint.measureText(message);
    		canvas.drawText(message , (screenWidth - textWidth)/2, 40, messagePaint);
    	}
    	else {
    		float textWidth = messagePaint.measureText(this.overrideMessage);
    		canvas.drawText(this.overrideMessage , (screenWidth - textWidth) / 2, 40, messagePaint);
    	}
    }

    /**
     *  Handle touch notifications
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
    	// Index of the pointer that changed, taken from the action bits. Its id selects the slot
    	// that becomes active or released.
    	int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    	int pointerId = e.getPointerId(pointerIndex);
    	int maskedAction = e.getAction() & MotionEvent.ACTION_MASK;

    	final int pointerCount = e.getPointerCount();

    	// Events that do not fit the 30-slot arrays are dropped, but the view still redraws.
    	if (pointerCount > 30) {
    		// We do not support more than 30 pointers:
    		invalidate();
    		return true;
    	}

    	if (pointerIndex > 29) {
    		// we use an array of 30 pointers, and we do not support indexes bigger than 29.
    		invalidate();
    		return true;
    	}

    	// Read from each point event:
    	for (int i = 0; i < pointerCount; i++)
    	{
    		// Calculate position of each touch pointer:
    		int id = e.getPointerId(i);

    		// Every pointer in the event updates its slot, not only the one that changed.
    		touchX[id] = (int) e.getX(i);
    		touchY[id] = (int) e.getY(i);

    		xVerticalStart[id] = e.getX(i);
    		yVerticalStart[id] = 0;
    		xVerticalStop[id] = e.getX(i);
    		// Stretches the vertical guide past the bottom so it spans the whole view.
    		yVerticalStop[id] = screenHeight * 1.5f;

    		xHorizontalStart[id] = 0;
    		yHorizontalStart[id] = e.getY(i);
    		xHorizontalStop[id] = screenWidth;
    		yHorizontalStop[id] = e.getY(i);
    	}

    	// Compares the full action, so only the first finger down and the last finger up change
    	// the count. Extra fingers leave it as is.
    	if (e.getAction() == MotionEvent.ACTION_DOWN) {
    		activePointers++;
    	}

    	if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
    		activePointers--;
    	}

    	// Highlight the active pointers:
    	switch(maskedAction)
    	{
    	case MotionEvent.ACTION_DOWN: {
    		randomizeColor();
    		this.touchActive[pointerId] = true;
    		break;
    	}

    	case MotionEvent.ACTION_POINTER_DOWN: {
    		randomizeColor();
    		this.touchActive[pointerId] = true;
    		break;
    	}

    	case MotionEvent.ACTION_MOVE: { // a pointer was moved
    		this.touchActive[pointerId] = true;
    		break;
    	}

    	case MotionEvent.ACTION_CANCEL: { // the gesture ended: every pointer is released
    		Arrays.fill(this.touchActive, false);
    		break;
    	}

    	// Up and anything else clear the slot. The stored position stays, so the target test
    	// still sees it.
    	default: { // up and any other action release the pointer
    		this.touchActive[pointerId] = false;
    		break;
    	}
    	}

    	// Test if all the targets have been touched:
    	{
    	    // Done when every target contains at least one stored touch position, active or not.
    	    boolean allTouched = true;

    		final TouchTargets t = this.touchTargets;
    		final float[] pointX = this.touchX;
    		final float[] pointY = this.touchY;

    		for (int i = 0; i < t.xs.length; i++) {
    			final int tx = t.xs[i];
    			final int ty = t.ys[i];

    			// find if one of the touches is inside the target:
    			allTouched = false;
    			for (int j = 0; j < pointX.length; j++) {
    				int x = (int) pointX[j];
    				int y = (int) pointY[j];
    				if (TouchTargets.isInside(x, y, tx, ty, t.radius)) {
    					allTouched = true;
    					break;
    				}
    			}

    			if (!allTouched) {
    				break;
    			}
    		}

    		if (allTouched)
    		{
    			// If allTouched is true we touched all the points and we can set the test result:
    			// the most pointers seen at once, so releasing them afterwards keeps the count.
    			touchCount = Math.max(touchCount, pointerCount);
    			String msg = getContext().getString(R.string.done) + ". " + getContext().getString(R.string.touchesdetected) +  ": " + touchCount;
    		    ArrayList<String> msgs = new ArrayList<String>();
    		    msgs.add(msg);
    		    OkResult res = new OkResult("Ok", msgs);
    		    TestRunner.instance.setResult(TestItem.CODE_1204, res);

    		    // Finish current activity after some short time
    			FinishDelayTask task = new FinishDelayTask(this);
    			// Every event that finds all targets touched queues another finish task.
    			ThreadPools.executor.execute(task);

    			// Mark the view as invalid:
    			invalidate();
    		}
    	}

    	// Mark the view to be drawn again:
    	invalidate();
        return true;
    }
    
    /**
     * Set view resolution metrics:
     */
    public void setMetrics(Activity activity) {
    	DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation = getResources().getConfiguration().orientation;

    	// Screen height:
        screenHeight = metrics.heightPixels;
    	screenWidth = metrics.widthPixels;

    	// A 1080x1920 screen gives radius 154, medium 192 and large 231.
    	circleRadius = Math.min(screenHeight, screenWidth) / 7;
    	mediumRadius = circleRadius + circleRadius / 4;
		largeRadius = circleRadius + circleRadius / 2;
		
		TouchTestView t = this;
    	
        // crete screen targets:
    	TouchTargets tt = new TouchTargets();
    	tt.radius = circleRadius;
    	
    	// px spans the width and py the height. Each centre stays at least r from the edges,
    	// which needs each side larger than 2r.
    	int width = t.screenWidth;
    	int height = t.screenHeight;
    	final int pc = t.maxPointers;
    	
    	tt.xs = new int[pc];
    	tt.ys = new int[pc];
    	
    	final Random rand = TouchTargets.random;
    	final int r = tt.radius;
    	
		for (int i = 0; i < pc; i++)
		{
		loop:
			while (true) {
				int px = (rand.nextInt(width - 2 * r)) + r;
				int py = (rand.nextInt(height - 2 * r)) + r;
				
				// if we have other point inside, re-calculate:
				if (i > 0) {
					for (int j = 0; j < i; j++) {
						int pxt = tt.xs[j];
						int pyt = tt.ys[j];
						// Rejects a candidate centre closer than two radii to an earlier target, so
						// targets never overlap, and draws again: radius 154 needs 308 px of spacing.
						if (TouchTargets.isInside(px, py, pxt, pyt, 2 * r))
							continue loop;
					}
				}
				
				tt.xs[i] = px;
				tt.ys[i] = py;
				break;
			}
		}
    	
		t.touchTargets = tt;

		// Static, shared by all instances.
		this.densityDpi = metrics.densityDpi;
    }
    
    /**
     * Use the full size given by the measure specs
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// Takes the spec sizes whatever their mode, so the view fills what the parent offers.
    	int pw = View.MeasureSpec.getSize(widthMeasureSpec);
    	int ph = View.MeasureSpec.getSize(heightMeasureSpec);
    	
        setMeasuredDimension(pw, ph);
    }
    
    public void randomizeColor() {
    	// Each channel is 0 to 254. Pure black is redrawn so the colour is never black.
    	do {
    		colorRed = (int) (Math.random() * 255);
    		colorGreen = (int) (Math.random() * 255);
    		colorBlue = (int) (Math.random() * 255);
    	} while (colorRed == 0 && colorGreen == 0 && colorBlue == 0); 
    }
}
