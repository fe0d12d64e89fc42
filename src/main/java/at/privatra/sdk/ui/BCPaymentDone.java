package at.privatra.sdk.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @exclude
 *
 * Objects of this class hold the state of payment operation.
 * In addition it holds a message, payment id and receipt.
 */
class BCPaymentDone implements Parcelable {

    /**
     * Flag if receipt should be displayed or not.
     */
    private boolean showReceipt;

    /**
     * Flag if activity should close after done.
     */
    private boolean closeOnDone;

    /**
     * UI state of final screen.
     */
    private BCUIState state;

    /**
     * Message to be displayed to the user.
     */
    private String message;

    /**
     * Payment Id.
     */
    private String paymentId;

    /**
     * HTML receipt to be displayed to the user.
     */
    private String receipt;

    // Constructor
    protected BCPaymentDone() {
    }

    // Helpers
    protected String getMessage() {
        return message;
    }

    protected BCPaymentDone.BCUIState getState() {
        return state;
    }

    protected String getReceipt() {
        return receipt;
    }

    protected String getPaymentId() {
        return paymentId;
    }

    protected boolean isShowReceipt() {
        return showReceipt;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; createFromParcel must read the same order: state, id,
     * message, two flags, receipt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // state must be non-null here, otherwise name() throws during parceling.
        dest.writeString(state.name());
        dest.writeString(paymentId);
        dest.writeString(message);
        dest.writeByte((byte) (showReceipt ? 1 : 0));
        dest.writeByte((byte) (closeOnDone ? 1 : 0));
        dest.writeString(receipt);
    }

    public static final Parcelable.Creator<BCPaymentDone> CREATOR = new Creator<BCPaymentDone>() {

        /**
         * Create a payment done object from Parcel.
         * @param source The Parcel to read the object's data from.
         * @return  A new instance of the Parcelable class, or null if it could not be created.
         */
        @Override
        public BCPaymentDone createFromParcel(Parcel source) {
            // read members from parcel in the exact same order they were written
            BCUIState state = BCUIState.valueOf(source.readString()); // enum
            String paymentId = source.readString(); // string
            String message = source.readString();
            // Booleans travel as one byte each, 1 for true and 0 for false.
            boolean showReceipt = source.readByte() != 0;
            boolean closeOnDone = source.readByte() != 0;
            String receipt = source.readString();
            return new BCPaymentDone(state, paymentId, message, receipt, showReceipt, closeOnDone);
        }

        @Override
        public BCPaymentDone[] newArray(int size) {
            return new BCPaymentDone[size];
        }
    };

    /**
     * leaveCheckoutMode is stored as closeOnDone; the argument order differs from the parcel
     * order, with receipt before the flags.
     */
    protected BCPaymentDone(BCUIState state, String paymentId, String message, String receipt,
                            boolean showReceipt, boolean leaveCheckoutMode) {
        this.state = state;
        this.paymentId = paymentId;
        this.message = message;
        this.receipt = receipt;
        this.showReceipt = showReceipt;
        this.closeOnDone = leaveCheckoutMode;
    }

    protected enum BCUIState {
        SUCCESS, ERROR, CANCELED
    }
}
