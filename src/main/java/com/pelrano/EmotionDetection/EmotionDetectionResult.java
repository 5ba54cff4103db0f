/*
 * Wraps one classifier output of per-class probabilities. The constructor picks the highest entry
 * as the class number, and the getters read that number's name, its probability and whether it is
 * the unknown class. getResources maps the class, and for some classes its probability band, to a
 * list of mipmap resource ids. The probability array is kept by reference, not copied.
 */
package com.pelrano.EmotionDetection;

import com.pelrano.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * EmotionDetectionResult holds the results from the classification.
 *
 * .getNumber()             Returns the detected class.
 * .getEmotion()            Returns the name of the detected class/emotion.
 * .getProbability()        Returns the probability of the most probable class.
 * .isNotUnknown()          Checks if the detected class is not "unknown".
 */

public class EmotionDetectionResult {
    private float[] mProbability;
    private int mNumber;
    /**
     * Maps class numbers 0 to 8 to names; 8 is the unknown class that isNotUnknown tests for.
     */
    private HashMap<Integer,String> emotions  = new HashMap<Integer, String>() {{
        put(0,"neutral");
        put(1,"happiness");
        put(2,"surprise");
        put(3,"sadness");
        put(4,"anger");
        put(5,"disgust");
        put(6,"fear");
        put(7,"contempt");
        put(8,"unknown");
    }};

    /**
     * EmotionDetectionResult constructor.
     * Finds the most probable class from the softmax layer.
     *
     * @param probability (float[]) The softmax layer.
     */
    public EmotionDetectionResult(float[] probability) {
        mNumber = argmax(probability);
        mProbability = probability;
    }

    public int getNumber() {
        return mNumber;
    }

    public boolean isNotUnknown() {
        return mNumber != 8;
    }

    public float getProbability() {
        // Reads the stored array at the chosen class, so the result reflects that array's current
        // contents.
        return mProbability[mNumber];
    }

    public String getEmotion() {
        return emotions.get(mNumber);
    }

    /**
     * Find the class with highest probability.
     *
     * @param array (float[]) The softmax layer.
     */
    private static int argmax(float[] array) {
        // Starts at -1 with max 0, so only strictly positive entries can win. If every entry is 0
        // or below, the result stays -1.
        int argmax = -1;
        float max = 0;
        for (int i = 0; i < array.length; i++) {
            // The strict comparison keeps the first index on ties; for example, {0.2, 0.5, 0.5}
            // gives 1.
            if (array[i] > max) {
                max = array[i];
                argmax = i;
            }
        }
        return argmax;
    }

    public ArrayList<Integer> getResources(){
        ArrayList<Integer> result = null;
        switch (mNumber){
            case 1:
                // Happiness bands: for example, a probability of 0.75 fails > 0.9 but passes >
                // 0.6, which gives three happiness_2 and one happiness_3.
                if (this.getProbability() > 0.9){
                    result = new ArrayList<>(Arrays.asList(R.mipmap.happiness, R.mipmap.happiness_2, R.mipmap.happiness_2, R.mipmap.happiness_2));
                } else if (this.getProbability() > 0.6){
                    result = new ArrayList<>(Arrays.asList(R.mipmap.happiness_2, R.mipmap.happiness_2, R.mipmap.happiness_2, R.mipmap.happiness_3));
                } else {
                    result = new ArrayList<>(Arrays.asList(R.mipmap.happiness_3, R.mipmap.happiness_3, R.mipmap.happiness_3, R.mipmap.happiness_3));
                }
                break;
            case 2:
                result = new ArrayList<>(Arrays.asList(R.mipmap.surprise, R.mipmap.surprise, R.mipmap.surprise, R.mipmap.surprise));
                break;
            case 3:
                // Sadness bands are above 0.6, above 0.55, and everything else, which gets the
                // sad_3 list. For example, 0.58 gives three sad_2 and one sad_3.
                if (this.getProbability() > 0.6){
                    result = new ArrayList<>(Arrays.asList(R.mipmap.sad, R.mipmap.sad, R.mipmap.sad, R.mipmap.sad_2));
                } else if (this.getProbability() > 0.55){
                    result = new ArrayList<>(Arrays.asList(R.mipmap.sad_2, R.mipmap.sad_2, R.mipmap.sad_2, R.mipmap.sad_3));
                } else {
                    result = new ArrayList<>(Arrays.asList(R.mipmap.sad_3, R.mipmap.sad_3, R.mipmap.sad_3, R.mipmap.sad_3));
                }
                break;
            case 4:
                // Anger has one threshold. A probability of exactly 0.5 is not above it, so it
                // gives four anger_2.
                if (this.getProbability() > 0.5){
                    result = new ArrayList<>(Arrays.asList(R.mipmap.anger, R.mipmap.anger, R.mipmap.anger, R.mipmap.anger_2));
                } else {
                    result = new ArrayList<>(Arrays.asList(R.mipmap.anger_2, R.mipmap.anger_2, R.mipmap.anger_2, R.mipmap.anger_2));
                }
                break;
            case 5:
                result = new ArrayList<>(Arrays.asList(R.mipmap.disgust, R.mipmap.disgust, R.mipmap.disgust, R.mipmap.disgust));
                break;
            case 6:
                result = new ArrayList<>(Arrays.asList(R.mipmap.fear, R.mipmap.fear, R.mipmap.fear, R.mipmap.fear));
                break;
            case 7:
                result = new ArrayList<>(Arrays.asList(R.mipmap.contempt, R.mipmap.contempt, R.mipmap.contempt, R.mipmap.contempt));
                break;
            case 8:
                // Unknown gives a single id and neutral gives three, while every other class gives
                // four ids.
                result = new ArrayList<>(Collections.singletonList(R.mipmap.unknown_emoji));
                break;
            case 0:
                result = new ArrayList<>(Arrays.asList(R.mipmap.neutral, R.mipmap.neutral, R.mipmap.neutral));
                break;
            // Any number outside 0 to 8, such as -1 from argmax, leaves result null.
            default:
                break;
        }
        return result;
    }
}
