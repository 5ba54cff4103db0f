/*
 * Activity-scoped owner of the hidden front camera and the emotion classifier. Fragments hand the
 * camera their lifecycle and set orientationHandler. While detection is started (a chat is
 * resumed) each preview frame that arrives when the classifier is ready and idle is turned into a
 * 64x64 grey face (the centre square of the frame's luminance, scaled down and turned upright from
 * the camera's orientation and the device's pitch and roll) and classified; every result is
 * published through getEmotionDetectionResult(). takePicture makes the next frame's face the
 * bitmap in previewImage for the debug screen. Camera failures are published as text through
 * getCameraError() and cleared when the owner pauses or the camera is set up again.
 */
package com.pelrano.chat;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelrano.DeviceOrientation.OrientationHandler;
import com.pelrano.EmotionDetection.EmotionDetectionCallback;
import com.pelrano.EmotionDetection.EmotionDetectionResult;
import com.pelrano.EmotionDetection.EmotionDetectionTFMobile;
import com.pelrano.chat.camera.HiddenCamera;

public class EmotionDetectionViewModel extends AndroidViewModel implements EmotionDetectionCallback, HiddenCamera.HiddenCameraCallback {

    /**
     * Side of the square face the classifier takes.
     */
    static final int FACE_SIZE = 64;

    /**
     * Set by the fragments; its pitch and roll tell how the device is held. Null means upright.
     */
    public OrientationHandler orientationHandler;

    /**
     * The face captured by the latest takePicture, shown by the debug screen.
     */
    public MutableLiveData<Bitmap> previewImage = new MutableLiveData<>();

    private MutableLiveData<EmotionDetectionResult> emotionDetectionResult = new MutableLiveData<>();
    private MutableLiveData<String> cameraError = new MutableLiveData<>();
    private HiddenCamera hiddenCamera;
    private EmotionDetectionTFMobile emotionDetection;

    private boolean detecting = false;
    private boolean detectionInterfaceReady = false;
    /**
     * True while a frame is being classified; frames arriving meanwhile are skipped.
     */
    private boolean classifying = false;
    private boolean pictureRequested = false;

    public EmotionDetectionViewModel(@NonNull Application application) {
        super(application);
        setCamera(application);
        emotionDetection = new EmotionDetectionTFMobile(application, this);
    }

    public HiddenCamera getHiddenCamera() {
        return hiddenCamera;
    }

    /**
     * Makes the camera on first use; later calls release the open camera so that the next
     * openHiddenCamera starts afresh, keeping the lifecycle it follows. Clears the error text.
     */
    public void setCamera(Application application) {
        if (hiddenCamera == null) {
            hiddenCamera = new HiddenCamera(application, this);
        } else {
            hiddenCamera.releaseCamera();
        }
        cameraError.setValue(null);
    }

    /**
     * The activity is not needed: frames come from the camera opened for the lifecycle given to
     * getHiddenCamera().setLifecycleOwner.
     */
    public void startDetect(Activity activity) {
        detecting = true;
    }

    public void stopDetect() {
        detecting = false;
    }

    public LiveData<EmotionDetectionResult> getEmotionDetectionResult() {
        return emotionDetectionResult;
    }

    /**
     * Replaces the result LiveData with an empty one, so an observer added afterwards does not get
     * the result of an earlier chat.
     */
    public void invalidateDetectionResult() {
        emotionDetectionResult = new MutableLiveData<>();
    }

    public LiveData<String> getCameraError() {
        return cameraError;
    }

    /**
     * The face of the next preview frame becomes previewImage; the camera opens for the caller's
     * lifecycle, so a frame arrives once it is resumed.
     */
    public void takePicture(Activity activity) {
        pictureRequested = true;
        hiddenCamera.openHiddenCamera();
    }

    @Override
    public void onFrame(byte[] nv21, int width, int height, int rotation, boolean front) {
        boolean classify = detecting && detectionInterfaceReady && !classifying;
        if (!classify && !pictureRequested) return;

        float[] face = faceFromFrame(nv21, width, height, uprightRotation(rotation, front));
        if (face == null) return;

        if (pictureRequested) {
            pictureRequested = false;
            previewImage.setValue(faceToBitmap(face));
        }
        if (classify) {
            classifying = true;
            emotionDetection.detectEmotion(face);
        }
    }

