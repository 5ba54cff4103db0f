/*
 * Computes a dialog corner radius as 7% of the default display's width in pixels; for example, a
 * display 1080 pixels wide gives 75.6.
 */
package com.pelrano.Utility;

import android.graphics.Point;
import android.view.Display;
import android.view.Window;

public class DialogCornerRadiusUtil {
    public static float getCornerRadius(Window window) {
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        return width * 0.07f;
    }
}
