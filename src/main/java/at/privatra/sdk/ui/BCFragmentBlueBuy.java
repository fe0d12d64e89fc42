/*
 * Runs a Bluetooth vending-machine purchase and forwards each outcome to the host through
 * BCFragmentBlueBuyCallback. onViewCreated calls checkPermissions, which starts the scan.
 * didFindVendingMachine and didFinishScanForVendingMachines fill the adapter's machine list, or
 * connect straight to the machine whose SSID matches the given ssid. Choosing a machine calls
 * onSelectedVendingMachine, which connects with connectCode; didConnect then shows the products,
 * and onSelectedProduct passes the chosen one to the machine. requestPayment and didDropProduct
 * report the payment, success or error to the host, and the connecting flag keeps scan results
 * from changing the list once a connection has begun.
 */
package at.privatra.sdk.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.privatra.sdk.bluetooth.BCBluetoothManager;
import at.privatra.sdk.bluetooth.BCVendingMachine;
import at.privatra.sdk.bluetooth.BCVendingMachineProduct;
import at.privatra.sdk.ui.business.entities.BCUIErrorType;
import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService;
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionResultHandler;

import java.util.List;

/*Fragment for mCommerce bluebuy.*/
public class BCFragmentBlueBuy extends BCPermissionFragment implements BCBluetoothManager.BCBluetoothManagerCallback, BlueBuyRecyclerAdapter.BlueBuyAdapterSelectionListener, BCVendingMachine.BCVendingMachineConnectionCallback, BCVendingMachine.BCVendingMachineProductCallback {

    public static final String BLUCODE_UI_SDK_FRAGMENT_BLUEBUY_TAG = "bcfragmentbluebutag";

    /**
     * Host-side operations this fragment calls to navigate, show payment screens and report
     * results. It is used without null checks, so newInstance must receive a non-null callback.
     */
    public interface BCFragmentBlueBuyCallback {

        public void hideBlueBuyFragment();

        public void deactivateMenuButtons();

        public void setPaymentCanceledInfo(int amount, String reference);
        public void showPayment(int amount, int[] quickChooseAmounts, String currency, String reference, String paymentId);
        public void setVendingMachine(BCVendingMachine vendingMachine);
        public void setPaymentDone();
        public void showPaymentError(BCUIErrorType type, String title, String message, String description, boolean navigate) ;
        public void showPaymentInfo(String title, String message, boolean navigate);
        public void showPaymentSuccess(String title, int amount, String currency, String paymentTypeId, String paymentTypeImageUrl, boolean navigate);
    };

    private RecyclerView recyclerView;

    private TextView headerText;

    private ProgressBar progressBar;

    private BlueBuyRecyclerAdapter adapter = null;

    private BluetoothChecker bluetoothHelper;

    private String connectCode;

    private String ssid;

    /**
     * Set to true when a machine is chosen and never reset in this class. From then on, found
     * machines are ignored and the final scan result no longer fills the list.
     */
    private boolean connecting = false;

    BCFragmentBlueBuyCallback callback;

    /**
     * connectCode, ssid and callback are stored directly in fields rather than in the arguments
     * bundle. A null ssid means the user picks from a list; a non-null ssid means automatic
     * connection to the matching machine.
     */
    public static BCFragmentBlueBuy newInstance(String connectCode, String ssid, BCFragmentBlueBuyCallback callback) {
        BCFragmentBlueBuy fragment = new BCFragmentBlueBuy();

        fragment.connectCode = connectCode;

        fragment.ssid = ssid;

        fragment.callback = callback;

        return fragment;
    }


    @Override
    public void didConnect(BCVendingMachine vendingMachine, Exception exception) {

        hideProgress();

        // On success the machine is handed to the host first. Errors, and the success handling
        // too, only run while the activity is active, so callbacks that arrive while the activity
        // is in the background are dropped.
        if(exception == null && isActivityActive()) {

            callback.setVendingMachine(vendingMachine);

            // With products, the grid switches to them. Without products, the product callback is
            // still registered, so a payment request from the machine is handled, and an info
            // screen naming the machine is shown.
            if (vendingMachine.getProducts() != null && vendingMachine.getProducts().size() > 0) {

                recyclerView.setVisibility(View.VISIBLE);
                // Goes from the one-column machine list set in onCreateView to a three-column
                // product grid.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                headerText.setText(R.string.privatra_sdk_ui_bluebuy_select_product);
                // The adapter keeps this machine; onSelectedProduct later reads it back through
                // adapter.getVendingMachine().
                adapter.setVendingMachine(vendingMachine);
                vendingMachine.setProductCallback(this);
                adapter.notifyDataSetChanged();
            }
            else {

                vendingMachine.setProductCallback(this);
                callback.showPaymentInfo(getString(R.string.privatra_sdk_ui_bluebuy_select_product), String.format(getString(R.string.privatra_sdk_ui_bluebuy_connected_vending_machine), vendingMachine.getName()), true);

            }
        }
        else if(isActivityActive()){

            // A failed connect with no exception still shows the error, just with an empty
            // description.
            callback.showPaymentError(BCUIErrorType.BLUEBUY_CONNECTION_ISSUE, getString(R.string.privatra_sdk_ui_bluebuy_payment_error), "", exception != null ? exception.getMessage() : "", false);
        }
    }

