/*
 * Runs a touch-coverage test on a view split into an 8 by 16 grid. Touches mark cells, and each
 * draw paints the marked cells green, counts them and shows the rounded-up percentage. When all
 * 128 cells are marked it records CODE_1206 as OK on the shared TestRunner and finishes the host
 * activity. onDraw stores the cell sizes that onTouchEvent maps touches with. It ends by
 * invalidating itself, so the view keeps redrawing and shows newly touched cells.
 */
package app.tap.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;

import com.ralralin.tap.R;
import com.ralralin.tap.ui.SetupActivity;

import java.util.HashSet;

public class GridView extends View {
    public int columns = 8, rows = 16;
    public float cellWidth;
    public float cellHeight;
    public Paint linePaint, textPaint;
    public SetupActivity host;
    /**
     * Indexed as cells[column][row]; true means the cell was touched at least once, and cells are
     * never cleared.
     */
    public boolean[][] cells = new boolean[columns][rows];

    public GridView(SetupActivity context) {
        super(context);
        this.host = context;
        cells = new boolean[columns][rows];
        new HashSet<>();
        // Инициализация Paint для текста
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(50);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Инициализация Paint для линии
        linePaint = new Paint();
        new Path();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#00CC57"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(60);


    }

    public Paint fillPaint = new Paint();
    public int filledCount = 0;

    @Override
    public void onDraw(Canvas canvas) {
        // Cell sizes follow the current view size; for example, an 800 by 1600 view gives 100 by
        // 100 pixel cells.
        float cellWidth = this.cellWidth = (float) getWidth() / columns;
        float cellHeight = this.cellHeight = (float) getHeight() / rows;

        int width = getWidth();
        int height = getHeight();

        // Рисуем зеленые клетки, если они содержат true
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (cells[i][j]) {
                    fillPaint.setColor(0xFF00CC57);
                } else {
                    fillPaint.setColor(Color.WHITE);
                }
                canvas.drawRect(i * cellWidth, j * cellHeight, (i + 1) * cellWidth, (j + 1) * cellHeight, fillPaint);
            }
        }

        // Рисуем сетку
        for (int i = 1; i < columns; i++) {
            // Белая линия
            fillPaint.setColor(Color.WHITE);
            canvas.drawLine(i * cellWidth, 0, i * cellWidth, height, fillPaint);

            // Зеленая линия
            fillPaint.setColor(0xFF00CC57);
            // Each inner border is a white hairline with a green one a pixel beside it.
            canvas.drawLine(i * cellWidth + 1, 0, i * cellWidth + 1, height, fillPaint);
        }

        for (int i = 1; i < rows; i++) {
            // Белая линия
            fillPaint.setColor(Color.WHITE);
            canvas.drawLine(0, i * cellHeight, width, i * cellHeight, fillPaint);

            // Зеленая линия
            fillPaint.setColor(0xFF00CC57);
            canvas.drawLine(0, i * cellHeight + 1, width, i * cellHeight + 1, fillPaint);
        }


        filledCount = 0;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (cells[i][j]) {
                    filledCount++;
                }
            }
        }
        // The percentage is rounded up. One marked cell gives 100/128 = 0.78, shown as 1%. 127
        // cells give 99.2, shown as 100% before the test completes.
        String text = (int) Math.ceil(((float) filledCount) * 100 / (columns * rows))+"%";

        float xPos = getWidth() >> 1;
        float yPos = getHeight() >> 1;
        // Subtracting half of descent plus ascent shifts the baseline so the percentage text is
        // vertically centered.
        yPos -= ((textPaint.descent() + textPaint.ascent()) / 2);

        canvas.drawText(text, xPos, yPos, textPaint);
        //-------------------- окончание отрисовки текста процентов


        //отрисовка надписи tap and draw

        Rect bounds = new Rect();
        String label = getContext().getString(R.string.touchanddraw);

        textPaint.getTextBounds(label, 0, label.length(), bounds);

// Получаем высоту текста
        int textHeight = bounds.height();

        xPos = getWidth() >> 1;
        yPos = getHeight() >> 1;
        // The label baseline sits one text height above the center, above the centered percentage.
        yPos-= textHeight;

        canvas.drawText(label, xPos, yPos, textPaint);

        if (filledCount >= (columns * rows)) {
            TestRunner.instance.setResult(TestItem.CODE_1206, CheckResult.OK);
            host.finish();
        }


        invalidate();
    }

    public int touchX, touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        // Float division maps a touch to its cell: with 100 pixel cells, x = 250 gives column 2.
        // Before the first draw the sizes are 0, giving Infinity or NaN, which become MAX_VALUE or
        // 0 as int and are clamped below.
        int columnIndex = (int) (touchX / cellWidth);
        int rowIndex = (int) (touchY / cellHeight);
        // Moves that stray past the edges still mark the nearest edge cell.
        if (rowIndex >= rows)
            rowIndex = rows - 1;
        else if (rowIndex < 0)
            rowIndex = 0;

        if (columnIndex >= columns)
            columnIndex = columns - 1;
        else if (columnIndex < 0)
            columnIndex = 0;

        cells[columnIndex][rowIndex] = true;
        return true;
    }

}
