/*
 * Runs the emotion classifier on the device. The constructor loads the model from the app's assets
 * in a background AsyncTask, then tells the callback on the main thread that the interface is
 * ready. Each detectEmotion call starts a new task that feeds one face array plus two scalar
 * inputs, runs the graph and fetches the scores into a shared buffer. The task then records the
 * elapsed milliseconds in lastInferenceTime and hands an EmotionDetectionResult to the callback on
 * the main thread.
 */
package com.pelrano.EmotionDetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * EmotionDetectionTFMobile executes the classification and provides the results to the caller.
 *
 * Model details:
 * - input size: 64,64,1
 * - 8 classes: neutral,happiness,surprise,sadness,anger,disgust,fear,contempt
 */
public class EmotionDetectionTFMobile {
    private static final String tfModel = "opt_EmotionDetectionVGG_ferplus_8classes_100_CE5.pb";
    /**
     * Milliseconds taken by the latest detection, written on the main thread through
     * onProgressUpdate; it is 0 before any detection finishes.
     */
    public long lastInferenceTime;
    private TensorFlowInferenceInterface mInferenceInterface;
    private static final String INPUT_NAME_EMOTION = "input";
    private static final String[] OUTPUT = {"output"};
    private static final String drop1 = "keep_prob1";
    private static final String drop2 = "keep_prob2";
    /**
     * One buffer of 8 scores, one per class, reused by every run and passed directly into each
     * result.
     */
    private final float[] prediction = new float[8];
    private EmotionDetectionCallback callback;

    /**
     * EmotionDetectionTFMobile constructor.
     * The model file is read within an AsyncTask, off the UI thread.
     * The callback is notified when the interface is ready and every time a classification finishes.
     *
     * @param context (Context) The caller.
     * @param callback (EmotionDetectionCallback) The callback.
     */
    @SuppressLint("StaticFieldLeak")
    public EmotionDetectionTFMobile(Context context, EmotionDetectionCallback callback) {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> getDetectionInterface = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The callback is stored on the background thread when the load runs, so a
                // setCallback made before that point is replaced by the constructor's callback.
                EmotionDetectionTFMobile.this.callback = callback;
                mInferenceInterface = new TensorFlowInferenceInterface(context.getAssets(), tfModel);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onDetectionInterfaceReady();
            }
        };
        // execute starts the load immediately, and the constructor returns before the model is
        // available.
        getDetectionInterface.execute();
    }

    public void setCallback(EmotionDetectionCallback callback) {
        this.callback = callback;
    }

    /**
     * This function will start the emotion detection procedure.
     * Needs to be called after the onDetectionInterfaceReady() is called, otherwise it will crash.
     *
     * @param mFace (float[]) Input to the model.
     */
    public void detectEmotion(final float[] mFace) {
        new EmotionDetection().execute(mFace);
    }

    private void onDetectionInterfaceReady() {
        // Both notifications go to whichever callback is current when they fire, so setCallback
        // redirects later results.
        callback.onDetectionInterfaceReady();
    }

    private void didFinishEmotionDetection(EmotionDetectionResult mResult) {
        callback.didFindEmotion(mResult);
    }

    /**
     * This AsyncTask will execute the classification.
     */
    private class EmotionDetection extends AsyncTask<float[], Long, EmotionDetectionResult> {
        /**
         * Feeds face[0] with shape 1*64*64, which is 4096 values, then feeds 1.0 to each of the
         * scalar inputs named by drop1 and drop2, before running the graph and fetching the
         * output.
         */
        @Override
        protected EmotionDetectionResult doInBackground(float[]... face) {
            // For debugging purposes we also extract the times until we finish the emotion detection.
            long startTime = System.currentTimeMillis();

            // We feed the mFace to the model.
            mInferenceInterface.feed(INPUT_NAME_EMOTION, face[0], 1L * 64 * 64);
            mInferenceInterface.feed(drop1, new float[]{1.0f}, 1L);
            mInferenceInterface.feed(drop2, new float[]{1.0f}, 1L);

            // Run the model.
            mInferenceInterface.run(OUTPUT);

            // Fetch the model results.
            mInferenceInterface.fetch(OUTPUT[0], prediction);

            // The elapsed time covers feeding, running and fetching, not the time the task spent
            // queued.
            long runTime = System.currentTimeMillis() - startTime;

            // publishProgress moves the time to the main thread, where onProgressUpdate stores it.
            publishProgress(runTime);

            return new EmotionDetectionResult(prediction);
        }

        @Override
        protected void onPostExecute(EmotionDetectionResult detectionResult) {
            didFinishEmotionDetection(detectionResult);
        }

        @Override
        protected void onProgressUpdate(Long... runTime) {
            lastInferenceTime = runTime[0];
        }
    }


}
