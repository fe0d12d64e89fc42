package at.privatra.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.privatra.sdk.bluetooth.BCVendingMachine;
import at.privatra.sdk.bluetooth.BCVendingMachineProduct;
import at.privatra.sdk.ui.presentation.util.BCUICurrencyFormatter;

import java.util.ArrayList;
import java.util.List;

/*Recycler view adapter for BlueBuy: the vending machines found, or the products of the connected machine once it is set.*/
public class BlueBuyRecyclerAdapter extends RecyclerView.Adapter<BlueBuyRecyclerAdapter.ViewHolder> {

	/*Interface for selection events.*/
	public interface BlueBuyAdapterSelectionListener {
		public void onSelectedProduct(BCVendingMachineProduct product);
		public void onSelectedVendingMachine(BCVendingMachine vendingMachine);
	}

	/**
	 * Each holder reports clicks by its current adapter position, as a product while a machine is
	 * set and as a machine otherwise.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView mTextView;

		public ViewHolder(View v) {

			super(v);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					int itemPosition = getAdapterPosition();
					// The mode is read at click time, not bind time.
					if (vendingMachine != null) {
						listener.onSelectedProduct(getProducts().get(itemPosition));
					} else {
						listener.onSelectedVendingMachine(vendingMachines.get(itemPosition));
					}
				}
			});

			mTextView = v.findViewById(R.id.cell_text);
		}
	}

	private BlueBuyAdapterSelectionListener listener;

	private List<BCVendingMachine> vendingMachines = new ArrayList<>();

	private BCVendingMachine vendingMachine;

	public BlueBuyRecyclerAdapter(BlueBuyAdapterSelectionListener listener) {

		this.listener = listener;
	}

	public List<BCVendingMachine> getVendingMachines() {

		// Returns the list itself, not a copy. Changes made through it show up in getItemCount and
		// binding once the adapter is notified.
		return vendingMachines;
	}

	public BCVendingMachine getVendingMachine() {

		return vendingMachine;
	}

	public void setVendingMachine(BCVendingMachine vendingMachine) {

		// Does not notify the adapter. Until the caller does, the shown rows do not switch between
		// machines and products.
		this.vendingMachine = vendingMachine;
	}

	private List<BCVendingMachineProduct> getProducts() {

		return vendingMachine.getProducts();
	}

	@Override
	public int getItemCount() {

		// A null machine means the list of machines found; a set machine means its products.
		return vendingMachine != null ? getProducts().size() : vendingMachines.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		if (vendingMachine != null) {

			// Products show their name and price; the price is in cents of the machine's default currency.
			BCVendingMachineProduct product = getProducts().get(position);
			BCUICurrencyFormatter formatter = new BCUICurrencyFormatter(holder.mTextView.getContext().getString(R.string.privatra_sdk_bluetooth_currency_default), null);
			// Name and price share one cell, on two lines.
			holder.mTextView.setText(product.getName() + "\n" + formatter.formatAmount(product.getPrice()));
		} else {

			holder.mTextView.setText(vendingMachines.get(position).getName());
		}
	}

	@Override
	public BlueBuyRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// attachToRoot is false because the RecyclerView adds the view to itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.privatra_sdk_ui_cell_bluebuy, parent, false);

		return new ViewHolder(v);
	}
}
