/*
 * Bitmap helpers for notifications: getCircleBitmap crops a picture to a circle.
 */
package com.pelrano.Utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtilities {

    /**
     * Returns a new square bitmap, as wide as the shorter side of the given one, holding the
     * centre of the picture inside a circle with transparent corners. The given bitmap is left
     * untouched (it may belong to an image cache).
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // SRC_IN keeps the picture only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float left = (bitmap.getWidth() - size) / 2f;
        float top = (bitmap.getHeight() - size) / 2f;
        canvas.drawBitmap(bitmap, -left, -top, paint);
        return output;
    }
}
