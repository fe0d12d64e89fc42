/*
 * Stand-in, not the repackaged library itself: the camera barcode view of the served open-source
 * zxing-android-embedded 4.3.0, a subclass of its DecoratedBarcodeView under the name and package
 * the project code imports. It adds what the project calls and the library lacks: decodeSingle with
 * the Lib__ callback and result types, and isTorchOn.
 */
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__BarcodeFormat;
import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__Result;
import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__ResultPoint;

/**
 * Camera preview with viewfinder and status text that decodes barcodes. The camera runs between
 * resume() and pause().
 */
public class Lib__DecoratedBarcodeView extends DecoratedBarcodeView {

    private boolean torchOn;

    public Lib__DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes one barcode, then stops decoding; the callback hears it on the main thread. */
    public void decodeSingle(final Lib__BarcodeCallback callback) {
        if (callback == null) {
            super.decodeSingle(null);
            return;
        }
        super.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                callback.barcodeResult(new Lib__BarcodeResult(toLib(result.getResult()), null));
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                List<Lib__ResultPoint> points = new ArrayList<>();
                if (resultPoints != null) {
                    for (ResultPoint point : resultPoints) {
                        if (point != null) {
                            points.add(new Lib__ResultPoint(point.getX(), point.getY()));
                        }
                    }
                }
                callback.possibleResultPoints(points);
            }
        });
    }

    /** Whether the torch was switched on with setTorchOn and has not been switched off or paused since. */
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public void setTorchOn() {
        super.setTorchOn();
        torchOn = true;
    }

    @Override
    public void setTorchOff() {
        super.setTorchOff();
        torchOn = false;
    }

    /** Stops the camera, which also puts the torch out. */
    @Override
    public void pause() {
        super.pause();
        torchOn = false;
    }

    private static Lib__Result toLib(Result result) {
        if (result == null) {
            return new Lib__Result(null, null, null, null);
        }
        Lib__ResultPoint[] points = null;
        ResultPoint[] resultPoints = result.getResultPoints();
        if (resultPoints != null) {
            points = new Lib__ResultPoint[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                ResultPoint point = resultPoints[i];
                points[i] = point == null ? null : new Lib__ResultPoint(point.getX(), point.getY());
            }
        }
        Lib__BarcodeFormat format = result.getBarcodeFormat() == null ? null : Lib__BarcodeFormat.valueOf(result.getBarcodeFormat().name());
        return new Lib__Result(result.getText(), result.getRawBytes(), points, format);
    }
}
