// Stand-in for the colorpicker library (com.github.QuadFlask:colorpicker, not served here):
// a strip of `density` colour swatches around the hue circle; touching one selects it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight(120);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int swatchColor(int index) {
        // Each swatch is a fully saturated, full-brightness hue spaced 360/density degrees apart,
        // so this stub offers no tints, unlike the library's wheel, whose colours grow paler
        // toward its centre.
        return Color.HSVToColor(new float[]{360f * index / density, 1f, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / density;
        for (int i = 0; i < density; i++) {
            paint.setColor(swatchColor(i));
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = Math.min(density - 1, (int) (event.getX() * density / getWidth()));
            selectedColor = swatchColor(index);
            if (listener != null) listener.onColorSelected(selectedColor);
            invalidate();
        }
        return true;
    }
}
