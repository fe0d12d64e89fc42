package at.privatra.sdk.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @exclude
 *
 * Representation of paymentValue object displayed within numberpad.
 */
class BCPaymentValue implements Parcelable {

    /**
     * The payment value.
     */
    private int value;

    /**
     * Array of digit values.
     */
    private int digits[];

    /**
     * Title.
     */
    private String title;

    /**
     * Subtitle
     */
    private String subtitle;

    /**
     * Footer
     */
    private String footer;

    // Constructor

    /**
     * Constructor
     */
    protected BCPaymentValue() {
    }

    // Helpers

    protected int getValue() {
        return value;
    }

    protected String getSubtitle() {
        return subtitle;
    }

    protected String getFooter() {
        return footer;
    }

    protected String getTitle() {
        return title;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is value, digits, subtitle, footer, title; the creator and constructor parameters
        // follow exactly this order.
        dest.writeInt(value);
        // writeIntArray also records the length, and createIntArray rebuilds a null array as null.
        dest.writeIntArray(digits);
        dest.writeString(subtitle);
        dest.writeString(footer);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<BCPaymentValue> CREATOR = new Creator<BCPaymentValue>() {
        /**
         * Create a payment object from Parcel.
         *
         * @param source The Parcel to read the object's data from.
         * @return A new instance of the Parcelable class, or null if it could
         *         not be created.
         */
        @Override
        public BCPaymentValue createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, which keeps the reads in write order.
            return new BCPaymentValue(
                    // read mData members from parcel in the exact same order
                    // they were written as below
                    source.readInt(), source.createIntArray(),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public BCPaymentValue[] newArray(int size) {
            return new BCPaymentValue[size];
        }
    };

    protected BCPaymentValue(int value, int[] digits, String subtitle, String footer, String title) {
        this.value = value;
        this.digits = digits;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
    }
}
