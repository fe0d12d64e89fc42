/*
 * Wraps one card together with its barcode state. requestBarcode asks the token handler for an
 * offline code and renders it as a CODE_128 bitmap. It also waits for the online barcode through a
 * callback and, on a connected network, through a timer that marks the barcode received after
 * BARCODE_LOADING_TIMEOUT ms. The synchronous path, the callback and the timer share
 * barcodeReceived and offlineBarcode, and the listener is told when the barcode state changes.
 * updateCard swaps the card but keeps the barcode state.
 */
package at.privatra.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import at.privatra.sdk.core.network.BCNetworkUtil;
import at.privatra.sdk.token.BCBarcode;
import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCCardState;
import at.privatra.sdk.token.BCLog;
import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.TimerTask;

public class BCCardImpl {

    /**
     * Delay in milliseconds passed to the timer in requestBarcode.
     */
    protected static final int BARCODE_LOADING_TIMEOUT = 2000;
    private BCCard bcCard;
    private Context context;
    private BCBarcode barcode;
    private String offlineBarcode;
    private Bitmap barCodeBitmap;
    private boolean barcodeExpirationShown;
    private BarcodeLoader barcodeLoader;
    /**
     * Set to true by an error, by a handled online result or by the timeout. Nothing in the shown
     * code sets it back to false.
     */
    private boolean barcodeReceived = false;

    public BCCardImpl(Context context, BCCard card, BarcodeLoader.BarcodeLoadListener barcodeLoadListener) {
        this.bcCard = card;
        this.context = context;
        // One loader per card id; each barcode path ends by calling finishLoading on it.
        this.barcodeLoader = new BarcodeLoader(card.getId(), barcodeLoadListener);
    }

    public BCBarcode getBCBarcode() {
        return barcode;
    }

    public BCCard getBCCard() {
        return bcCard;
    }

    public Bitmap getBarCodeBitmap() {
        return barCodeBitmap;
    }

    public String getDisplayName() {
        return this.bcCard.getDisplayName();
    }

    public String getId() {
        return this.bcCard.getId();
    }

    public String getLogoHeaderUrl() {
        return bcCard.getLogoHeaderUrl();
    }

    public String getOfflineBCBarcode() {
        return offlineBarcode;
    }

    public BCCardState getState() {
        return bcCard.getState();
    }

    public Long getTimeStamp() {
        return bcCard.getTimeStamp();
    }

    /**
     * Only ACTIVE or PREVIEW cards wait for a barcode. Other states report true, so they do not
     * hold back the pager refresh.
     */
    public boolean hasReceivedBarcode() {
        if (bcCard != null && (bcCard.getState() == BCCardState.ACTIVE || bcCard.getState() == BCCardState.PREVIEW)) {
            return this.barcodeReceived;
        }
        return true;
    }

    protected boolean isBarcodeExpirationAlreadyShown() {
        return this.barcodeExpirationShown;
    }

    public void requestBarcode(final BarcodeChangeListener listener) {

        // The return value is the offline code, which may be null; the callback below supplies the
        // online barcode.
        offlineBarcode = BCUtilTokenHandler.getInstance().requestBarcodeForCard(bcCard.getReference(), new BCTokenManager.BCTokenResultCallback() {
            @Override
            public void onError(BCTokenException exception) {
                // An error counts as received, so the pager is not held back, but the listener is
                // not called.
                barcodeReceived = true;
                barcodeLoader.finishLoading();
            }

            @Override
            public void onResult(Object object) {
                BCBarcode barcode = (BCBarcode) object;
                if (barcode != null) {
                    bcCard.setMenuPortalUrl(barcode.getPortalUrl());
                    // A result is handled when it is the first one, or when there is still no
                    // offline code, even after the timeout.
                    if (!barcodeReceived || offlineBarcode == null) {
                        // The online long code is used only when there is no offline code and no
                        // bitmap yet.
                        if (TextUtils.isEmpty(offlineBarcode) && barCodeBitmap == null) {
                            offlineBarcode = barcode.getOnlineLongCode();
                            createBarcodeBitmap(offlineBarcode);
                        }
                        barcodeReceived = true;
                        BCCardImpl.this.barcode = barcode;
                        if (listener != null) {
                            listener.onBarcodeChanged();
                        }
                        barcodeLoader.finishLoading();
                    }
                }
            }
        });

        if (offlineBarcode != null) {
            createBarcodeBitmap(offlineBarcode);
            this.barcodeLoader.finishLoading();
        }

        // Stop waiting for the online barcode after the loading timeout
        if (BCNetworkUtil.isNetworkConnected(this.context)) {
            new BCUtilAdvancedTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Informs the listener only if neither a result nor an error has arrived
                    // before the timeout.
                    if (!barcodeReceived) {
                        barcodeReceived = true;
                        if (listener != null) {
                            listener.onBarcodeChanged();
                        }
                    }
                }
            }, BARCODE_LOADING_TIMEOUT);
        }
    }

    protected void setBarcodeExpirationAlreadyShown() {
        this.barcodeExpirationShown = true;
    }

    /**
     * Keeps the barcode, the bitmap and the expiration flag; only the card data is replaced.
     */
    public void updateCard(BCCardImpl bcCardImpl) {
        bcCard = bcCardImpl.getBCCard();
    }

    /**
     * The bitmap is as wide as the screen in pixels, and its height is width times heightRatio,
     * truncated. If heightRatio were 0.25, a 1080-px screen would give 270 px.
     */
    private void createBarcodeBitmap(String barcode) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * BarcodeRenderer.heightRatio);
        try {
            this.barCodeBitmap = BarcodeRenderer.encodeBitmap(barcode, BarcodeFormat.CODE_128, width, height, context.getResources().getColor(R.color.blue_code_blue));
        } catch (WriterException e) {
            BCLog.e("BCCardImpl", "Bitmap error ", e);
            this.barCodeBitmap = null;
        }
    }


    /**
     * Implemented by the pager adapter to learn when a card's barcode state changes.
     */
    interface BarcodeChangeListener {

        void onBarcodeChanged();
    }
}