    @Override
    public void onCameraError(String message) {
        cameraError.setValue(message);
    }

    @Override
    public void onCameraReleased() {
        // The next resume opens the camera again and reports afresh, so a new screen is not shown
        // the error of an earlier one.
        cameraError.setValue(null);
    }

    @Override
    public void didFindEmotion(EmotionDetectionResult result) {
        classifying = false;
        // A result that arrives after the chat paused is dropped.
        if (!detecting) return;
        emotionDetectionResult.setValue(result);
    }

    @Override
    public void onDetectionInterfaceReady() {
        detectionInterfaceReady = true;
    }

    @Override
    protected void onCleared() {
        hiddenCamera.releaseCamera();
    }

    /**
     * Adds the device's turn, read from the orientation handler, to the camera's own: upright
     * (the default) adds nothing, a roll past 45 degrees either way is landscape, and a pitch past
     * 45 degrees forward is upside down. The front camera's image turns with the device, the back
     * camera's against it.
     */
    private int uprightRotation(int cameraRotation, boolean front) {
        int deviceRotation = 0;
        if (orientationHandler != null) {
            Float pitchValue = orientationHandler.getPitch().getValue();
            Float rollValue = orientationHandler.getRoll().getValue();
            float pitch = pitchValue == null ? 0 : pitchValue;
            float roll = rollValue == null ? 0 : rollValue;
            double limit = Math.PI / 4;
            if (Math.abs(roll) > limit && Math.abs(roll) > Math.abs(pitch)) {
                deviceRotation = roll > 0 ? 90 : 270;
            } else if (pitch > limit) {
                deviceRotation = 180;
            }
        }
        if (front) {
            return (cameraRotation + deviceRotation) % 360;
        }
        return (cameraRotation - deviceRotation + 360) % 360;
    }

    /**
     * Turns an NV21 frame into the classifier's input: the luminance (Y plane, the first
     * width*height bytes) of the centred square, averaged down to 64x64, turned clockwise by
     * rotation degrees, as 4096 floats from 0 (black) to 1 (white) in rows from the top. Returns
     * null when the frame is shorter than its size says.
     */
    static float[] faceFromFrame(byte[] nv21, int width, int height, int rotation) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) return null;

        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;

        float[] scaled = new float[FACE_SIZE * FACE_SIZE];
        for (int row = 0; row < FACE_SIZE; row++) {
            int y0 = top + row * side / FACE_SIZE;
            int y1 = Math.max(y0 + 1, top + (row + 1) * side / FACE_SIZE);
            for (int column = 0; column < FACE_SIZE; column++) {
                int x0 = left + column * side / FACE_SIZE;
                int x1 = Math.max(x0 + 1, left + (column + 1) * side / FACE_SIZE);
                // Each output pixel is the mean of the frame pixels it covers.
                int sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += nv21[y * width + x] & 0xFF;
                    }
                }
                scaled[row * FACE_SIZE + column] = sum / (255f * (y1 - y0) * (x1 - x0));
            }
        }

        int last = FACE_SIZE - 1;
        float[] face = new float[FACE_SIZE * FACE_SIZE];
        for (int row = 0; row < FACE_SIZE; row++) {
            for (int column = 0; column < FACE_SIZE; column++) {
                // The source pixel that lands on (column, row) after a clockwise turn.
                int sourceColumn;
                int sourceRow;
                switch (rotation) {
                    case 90:
                        sourceColumn = row;
                        sourceRow = last - column;
                        break;
                    case 180:
                        sourceColumn = last - column;
                        sourceRow = last - row;
                        break;
                    case 270:
                        sourceColumn = last - row;
                        sourceRow = column;
                        break;
                    default:
                        sourceColumn = column;
                        sourceRow = row;
                        break;
                }
                face[row * FACE_SIZE + column] = scaled[sourceRow * FACE_SIZE + sourceColumn];
            }
        }
        return face;
    }

    /**
     * A grey 64x64 bitmap of the classifier's input.
     */
    static Bitmap faceToBitmap(float[] face) {
        int[] pixels = new int[face.length];
        for (int i = 0; i < face.length; i++) {
            int grey = Math.round(face[i] * 255);
            pixels[i] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
        }
        return Bitmap.createBitmap(pixels, FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
    }
}
