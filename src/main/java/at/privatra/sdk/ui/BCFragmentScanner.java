/*
 * Runs the camera barcode scanner and routes each decoded text to a host callback. newInstance, or
 * onCreate after a recreation, supplies the callback and the card. onViewCreated wires the flash
 * and manual buttons and, when the token handler reports unlocked, starts a single decode or first
 * asks for the camera permission. Texts containing "/connect?" lead to a vending machine search or
 * a refusal depending on the card; other texts are reported to the repository and passed on as a
 * scanned QR code. In STAGING, a hidden five-tap dialog feeds typed text into the same path.
 */
package at.privatra.sdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.ui.business.BCUIIRepository;
import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService;
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionResultHandler;
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__DecoratedBarcodeView;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

public class BCFragmentScanner extends BCPermissionFragment {

    public static final String BLUCODE_UI_SDK_FRAGMENT_SCANNER_TAG = "bcfragmentscannertag";

    private Lib__DecoratedBarcodeView barcodeView;
    private AppCompatImageButton manualButton;
    private AppCompatImageButton flashButton;
    private TextView cameraText;

    /**
     * Last text handled by the barcode callback; an identical text arriving again is ignored.
     */
    private String lastScannedText;
    /**
     * True when a card was given; false hides the manual button once the scanner is unlocked.
     */
    private boolean hasCard;

    BCCard card;
    BCFragmentScannerCallback callback;
    /**
     * Created in onViewCreated before decoding starts, so it exists by the time a refusal is
     * posted through it.
     */
    Handler handler;

    /**
     * Counts taps on the camera text in STAGING and is reset to 0 when the fifth tap opens the
     * debug dialog.
     */
    private int debugTapCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the scanner takes its callback and card again from the card
        // fragment that holds it, as newInstance got them.
        if (callback == null && getParentFragment() instanceof BCFragmentCard) {
            BCFragmentCard parent = (BCFragmentCard) getParentFragment();
            callback = parent;
            card = (parent.card != null) ? parent.card.getBCCard() : null;
            hasCard = (parent.card != null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_scanner, container, false);
    }

