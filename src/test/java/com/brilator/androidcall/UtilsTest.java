/*
 * Checks that Utils.convertStringToBitmap decodes a base64 PNG to a bitmap of the right size, and
 * that it returns null, rather than throwing, for null or malformed input.
 */
package com.brilator.androidcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    // A 3 x 2 PNG.
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";

    @Test
    public void decodesBase64Image() {
        Bitmap bitmap = Utils.convertStringToBitmap(PNG);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }

    @Test
    public void nullOrInvalidBase64GivesNull() {
        assertNull(Utils.convertStringToBitmap(null));
        // The '*' and '!' characters are not in the base64 alphabet, so decoding must fail and the
        // result must be null.
        assertNull(Utils.convertStringToBitmap("not*base64!"));
    }
}
