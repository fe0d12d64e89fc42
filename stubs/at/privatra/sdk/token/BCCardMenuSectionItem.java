/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

import android.os.Parcel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One row of a card-menu section. TOGGLE, CUSTOM_ACTION and CUSTOM_ACTION_WARNING rows run their
 * action through getCustomActionBlock(): the stand-in backend knows the actions "removeCard" (removes
 * the row's card), "markMessagesRead" (the card's messages count as read), "lockWallet" (locks the
 * wallet) and, for TOGGLE rows, flipping the wallet setting the row names. The action is kept by name,
 * so it survives parcelling.
 */
public final class BCCardMenuSectionItem {
    private final BCCardMenuItemType itemType;
    private final String displayTitle;
    private final String displayMessage;
    private final String iconUrl;
    private final String menuItemUrl;
    private final boolean toggleEnabled;
    private final String action;
    private final String cardReference;

    BCCardMenuSectionItem(BCCardMenuItemType itemType, String displayTitle, String displayMessage, String iconUrl,
                          String menuItemUrl, boolean toggleEnabled, String action, String cardReference) {
        this.itemType = itemType;
        this.displayTitle = displayTitle;
        this.displayMessage = displayMessage;
        this.iconUrl = iconUrl;
        this.menuItemUrl = menuItemUrl;
        this.toggleEnabled = toggleEnabled;
        this.action = action;
        this.cardReference = cardReference;
    }

    /** A row the host app adds (BCUIConfig.customCardMenuItems): a URL or INFO row, without an action. */
    public BCCardMenuSectionItem(BCCardMenuItemType itemType, String displayTitle, String displayMessage, String iconUrl,
                                 String menuItemUrl) {
        this(itemType, displayTitle, displayMessage, iconUrl, menuItemUrl, false, null, null);
    }

    public BCCardMenuItemType getItemType() {
        return itemType;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The page a URL row opens. */
    public String getMenuItemUrl() {
        return menuItemUrl;
    }

    /** State of a TOGGLE row's switch when the menu was made. */
    public boolean getToggleEnabled() {
        return toggleEnabled;
    }

    /** What the row does; null for rows without an action (URL and INFO rows, unknown actions). */
    public Function0<Unit> getCustomActionBlock() {
        if (action == null) {
            return null;
        }
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                StandInWallet.current().runMenuAction(action, cardReference);
                return Unit.INSTANCE;
            }
        };
    }

    void writeTo(Parcel out) {
        out.writeString(itemType != null ? itemType.name() : null);
        out.writeString(displayTitle);
        out.writeString(displayMessage);
        out.writeString(iconUrl);
        out.writeString(menuItemUrl);
        out.writeInt(toggleEnabled ? 1 : 0);
        out.writeString(action);
        out.writeString(cardReference);
    }

    static BCCardMenuSectionItem readFrom(Parcel in) {
        String type = in.readString();
        return new BCCardMenuSectionItem(type != null ? BCCardMenuItemType.valueOf(type) : null, in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt() != 0, in.readString(), in.readString());
    }
}
