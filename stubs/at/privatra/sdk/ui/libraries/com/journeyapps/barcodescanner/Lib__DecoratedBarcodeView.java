/*
 * Stand-in, not the repackaged library itself: the camera barcode view of the served open-source
 * zxing-android-embedded 4.3.0, a subclass of its DecoratedBarcodeView under the name and package
 * the project code imports. It adds what the project calls and the library lacks: isTorchOn.
 */
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Camera preview with viewfinder and status text that decodes barcodes. The camera runs between
 * resume() and pause().
 */
public class Lib__DecoratedBarcodeView extends DecoratedBarcodeView {

    private boolean torchOn;

    public Lib__DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
