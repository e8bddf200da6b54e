/*
 * Draws a centred row of dots, one per page, with the current one highlighted; setting the count
 * or the position redraws.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page in a row, the current page's dot in the active grid colour.
 */
public class IndicatorView extends View {
    private int count;
    private int current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrent(int current) {
        setCurrentPosition(current);
    }

    public void setCurrentPosition(int position) {
        current = position;
        invalidate();
    }

    public int getCurrentPosition() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a quarter of the height and centres sit four radii apart, leaving one
        // dot's width of gap. With height 40, width 200 and three dots: radius 10, pitch 40, first
        // centre (200 - 80) / 2 = 60, so centres at 60, 100 and 140.
        float radius = getHeight() / 4f;
        float pitch = radius * 4;
        float x = (getWidth() - pitch * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // A position outside 0 to count - 1 leaves every dot in gridDisable; a count of 0
            // draws nothing.
            paint.setColor(getResources().getColor(i == current ? R.color.gridActive : R.color.gridDisable));
            canvas.drawCircle(x + pitch * i, getHeight() / 2f, radius, paint);
        }
    }
}
