/*
 * The front camera, opened without anything shown on screen: the preview goes to an off-screen
 * SurfaceTexture and every preview frame (NV21) is handed to the callback together with its size
 * and the clockwise turn that makes it upright when the device is held upright. The camera follows
 * the lifecycle it is given: it opens on resume and is released on pause (which the callback is
 * told). A failure to open, or an error reported by the camera while open, releases it and is told
 * to the callback; openHiddenCamera() can then be called again.
 */
package com.pelrano.chat.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

@SuppressWarnings("deprecation")
public class HiddenCamera implements LifecycleObserver {

    public interface HiddenCameraCallback {
        /**
         * @param nv21     the frame as the camera delivered it (Y plane first)
         * @param width    frame width in pixels
         * @param height   frame height in pixels
         * @param rotation clockwise degrees (0, 90, 180 or 270) that turn the frame upright
         * @param front    whether the frame comes from a front-facing camera
         */
        void onFrame(byte[] nv21, int width, int height, int rotation, boolean front);

        void onCameraError(String message);

        /**
         * The owner paused and the camera was released; an earlier error no longer stands.
         */
        void onCameraReleased();
    }

    static final String PERMISSION_ERROR = "The camera permission is needed to detect your emotions.";
    static final String OPEN_ERROR = "The camera could not be opened.";

    private final Context context;
    private final HiddenCameraCallback callback;
    private Lifecycle lifecycle;
    private Camera camera;
    /**
     * Kept as a field: the camera only holds a weak link to it, and it must outlive the preview.
     */
    private SurfaceTexture surfaceTexture;
    private int previewWidth;
    private int previewHeight;
    private int sensorOrientation;
    private boolean frontFacing;

    public HiddenCamera(Context context, HiddenCameraCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Moves the camera to a new lifecycle. A lifecycle that is already resumed opens the camera at
     * once, since addObserver replays the events up to its current state.
     */
    public void setLifecycleOwner(Lifecycle lifecycle) {
        if (this.lifecycle == lifecycle) return;
        if (this.lifecycle != null) {
            this.lifecycle.removeObserver(this);
        }
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    /**
     * Opens the front camera (camera 0 when there is none) and starts its hidden preview; does
     * nothing when it is already open.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void openHiddenCamera() {
        if (camera != null) return;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            callback.onCameraError(PERMISSION_ERROR);
            return;
        }

        try {
            int cameraId = findCamera();
            camera = Camera.open(cameraId);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            Camera.Size previewSize = parameters.getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;

            surfaceTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(surfaceTexture);

            // The back camera's image turns the other way when the device turns, which the
            // receiver of the frames takes care of through the front flag.
            final int rotation = sensorOrientation;
            final boolean front = frontFacing;
            camera.setPreviewCallback((data, c) ->
                    callback.onFrame(data, previewWidth, previewHeight, rotation, front));
            camera.setErrorCallback((error, c) -> {
                releaseCamera();
                callback.onCameraError(OPEN_ERROR);
            });
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            callback.onCameraError(OPEN_ERROR);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onOwnerPaused() {
        releaseCamera();
        callback.onCameraReleased();
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onOwnerDestroyed() {
        releaseCamera();
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
    }

    /**
     * Returns the id of the first front-facing camera and records its facing and sensor
     * orientation; 0 when no camera faces the front.
     */
    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontFacing = true;
                sensorOrientation = info.orientation;
                return id;
            }
        }
        if (count > 0) {
            Camera.getCameraInfo(0, info);
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            sensorOrientation = info.orientation;
        } else {
            frontFacing = true;
            sensorOrientation = 0;
        }
        return 0;
    }
}
