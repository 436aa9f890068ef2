/*
 * Draws count dots centred in a row and sized from the view height; ViewFlow supplies the index
 * and count through setCurrent, which triggers a redraw.
 */
package cc.velroro.circle.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a ViewFlow, the current item's filled. */
public class CircleFlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private int count;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCurrent(int current, int count) {
        this.current = current;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // Dot centres are three radii apart, leaving one radius of gap between full-size dots.
        float step = radius * 3;
        // x is the first centre, chosen so the row is centred, e.g. width 100, radius 5 and 3 dots
        // give step 15 and x = (100 − 30) / 2 = 35, with centres at 35, 50 and 65.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            // Dots other than the current one are half-transparent white and drawn at 0.7 of the
            // radius.
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, radius, radius * (i == current ? 1f : 0.7f), paint);
        }
    }
}
