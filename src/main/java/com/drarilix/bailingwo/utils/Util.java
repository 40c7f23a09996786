/*
 * Encodes a Bitmap as PNG bytes and can free the bitmap after encoding.
 */
package com.drarilix.bailingwo.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Util {

    private Util() {
    }

    /**
     * PNG bytes of bmp. With needRecycle the bitmap is recycled afterwards and must not be used
     * again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling only after compress, because compress still needs the pixels.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // above.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
