package app.tap.view;

import java.util.Random;

/**
 * Multitouch data.
 * Small targets on the touch surface that the user has to touch.
 */
public class TouchTargets
{

	public int[] xs;
	public int[] ys;
	public int radius;
	
	/**
	 * Return true if the specified point is inside another specified point taking into account the specified target radius:
	 * @param centerX The first point, X
	 * @param centerY The first point, Y
	 * @param x Second point, X
	 * @param y Second point, Y
	 * @param radius Target radius we need to reach
	 * @return True if the point was inside the test point taking target radius into account
	 */
    public static boolean isInside(int centerX, int centerY, int x, int y, int radius) {
        int dx = x-centerX;
        int dy = y-centerY;
        // Strict test, so a point exactly on the radius is outside: dx=3, dy=4, radius 5 gives 25
        // < 25, false.
        return (dx*dx + dy*dy) < radius*radius;
    }
    
    /**
     * One generator shared by every view that places targets.
     */
    public static Random random = new Random();
}
