/*
 * Stand-in, not the real Bluetooth module: a product of a stand-in vending machine. No device is
 * involved; the products come from the stand-in data file (see BCBluetoothManager).
 */
package at.privatra.sdk.bluetooth;

/** A product a vending machine offers: its name and its price in cents. */
public final class BCVendingMachineProduct {

    private final String name;
    private final int price;

    BCVendingMachineProduct(String name, int price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    /** The price in cents. */
    public int getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return name + " (" + price + ")";
    }
}