    @Override
    public void didDisconnect(BCVendingMachine vendingMachine, Exception exception) {

        hideProgress();

        // A disconnect without an exception counts as normal and shows nothing.
        if(exception != null && isActivityActive()) {

            callback.showPaymentError(BCUIErrorType.BLUEBUY_CONNECTION_ISSUE, getString(R.string.privatra_sdk_ui_bluebuy_payment_error), getString(R.string.privatra_sdk_ui_bluebuy_error_connection_failed), exception.getMessage(), false);

        }
    }

    @Override
    public void didDropProduct(BCVendingMachine vendingMachine, Exception exception) {

        if (isActivityActive()) {

            if (exception == null) {
                // The success screen uses the machine's amount and the default currency string
                // resource; setPaymentDone follows both outcomes.
                callback.showPaymentSuccess(getString(R.string.privatra_sdk_ui_bluebuy_payment_success), vendingMachine.getAmount(), getString(R.string.privatra_sdk_bluetooth_currency_default), null, vendingMachine.getMerchant(), false);
            } else {
                callback.showPaymentError(BCUIErrorType.BLUEBUY_CONNECTION_ISSUE, null, getString(R.string.privatra_sdk_ui_bluebuy_error_message), exception.getMessage(), false);
            }

            callback.setPaymentDone();
        }
    }

