/*
 * Robolectric tests of the display checks with codes 1201, 1204, 1206 and 1208. Each test starts
 * one item through RunSupport.runOnly and takes the screen of the expected class from
 * RunSupport.screen. It then drives that screen with clicks or synthetic MotionEvents and waits
 * for the item's status to become OkResult or ErrorResult. Helpers fetch the activity's content
 * view, build multi-pointer events, draw a frame into an off-screen bitmap, and pick a row on the
 * dm screen. The two defect tests share defects() to start item 1208.
 */
package display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.tap.view.GridView;
import app.tap.view.TouchTestView;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;
import com.ralralin.tap.ui.LcdCheckActivity;
import com.ralralin.tap.ui.SetupActivity;
import com.ralralin.tap.ui.dm;
import com.ralralin.tap.ui.mt;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayChecksTest {

    static View content(android.app.Activity screen) {
        // The content frame's first child is the view the activity set as its content.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void lcdShowsEveryColourOneATouch() {
        TestItem item = RunSupport.runOnly(1201);
        LcdCheckActivity screen = RunSupport.screen(LcdCheckActivity.class);
        View view = content(screen);
        int[] shown = new int[LcdCheckActivity.COLORS.length];
        // One colour is read per COLORS entry, and a click follows each read; with three colours
        // that is three reads and three clicks, the last click coming after the last colour.
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((ColorDrawable) view.getBackground()).getColor();
            view.performClick();
        }
        // The colours must appear in exactly the order of COLORS.
        assertArrayEquals(LcdCheckActivity.COLORS, shown);
        RunSupport.awaitStatus(item, OkResult.class);
        assertTrue(screen.isFinishing());
    }

    static MotionEvent touch(int action, int[] xs, int[] ys) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer i gets id i, so ids run 0, 1, … in the same order as the coordinates.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = ys[i];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are metaState 0, buttonState 0, precision 1 in x and y, then
        // device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void multitouchPassesWhenEveryTargetIsTouched() {
        TestItem item = RunSupport.runOnly(1204);
        mt screen = RunSupport.screen(mt.class);
        TouchTestView view = (TouchTestView) content(screen);
        int[] xs = view.touchTargets.xs;
        int[] ys = view.touchTargets.ys;
        // One pointer on the first target alone must leave the item WAITING.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[]{xs[0]}, new int[]{ys[0]}));
        assertSame(CheckResult.WAITING, item.status);
        // ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits marks the second
        // pointer going down; the event carries every target's coordinates, and the expected
        // message counts 2 touches.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xs, ys));
        RunSupport.awaitStatus(item, OkResult.class);
        assertEquals(Arrays.asList("Done. touches detected: 2"), item.status.messages);
        RunSupport.await("the screen to close", screen::isFinishing);
    }

    /** Draws a frame as the display would. */
    static void frame(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out with a
        // width and height above zero.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void touchDrawingPassesWhenEveryCellIsTouched() {
        TestItem item = RunSupport.runOnly(1206);
        SetupActivity screen = RunSupport.screen(SetupActivity.class);
        GridView grid = (GridView) content(screen);
        frame(grid);
        float w = grid.cellWidth;
        float h = grid.cellHeight;
        int action = MotionEvent.ACTION_DOWN;
        for (int c = 0; c < grid.columns; c++) {
            for (int r = 0; r < grid.rows; r++) {
                // Each touch hits a cell's centre: cell (c, r) is at ((c + 0.5)·w, (r + 0.5)·h),
                // so with w = 100 column 2 is touched at x = 250; columns are swept one after
                // another.
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c + 0.5f) * w, (r + 0.5f) * h, 0));
                // Only the first event is DOWN; every later one is MOVE, so the whole sweep is one
                // gesture.
                action = MotionEvent.ACTION_MOVE;
                // After the first cell alone a frame is drawn, and the item must still be WAITING.
                if (c + r == 0) {
                    frame(grid);
                    assertSame(CheckResult.WAITING, item.status);
                }
            }
        }
        // A last frame is drawn after the sweep before waiting for OkResult.
        frame(grid);
        RunSupport.awaitStatus(item, OkResult.class);
        assertTrue(screen.isFinishing());
    }

    static dm defects() {
        RunSupport.runOnly(1208);
        return RunSupport.screen(dm.class);
    }

    static void pick(dm screen, int index) {
        ViewGroup rows = screen.findViewById(R.id.linearLayoutContainer);
        // Selects the radio button in the given row, then presses Next.
        rows.getChildAt(index).findViewById(R.id.radioButton).performClick();
        screen.findViewById(R.id.buttonNext).performClick();
    }

    @Test
    public void defectsPassUpToGood() {
        dm screen = defects();
        // Row 2 must pass with the message "Good" and leave DefectsTest.CUR at 2.
        pick(screen, 2);
        TestItem item = TestRunner.instance.findByCode(1208);
        RunSupport.awaitStatus(item, OkResult.class);
        assertEquals(Arrays.asList("Good"), item.status.messages);
        assertEquals(2, DefectsTest.CUR);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void defectsFailFromSignificantTracesAndAskForAChoice() {
        dm screen = defects();
        // Next without a selected row shows a toast, and the screen stays open.
        screen.findViewById(R.id.buttonNext).performClick();
        assertEquals("please make a choice", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        pick(screen, 3);
        TestItem item = TestRunner.instance.findByCode(1208);
        RunSupport.awaitStatus(item, ErrorResult.class);
        // The ErrorResult text is "bad" then the row's message, each followed by CRLF.
        assertEquals("bad\r\nSignificant traces of use\r\n", item.status.getText());
        assertTrue(screen.isFinishing());
    }
}
