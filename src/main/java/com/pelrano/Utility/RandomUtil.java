/*
 * Returns a random int from start inclusive to end exclusive; end must exceed start, because
 * nextInt rejects a bound that is not positive.
 */
package com.pelrano.Utility;

import java.util.Random;

public class RandomUtil {
    public static int generateRandomBetween(int start, int end) {
        Random rand = new Random(); //instance of random class
        return rand.nextInt((end - start)) + start;
    }
}
