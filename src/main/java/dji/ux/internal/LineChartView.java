/*
 * Draws float samples as a chart on a canvas. setData copies the array under the view's lock and
 * requests a redraw. onDraw reads the current array under the same lock, paints the background and
 * grid, then strokes the line and fills the area beneath it. Samples are spaced evenly across the
 * width and scaled so the largest reaches the top. Each colour and style setter triggers a redraw.
 */
package dji.ux.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line chart of a series of values, scaled to its largest, filled below the line, over an
 * optional grid. {@link #setData} may be called from any thread.
 */
public class LineChartView extends View {

    private static final int GRID_LINES = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Starts empty, so only the background and grid are drawn until setData supplies at least two
     * samples.
     */
    private float[] data = new float[0];
    private int backgroundColor = 0x80000000;
    private int fillColor = 0x80FFFFFF;
    private int gridColor = Color.GRAY;
    private int lineColor = Color.WHITE;
    private boolean drawCubic = true;
    private boolean drawGrid = true;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cloning keeps later changes to the caller's array out of the chart. postInvalidate lets this
     * be called from any thread. A null array throws NullPointerException at the clone.
     */
    public void setData(float[] data) {
        synchronized (this) {
            this.data = data.clone();
        }
        postInvalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Stores the colour for onDraw, which paints it with drawColor. Because super is not called,
     * the view's own background is left as it was.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
        invalidate();
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public boolean getDrawCubic() {
        return drawCubic;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
        invalidate();
    }

    public boolean getDrawGrid() {
        return drawGrid;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        canvas.drawColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        if (drawGrid) {
            paint.setColor(gridColor);
            // With GRID_LINES at 4, this draws three vertical and three horizontal lines, at a
            // quarter, a half and three quarters of each side.
            for (int i = 1; i < GRID_LINES; i++) {
                canvas.drawLine(width * i / GRID_LINES, 0, width * i / GRID_LINES, height, paint);
                canvas.drawLine(0, height * i / GRID_LINES, width, height * i / GRID_LINES, paint);
            }
        }
        float[] values;
        synchronized (this) {
            values = data;
        }
        if (values.length < 2) return;
        // max starts at 0, so all-zero or all-negative data gives scaleY 0 and a flat line along
        // the bottom edge. When max is positive, negative samples are plotted below the bottom
        // edge.
        float max = 0;
        for (float value : values) {
            max = Math.max(max, value);
        }
        // Example: 5 samples on a 400 by 200 view with a largest value of 10 give stepX 100 and
        // scaleY 20, so a sample of 5 at index 2 sits at x 200, y 100.
        float stepX = width / (values.length - 1);
        float scaleY = max > 0 ? height / max : 0;
        path.reset();
        path.moveTo(0, height - values[0] * scaleY);
        for (int i = 1; i < values.length; i++) {
            float x = i * stepX;
            float y = height - values[i] * scaleY;
            if (drawCubic) {
                float previousX = x - stepX;
                float previousY = height - values[i - 1] * scaleY;
                // Both control points lie at the horizontal midpoint between two samples, each at
                // the height of its own end. This gives a smooth curve that is flat at every
                // sample.
                path.cubicTo(previousX + stepX / 2, previousY, x - stepX / 2, y, x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(lineColor);
        // The open line is stroked first. The lines to the bottom corners, added afterwards, turn
        // the same path into the fill area.
        canvas.drawPath(path, paint);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        // The fill is painted after the stroke, so it lies over the line.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
    }
}
