package at.privatra.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws barcodes into bitmaps.
 */
class BarcodeRenderer {

    /**
     * Height of a barcode bitmap in relation to its width.
     */
    static final float heightRatio = 0.3f;

    /**
     * @return a bitmap of the barcode: its bars in the given color on white
     */
    static Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height, int color) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);

        // ZXing may return a matrix larger than requested when the code does not fit, so the
        // bitmap takes the matrix's size, not the requested one.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Row-major order: pixel (x, y) sits at y * matrixWidth + x, which setPixels reads
                // with a stride of matrixWidth.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
