/*
 * Replacement for Mobile Vision's TextRecognizer (com.google.android.gms.vision.text), whose
 * recognizer needs Google Play services' OCR module on the device. This one hands the frame's
 * bitmap to Debian's tesseract (package tesseract-ocr) and returns its text blocks, each with its
 * lines and bounding box.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextRecognizer {

    /** Recognises the text of the frame's bitmap; an empty array when there is none. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "-", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // TSV columns: level page block paragraph line word left top width height conf text
            Map<Integer, StringBuilder> texts = new LinkedHashMap<>();
            Map<Integer, Rect> boxes = new LinkedHashMap<>();
            String lastLine = null;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(tesseract.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    String[] c = row.split("\t");
                    if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) {
                        continue;
                    }
                    int block = Integer.parseInt(c[2]);
                    int left = Integer.parseInt(c[6]);
                    int top = Integer.parseInt(c[7]);
                    Rect word = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
                    String line = c[2] + "." + c[3] + "." + c[4];
                    StringBuilder text = texts.get(block);
                    if (text == null) {
                        texts.put(block, new StringBuilder(c[11]));
                        boxes.put(block, word);
                    } else {
                        text.append(line.equals(lastLine) ? " " : "\n").append(c[11]);
                        boxes.get(block).union(word);
                    }
                    lastLine = line;
                }
            }
            tesseract.waitFor();
            for (Map.Entry<Integer, StringBuilder> entry : texts.entrySet()) {
                blocks.put(entry.getKey(), new TextBlock(entry.getValue().toString(), boxes.get(entry.getKey())));
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    /**
     * Does nothing here; Mobile Vision's release frees the recognizer's native resources.
     */
    public void release() {
    }

    public static class Builder {
        /**
         * The context is ignored here, unlike Mobile Vision, whose builder uses it.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