    /**
     * Only sets fields and attaches no arguments bundle; after a system recreation, onCreate
     * restores the callback and card instead.
     */
    public static BCFragmentScanner newInstance(BCFragmentScannerCallback callback, BCCardImpl card) {
        BCFragmentScanner scanner = new BCFragmentScanner();
        scanner.callback = callback;
        scanner.card = (card != null) ? card.getBCCard() : null;
        // hasCard depends on the wrapper being non-null, not on what getBCCard returns.
        scanner.hasCard = (card != null);
        return scanner;
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            // Drops results without text and repeats of the previous text, so holding the camera
            // on one code triggers it once.
            if(barcodeResult.getText() == null || barcodeResult.getText().equals(lastScannedText))
                return;

            lastScannedText = barcodeResult.getText();

            if(barcodeResult.getText().contains("/connect?")) {
                // A card that is not blue-buy gets a refusal posted through the handler. With no
                // card at all the search path is taken, unlike the manual button, which refuses
                // when there is no card.
                if(card != null && !card.isBlueBuy()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBluyBuyNotAllowed();
                        }
                    });
                } else {
                    // The ssid query parameter picks the search. For example,
                    // ".../connect?ssid=Manual" calls onSearchVendingMachines(null), "ssid=ABC"
                    // passes "ABC", and a missing ssid also passes null.
                    Uri uri = Uri.parse(barcodeResult.getText());
                    String ssid = uri.getQueryParameter("ssid");
                    if("manual".equalsIgnoreCase(ssid)) {
                        callback.onSearchVendingMachines(null);
                    } else {
                        callback.onSearchVendingMachines(ssid);
                    }
                }
            } else {
                // The repository is told about the scan even when no callback is set; only
                // forwarding the text depends on the callback.
                BCUIIRepository.Companion.getInstance().notifyQrCodeScanned(card);
                if(callback != null) {
                    callback.onQRCodeScanned(barcodeResult.getText());
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    };

    @Override
    public void onPause() {
        super.onPause();
        if(barcodeView != null) {
            // Tells the host the flash is off when the torch is lit at pause time, before the
            // camera is paused.
            if(callback != null && barcodeView.isTorchOn()) {
                callback.onCameraFlashStateChanged(false);
            }
            barcodeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(barcodeView != null) {
            // Restarts the camera preview that onPause paused.
            barcodeView.resume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        handler = new Handler();
        barcodeView = view.findViewById(R.id.fragment_scanner_camera_preview);
        // Empties the status text and hides the viewfinder, so only the preview shows.
        barcodeView.setStatusText("");
        barcodeView.getViewFinder().setVisibility(View.INVISIBLE);

        manualButton = view.findViewById(R.id.fragment_scanner_manual);
        manualButton.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_code_blue), PorterDuff.Mode.SRC_ATOP);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a manual search only for a blue-buy card. Without a card, or with a card
                // that is not blue-buy, the host gets a refusal.
                if(card != null && card.isBlueBuy()) {
                    cameraText.setVisibility(View.GONE);
                    callback.onSearchVendingMachines(null);
                } else {
                    callback.onBluyBuyNotAllowed();
                }
            }
        });

        flashButton = view.findViewById(R.id.fragment_scanner_flash);
        flashButton.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_code_blue), PorterDuff.Mode.SRC_ATOP);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(barcodeView != null) {
                    // Toggles the torch and swaps the icon to show the next action. The host then
                    // learns the new torch state, read back from the view.
                    if (!barcodeView.isTorchOn()) {
                        barcodeView.setTorchOn();
                        flashButton.setImageResource(R.drawable.privatra_sdk_ui_ic_flash_off);
                    } else {
                        barcodeView.setTorchOff();
                        flashButton.setImageResource(R.drawable.privatra_sdk_ui_ic_flash);
                    }

                    if (callback != null) {
                        callback.onCameraFlashStateChanged(barcodeView.isTorchOn());
                    }
                }
            }
        });

        cameraText = view.findViewById(R.id.fragment_scanner_camera_text);

        // An exception from getEnvironment ends this block, so the debug listener is only set when
        // the environment is known to be STAGING.
        try {
            // debug only
            if(BCTokenManager.Instance.get().getEnvironment() == BCTokenManager.Environment.STAGING) {
                cameraText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the fifth tap, resets the counter and opens a non-cancelable input
                        // dialog.
                        if(++debugTapCount >= 5) {
                            debugTapCount = 0;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            View debugView = getLayoutInflater().inflate(R.layout.privatra_sdk_ui_dialog_input, null);
                            EditText codeInput = debugView.findViewById(R.id.privatra_sdk_ui_dialog_input_text);

                            builder.setTitle("Debug QR-Code Scan:");
                            builder.setView(debugView).setPositiveButton(R.string.privatra_sdk_ui_button_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the typed text through the same callback as a camera
                                    // result, wrapped in a Result with no raw bytes, points or
                                    // format. The duplicate check applies to it as well.
                                    barcodeCallback.barcodeResult(new BarcodeResult(new Result(codeInput.getText().toString(), null, null, null), null));
                                }
                            }).setNegativeButton(R.string.privatra_sdk_ui_permission_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                });
            }
        } catch (Exception ignore) {}

        // Decoding only starts while the token handler reports unlocked; otherwise the preview
        // stays idle and the manual button stays visible.
        if(BCUtilTokenHandler.getInstance().isUnlocked()) {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                // Starts decoding a single result right away when the camera permission is already
                // held.
                barcodeView.decodeSingle(barcodeCallback);
                barcodeView.setStatusText("");
            }

            if(!hasCard) {
                manualButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the permission request with the application name in its title. If permission is
     * granted, decoding starts; notGranted and denied both hide the scanner through the callback.
     */
    protected void requestCameraPermission() {
        String applicationName = getApplicationName(getContext());
        String title = String.format(getString(R.string.privatra_sdk_ui_permission_request_camera_title), applicationName);

        BCUIPermissionService.Companion.getInstance().requestPermission(this, Manifest.permission.CAMERA, new BCUIPermissionResultHandler() {
            @Override
            public void granted() {
                barcodeView.decodeSingle(barcodeCallback);
                barcodeView.setStatusText("");
            }

            @Override
            public void notGranted() {
                callback.hideScannerFragment();
            }

            @Override
            public void denied() {
                notGranted();
            }
        }, title, getString(R.string.privatra_sdk_ui_permission_request_camera_message), title, String.format(getString(R.string.privatra_sdk_ui_permission_activate_camera_message), applicationName));
    }

    /**
     * Implemented by the host; onCreate takes a parent BCFragmentCard as this callback.
     */
    public interface BCFragmentScannerCallback {
        void onCameraFlashStateChanged(boolean enabled);
        void onUnknownBarcodeScanned(String text);
        void onQRCodeScanned(String text);
        void onSearchVendingMachines(String ssid);
        void hideScannerFragment();
        void onBluyBuyNotAllowed();
    }
}
