// Stand-in for the colorpicker library (com.github.QuadFlask:colorpicker, not served here): the members the app calls.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