    @Override
    public void didFindVendingMachine(BCVendingMachine vendingMachine) {

        // Machines are told apart by exact name, so a second report with the same name as a listed
        // machine is ignored.
        boolean contains = false;

        for (BCVendingMachine item : adapter.getVendingMachines()) {
            if (vendingMachine.getName().compareTo(item.getName()) == 0) {
                contains = true;
                break;
            }
        }

        if (!contains && !connecting) {

            // With an ssid, only a machine whose SSID matches, ignoring case, is connected, and it
            // never enters the list. Any other machine is dropped.
            if(ssid != null) {

                if(ssid.equalsIgnoreCase(vendingMachine.getSSID())) {

                    onSelectedVendingMachine(vendingMachine);
                }
            }
            else {

                adapter.getVendingMachines().add(vendingMachine);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void didFinishScanForVendingMachines(List<BCVendingMachine> vendingMachines, Exception exception) {

        // Without an ssid, the list is replaced by the final scan result. If a connection is
        // already running, the list is cleared and stays empty, and the progress bar stays up.
        if(ssid == null) {

            adapter.getVendingMachines().clear();

            if (vendingMachines != null && !connecting) {

                adapter.getVendingMachines().addAll(vendingMachines);
            }

            adapter.notifyDataSetChanged();

            if(!connecting) {
                hideProgress();
            }

            // Uses the passed list itself, so an empty or null result sets the "none found" header
            // even while connecting.
            if (vendingMachines == null || vendingMachines.size() == 0) {

                headerText.setText(R.string.privatra_sdk_ui_bluebuy_error_no_vending_machines_found);
            }
        }
        else {

            // With an ssid, a scan that ends before any matching machine was connected means the
            // target was not found.
            if(!connecting) {

                hideProgress();

                headerText.setText(R.string.privatra_sdk_ui_bluebuy_error_no_vending_machines_found);
            }
        }
    }

    @Override
    public void onBluetoothPermissionMissing(String[] neededPermissions) {

        String appName = getApplicationName(getContext());
        // If granted, checkPermissions runs again to continue toward the scan. If not granted or
        // denied, the host hides this fragment.
        BCUIPermissionService.Companion.getInstance().requestPermissions(
                this,
                neededPermissions,
                new BCUIPermissionResultHandler() {
                    @Override
                    public void granted() {
                        BCFragmentBlueBuy.this.checkPermissions();
                    }

                    @Override
                    public void notGranted() {
                        BCFragmentBlueBuy.this.callback.hideBlueBuyFragment();
                    }

                    @Override
                    public void denied() {
                        notGranted();
                    }
                },
                getString(R.string.privatra_sdk_ui_permission_request_coarse_location_title),
                getString(R.string.privatra_sdk_ui_permission_request_coarse_location_message),
                getString(R.string.privatra_sdk_ui_permission_activate_location_title),
                String.format(getString(R.string.privatra_sdk_ui_permission_activate_location_message), appName)
        );
    }

    @Override
    public void requestPayment(BCVendingMachine vendingMachine, Exception exception) {

        if (isActivityActive()) {

            if (exception == null) {

                // The amount and merchant are recorded for the cancel case before the payment
                // screen opens. The merchant is passed as the reference, and the quick-choose
                // amounts and the payment id are null.
                callback.setPaymentCanceledInfo(vendingMachine.getAmount(), vendingMachine.getMerchant());
                callback.showPayment(vendingMachine.getAmount(), null, getString(R.string.privatra_sdk_bluetooth_currency_default), null, vendingMachine.getMerchant());
            } else {

                // A failed payment request ends the purchase at once with setPaymentDone.
                callback.showPaymentError(BCUIErrorType.BLUEBUY_CONNECTION_ISSUE, null, getString(R.string.privatra_sdk_ui_bluebuy_error_message), exception.getMessage(), false);
                callback.setPaymentDone();
            }
        }
    }

    @Override
    public void onSelectedProduct(BCVendingMachineProduct product) {

        // Passing true hides the grid behind the progress bar until the machine responds.
        showProgress(true);

        // The adapter's machine is the one set in didConnect, so this is reached only after a
        // successful connect with products.
        adapter.getVendingMachine().didSelectProduct(product);
    }

    @Override
    public void onSelectedVendingMachine(BCVendingMachine vendingMachine) {

        // Set before stopping the scan so any scan callbacks still arriving leave the list and the
        // selection alone.
        connecting = true;

        showProgress(true);

        bluetoothHelper.stopScan();

        headerText.setText(String.format(getString(R.string.privatra_sdk_ui_bluebuy_connect_to_vending_machine), vendingMachine.getName()));

        callback.deactivateMenuButtons();

        vendingMachine.setConnectionCallback(this);

        // The result comes back through didConnect or didDisconnect, because this fragment was
        // just registered as the connection callback.
        vendingMachine.connect(connectCode);
    }

    /*
     * Fragment Lifecycle Callbacks
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.privatra_sdk_ui_fragment_bluebuy, container, false);

        recyclerView = view.findViewById(R.id.fragment_bluebuy_recyclerview);
        recyclerView.setHasFixedSize(true);

        // Starts as a single column for the machine list; didConnect switches it to three columns
        // for products.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter reports machine and product taps back to this fragment through its selection
        // listener.
        adapter = new BlueBuyRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause() {

        super.onPause();

        // bluetoothHelper stays null when the token handler was locked in onViewCreated; then no
        // scan runs.
        if (bluetoothHelper != null) {
            bluetoothHelper.stopScan();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.fragment_bluebuy_progress);

        headerText = view.findViewById(R.id.fragment_bluebuy_list_header);

        // Without an ssid, the user is asked to pick a machine. With an ssid, the header names the
        // machine being connected to.
        if(ssid == null) {

            headerText.setText(R.string.privatra_sdk_ui_bluebuy_select_vending_machine);
        }
        else {

            headerText.setText(String.format(getString(R.string.privatra_sdk_ui_bluebuy_connect_to_vending_machine), ssid));
        }

        // While the token handler is locked, no scanner is set up, so the screen stays on its
        // header with an empty list.
        if(!BCUtilTokenHandler.getInstance().isUnlocked()) {

            return;
        }

        bluetoothHelper = BluetoothChecker.getInstance();
        bluetoothHelper.initialize(getActivity());
        bluetoothHelper.setCallback(this);

        /* Start scan for vending machines */
        checkPermissions();
    }

    /* Method to check if by user required permissions are granted. */
    private void checkPermissions() {

        // Checks in order: Bluetooth hardware, the manifest's Bluetooth permissions, location
        // support and its manifest permission, then location services or Bluetooth being switched
        // on. A scan starts only when every check passes.
        if (bluetoothHelper.isBluetoothSupported()) {

            /* the app manifest has to declare BLUETOOTH and BLUETOOTH_ADMIN */
            boolean bluetoothDeclared = false;
            try {
                Context context = this.getContext();
                // If requestedPermissions is null, the loop throws; the catch below turns that
                // into false, which leads to the exception.
                String[] requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                boolean bluetooth = false;
                boolean bluetoothAdmin = false;
                for (String permission : requestedPermissions) {
                    if (permission.equalsIgnoreCase("android.permission.BLUETOOTH")) {
                        bluetooth = true;
                    }
                }
                for (String permission : requestedPermissions) {
                    if (permission.equalsIgnoreCase("android.permission.BLUETOOTH_ADMIN")) {
                        bluetoothAdmin = true;
                    }
                }
                // Both must be declared. For example, a manifest with only BLUETOOTH gives true &&
                // false, which is false, so the method throws.
                bluetoothDeclared = bluetooth && bluetoothAdmin;
            } catch (Exception e) {
                bluetoothDeclared = false;
            }

            if (!bluetoothDeclared) {
                // Unchecked and not caught in this class, so it reaches whoever called
                // checkPermissions, such as onViewCreated or the permission handler's granted().
                throw new RuntimeException("Privatra SDK needs BLUETOOTH permissions: " +
                        "Declare android.permission.BLUETOOTH and " +
                        "android.permission.BLUETOOTH_ADMIN " +
                        "in app manifest.");
            }
            else if (bluetoothHelper.isLocationSupported()) {

                /* the app manifest has to declare ACCESS_COARSE_LOCATION */
                boolean locationDeclared = false;
                try {
                    Context context = this.getContext();
                    String[] requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                    for (String permission : requestedPermissions) {
                        if (permission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
                            locationDeclared = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    locationDeclared = false;
                }

                if (!locationDeclared) {
                    throw new RuntimeException("Privatra SDK needs LOCATION permission: " +
                            "Declare android.permission.ACCESS_COARSE_LOCATION " +
                            "in app manifest.");
                } else {
                    // With location services off, an alert offers the settings or a cancel. Both
                    // listeners get this fragment, and no scan starts here.
                    if (!bluetoothHelper.isLocationEnabled()) {
                        final OpenLocationSettingsListener openLocationSettingsListener = new OpenLocationSettingsListener(this);
                        final CancelLocationAlertListener cancelLocationAlertListener = new CancelLocationAlertListener(this);
                        this.showAlert(-1, getString(R.string.privatra_sdk_ui_bluebuy_activate_location_services_hdr), getString(R.string.privatra_sdk_ui_bluebuy_activate_location_services_msg), getString(R.string.privatra_sdk_ui_bluebuy_open_settings), openLocationSettingsListener, getString(R.string.privatra_sdk_ui_payment_value_header_cancel), cancelLocationAlertListener);
                    } else {
                        bluetoothHelper.startScan();
                        // Passing false keeps the list visible under the progress bar while found
                        // machines are added.
                        this.showProgress(false);
                    }
                }
            } else if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // Without location support the scan needs only Bluetooth switched on.
                bluetoothHelper.startScan();
                this.showProgress(false);
            } else {
                // Location is not supported and Bluetooth is off: the alert asks the user to turn
                // on Bluetooth.
                final OpenBluetoothSettingsListener openBluetoothSettingsListener = new OpenBluetoothSettingsListener(this);
                final CancelBluetoothAlertListener cancelBluetoothAlertListener = new CancelBluetoothAlertListener(this);
                this.showAlert(-1, this.getString(R.string.privatra_sdk_ui_bluebuy_activate_bluetooth_hdr), this.getString(R.string.privatra_sdk_ui_bluebuy_activate_bluetooth_msg), this.getString(R.string.privatra_sdk_ui_bluebuy_open_settings), openBluetoothSettingsListener, this.getString(R.string.privatra_sdk_ui_payment_value_header_cancel), cancelBluetoothAlertListener);
            }
        } else {
            // A device without Bluetooth gets an error with navigate set to true, and no scan
            // runs.
            this.callback.showPaymentError(BCUIErrorType.BLUEBUY_CONNECTION_ISSUE, this.getString(R.string.privatra_sdk_ui_error_not_supported), this.getString(R.string.privatra_sdk_ui_bluebuy_no_bluetooth), "", true);
        }
    }

    /*
     * Helper
     */

    private void showProgress(boolean show) {

        // The progress bar is shown in both cases; the flag only decides whether the list is
        // hidden.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void hideProgress() {

        // Used when a scan, connect or disconnect finishes, so the list comes back into view.
        progressBar.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
    }
}
