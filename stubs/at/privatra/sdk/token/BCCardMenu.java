/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

import android.os.Parcel;
import android.os.Parcelable;

/** The card menu: the wallet's section and, when asked for a card, that card's section. */
public final class BCCardMenu implements Parcelable {
    private final BCCardMenuSection walletSection;
    private final BCCardMenuSection cardSection;

    BCCardMenu(BCCardMenuSection walletSection, BCCardMenuSection cardSection) {
        this.walletSection = walletSection;
        this.cardSection = cardSection;
    }

    public BCCardMenuSection getWalletSection() {
        return walletSection;
    }

    /** Null when the menu was asked for without a card. */
    public BCCardMenuSection getCardSection() {
        return cardSection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeSection(out, walletSection);
        writeSection(out, cardSection);
    }

    private static void writeSection(Parcel out, BCCardMenuSection section) {
        out.writeInt(section != null ? 1 : 0);
        if (section != null) {
            section.writeTo(out);
        }
    }

    private static BCCardMenuSection readSection(Parcel in) {
        return in.readInt() != 0 ? BCCardMenuSection.readFrom(in) : null;
    }

    public static final Creator<BCCardMenu> CREATOR = new Creator<BCCardMenu>() {
        @Override
        public BCCardMenu createFromParcel(Parcel in) {
            BCCardMenuSection wallet = readSection(in);
            return new BCCardMenu(wallet, readSection(in));
        }

        @Override
        public BCCardMenu[] newArray(int size) {
            return new BCCardMenu[size];
        }
    };
}
