/*
 * Stand-in for TensorFlow Mobile's org.tensorflow.contrib.android.TensorFlowInferenceInterface,
 * whose native library runs only on Android devices. It reads the model asset named by the caller
 * as a small plain-text weights file (see src/main/assets/opt_EmotionDetectionVGG_ferplus_8classes_100_CE5.pb):
 *   input <name> <height> <width>   the fed image, row by row
 *   grid <rows> <columns>           cells the image is averaged over
 *   output <name> <count>           then <count> rows: bias and one weight per cell
 * run computes, for every output row, bias + sum(weight * cell mean) and the softmax of those.
 * '#' starts a comment. A missing asset fails as the real class does, with a RuntimeException.
 * Only the members the app calls are here: the constructor, feed, run and fetch.
 */
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class TensorFlowInferenceInterface {
    private String inputName;
    private int height;
    private int width;
    private int gridRows;
    private int gridColumns;
    private String outputName;
    private final ArrayList<float[]> rows = new ArrayList<>();

    private final HashMap<String, float[]> fed = new HashMap<>();
    private final HashMap<String, float[]> fetched = new HashMap<>();

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        int outputCount = 0;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(assetManager.open(model), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                String[] parts = line.trim().split("\\s+");
                if (parts[0].isEmpty()) {
                    continue;
                }
                switch (parts[0]) {
                    case "input":
                        inputName = parts[1];
                        height = Integer.parseInt(parts[2]);
                        width = Integer.parseInt(parts[3]);
                        break;
                    case "grid":
                        gridRows = Integer.parseInt(parts[1]);
                        gridColumns = Integer.parseInt(parts[2]);
                        break;
                    case "output":
                        outputName = parts[1];
                        outputCount = Integer.parseInt(parts[2]);
                        break;
                    default:
                        float[] row = new float[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            row[i] = Float.parseFloat(parts[i]);
                        }
                        if (row.length != 1 + gridRows * gridColumns) {
                            throw new IOException("Row of " + row.length + " numbers, expected " + (1 + gridRows * gridColumns));
                        }
                        rows.add(row);
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
        if (inputName == null || outputName == null || rows.size() != outputCount) {
            throw new RuntimeException("Failed to load model from '" + model + "'");
        }
    }

    /**
     * The dims argument is ignored here, so the fed array is kept flat and run reads it as height
     * by width; the real class uses dims as the shape of the tensor it feeds.
     */
    public void feed(String inputName, float[] src, long... dims) {
        fed.put(inputName, src.clone());
    }

    public void run(String[] outputNames) {
        float[] image = fed.get(inputName);
        if (image == null || image.length < height * width) {
            throw new IllegalArgumentException("No " + height + "x" + width + " value fed for '" + inputName + "'");
        }
        for (String name : outputNames) {
            if (!outputName.equals(name)) {
                throw new IllegalArgumentException("No output named '" + name + "'");
            }
        }

        float[] cells = new float[gridRows * gridColumns];
        int[] counts = new int[cells.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = (y * gridRows / height) * gridColumns + (x * gridColumns / width);
                cells[cell] += image[y * width + x];
                counts[cell]++;
            }
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] /= counts[i];
        }

        float[] scores = new float[rows.size()];
        float max = Float.NEGATIVE_INFINITY;
        for (int c = 0; c < scores.length; c++) {
            float[] row = rows.get(c);
            float logit = row[0];
            for (int i = 0; i < cells.length; i++) {
                logit += row[i + 1] * cells[i];
            }
            scores[c] = logit;
            max = Math.max(max, logit);
        }
        float sum = 0;
        for (int c = 0; c < scores.length; c++) {
            scores[c] = (float) Math.exp(scores[c] - max);
            sum += scores[c];
        }
        for (int c = 0; c < scores.length; c++) {
            scores[c] /= sum;
        }
        fetched.put(outputName, scores);
        fed.clear();
    }

    public void fetch(String outputName, float[] dst) {
        float[] scores = fetched.get(outputName);
        if (scores == null) {
            throw new IllegalArgumentException("No output named '" + outputName + "' was run");
        }
        System.arraycopy(scores, 0, dst, 0, Math.min(scores.length, dst.length));
    }
}
