package com.welvivel.fishfinder.tsbk.view.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Body of an HTTP multipart MJPEG stream (as a camera's ?action=stream serves it), read one JPEG
 * at a time: each frame runs from its start marker FF D8 to its end marker FF D9, and the part
 * headers between frames are skipped.
 */
public class MjpegInputStream extends BufferedInputStream {

    private MjpegInputStream(InputStream in) {
        super(in);
    }

    public static MjpegInputStream read(String url) {
        try {
            return new MjpegInputStream(new URL(url).openStream());
        } catch (IOException e) {
            // Null when the URL is malformed or cannot be opened.
            return null;
        }
    }

    /**
     * Throws EOFException when the stream ends, so the caller closes it and opens it again.
     */
    public Bitmap readMjpegFrame() throws IOException {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // 0 never equals 0xFF, so the first byte read cannot complete a marker.
        int prev = 0;
        for (int b; (b = read()) != -1; prev = b) {
            if (prev == 0xFF && b == 0xD8) {
                // A start marker inside a frame discards the partial frame. The FF, whether
                // skipped or already written, is put back first.
                jpg.reset();
                jpg.write(0xFF);
            } else if (jpg.size() == 0) {
                continue;
            }
            jpg.write(b);
            if (prev == 0xFF && b == 0xD9) {
                // decodeByteArray returns null for bytes it cannot decode.
                return BitmapFactory.decodeByteArray(jpg.toByteArray(), 0, jpg.size());
            }
        }
        throw new EOFException();
    }
}
