/*
 * Receives each classification result and a notice when detection is ready.
 */
package com.pelrano.EmotionDetection;

public interface EmotionDetectionCallback {

    void didFindEmotion(EmotionDetectionResult emotionDetectionResult);
    void onDetectionInterfaceReady();

}
