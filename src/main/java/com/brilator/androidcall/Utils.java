/*
 * Decodes a Base64 string into a Bitmap, returning null when decoding throws or the bytes are not
 * a readable image.
 */
package com.brilator.androidcall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Utils {
    public static Bitmap convertStringToBitmap(String base64Str) {
        try {
            byte[] imgByte = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        } catch (Exception e) {
            return null;
        }
    }
}
