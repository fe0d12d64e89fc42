/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/** A section of the card menu: the wallet's or the card's, with its rows. */
public final class BCCardMenuSection {
    private final String displayName;
    private final String uniqueId;
    private String iconUrl;
    private final List<BCCardMenuSectionItem> items;

    BCCardMenuSection(String displayName, String uniqueId, String iconUrl, List<BCCardMenuSectionItem> items) {
        this.displayName = displayName;
        this.uniqueId = uniqueId;
        this.iconUrl = iconUrl;
        this.items = items;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The rows; the list may be added to. */
    public List<BCCardMenuSectionItem> getItems() {
        return items;
    }

    void writeTo(Parcel out) {
        out.writeString(displayName);
        out.writeString(uniqueId);
        out.writeString(iconUrl);
        out.writeInt(items.size());
        for (BCCardMenuSectionItem item : items) {
            item.writeTo(out);
        }
    }

    static BCCardMenuSection readFrom(Parcel in) {
        String displayName = in.readString();
        String uniqueId = in.readString();
        String iconUrl = in.readString();
        int count = in.readInt();
        List<BCCardMenuSectionItem> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(BCCardMenuSectionItem.readFrom(in));
        }
        return new BCCardMenuSection(displayName, uniqueId, iconUrl, items);
    }
}
