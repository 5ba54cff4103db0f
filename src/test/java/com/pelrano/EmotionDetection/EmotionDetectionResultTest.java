/*
 * Tests EmotionDetectionResult using only score arrays. It checks which class index wins, the name
 * and probability that are reported, whether the result is unknown, and which list of mipmap emoji
 * images is built for each class and probability. Most cases use a helper that sets one score in a
 * nine-entry array and leaves the rest at zero.
 */
package com.pelrano.EmotionDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrano.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The class picked from the scores and the emoji each class and probability band gives. */
public class EmotionDetectionResultTest {

    /**
     * Every other score stays 0, so index number wins as long as probability is above 0.
     */
    private static EmotionDetectionResult result(int number, float probability) {
        float[] scores = new float[9];
        scores[number] = probability;
        return new EmotionDetectionResult(scores);
    }

    @Test
    public void highestScoreWinsAndFirstOnTies() {
        // Indexes 1 and 2 tie at 0.4. Expecting index 1 shows that the first maximum is kept.
        EmotionDetectionResult tie = new EmotionDetectionResult(new float[]{0.2f, 0.4f, 0.4f, 0, 0, 0, 0, 0});
        assertEquals(1, tie.getNumber());
        assertEquals("happiness", tie.getEmotion());
        assertEquals(0.4f, tie.getProbability(), 0f);
        assertTrue(tie.isNotUnknown());

        // An all-zero array gives number -1 and null resources instead of an empty list.
        EmotionDetectionResult none = new EmotionDetectionResult(new float[8]);
        assertEquals(-1, none.getNumber());
        assertNull(none.getResources());
    }

    @Test
    public void resourcesFollowClassAndProbabilityBands() {
        int h = R.mipmap.happiness, h2 = R.mipmap.happiness_2, h3 = R.mipmap.happiness_3;
        // For class 1, the scores 0.95, 0.75 and 0.5 each give a different four-image mix of the
        // plain, _2 and _3 images.
        assertEquals(Arrays.asList(h, h2, h2, h2), result(1, 0.95f).getResources());
        assertEquals(Arrays.asList(h2, h2, h2, h3), result(1, 0.75f).getResources());
        assertEquals(Arrays.asList(h3, h3, h3, h3), result(1, 0.5f).getResources());

        int s = R.mipmap.sad, s2 = R.mipmap.sad_2, s3 = R.mipmap.sad_3;
        // Class 3 is checked at 0.7, 0.58 and 0.5, and class 4 has only two images, so class 4
        // yields only two distinct lists.
        assertEquals(Arrays.asList(s, s, s, s2), result(3, 0.7f).getResources());
        assertEquals(Arrays.asList(s2, s2, s2, s3), result(3, 0.58f).getResources());
        assertEquals(Arrays.asList(s3, s3, s3, s3), result(3, 0.5f).getResources());

        int a = R.mipmap.anger, a2 = R.mipmap.anger_2;
        assertEquals(Arrays.asList(a, a, a, a2), result(4, 0.8f).getResources());
        assertEquals(Arrays.asList(a2, a2, a2, a2), result(4, 0.5f).getResources());

        // Class 0 gives three images instead of four. Class 7 gives four copies of the same image
        // at 0.9.
        assertEquals(Arrays.asList(R.mipmap.neutral, R.mipmap.neutral, R.mipmap.neutral), result(0, 0.9f).getResources());
        assertEquals(Collections.nCopies(4, R.mipmap.contempt), result(7, 0.9f).getResources());

        // Index 8 is treated as unknown and yields a list with a single image.
        EmotionDetectionResult unknown = result(8, 0.9f);
        assertFalse(unknown.isNotUnknown());
        assertEquals(Collections.singletonList(R.mipmap.unknown_emoji), unknown.getResources());
    }
}
