/*
 * A transparent layer laid over a container to draw one picture above its content, built step by
 * step: with(activity), scale(factor), attachTo(container), setBitmap(bitmap, point), then
 * create(), which adds to the container a FrameLayout filling it whose only child (index 0) is an
 * ImageView showing the bitmap with its top-left corner at the point. Animations move that child;
 * destroy() takes the layer out of the container again.
 */
package com.pelrano.Utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class OverTheTopLayer {

    private Activity activity;
    private ViewGroup container;
    private Bitmap bitmap;
    /**
     * Top-left corner of the picture in the container's coordinates, {x, y}.
     */
    private int[] location = {0, 0};
    /**
     * The factor the bitmap was scaled by. setBitmap receives the bitmap already scaled, so the
     * picture is shown at the bitmap's own size and the factor is not applied a second time.
     */
    private float scalingFactor = 1f;

    /**
     * The layer made by create(), null before it and after destroy().
     */
    private FrameLayout layer;

    public OverTheTopLayer with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OverTheTopLayer scale(float scalingFactor) {
        this.scalingFactor = scalingFactor;
        return this;
    }

    public OverTheTopLayer attachTo(ViewGroup container) {
        this.container = container;
        return this;
    }

    public OverTheTopLayer setBitmap(Bitmap bitmap, int[] location) {
        this.bitmap = bitmap;
        this.location = location;
        return this;
    }

    /**
     * Adds the layer to the container and returns it. Calling it again first removes the layer
     * made before, so one OverTheTopLayer never leaves two layers behind.
     */
    public FrameLayout create() {
        destroy();

        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(),
                Gravity.TOP | Gravity.START));
        imageView.setX(location[0]);
        imageView.setY(location[1]);

        FrameLayout newLayer = new FrameLayout(activity);
        // The layer must not cut the picture off while it starts at or crosses the edges.
        newLayer.setClipChildren(false);
        newLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        newLayer.addView(imageView);

        container.addView(newLayer);
        layer = newLayer;
        return layer;
    }

    /**
     * Removes the layer from the container; does nothing when there is none.
     */
    public void destroy() {
        if (layer == null) return;
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) {
            parent.removeView(layer);
        }
        layer = null;
    }
}
