// Stand-in for the Baidu map SDK (not served): a plain panel with a marker at its centre and the
// centre's coordinates, instead of map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng center;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8EEF2);
    }

    public void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    public void onResume() {
        destroyed = false;
    }

    /**
     * Does nothing here, whereas the Baidu view pauses its map rendering.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (center == null || destroyed) {
            return;
        }
        float x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, 12, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(28);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", center.latitude, center.longitude), 16, 40, paint);
    }
}
