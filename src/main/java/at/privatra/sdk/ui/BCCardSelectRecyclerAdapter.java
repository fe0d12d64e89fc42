/*
 * Shows a list of cards as rows with a logo image and a display name, and reports each tap to a
 * listener along with the row position and the card. The adapter keeps the list and the listener
 * it was given at construction. Each ViewHolder's click handler reads both through the enclosing
 * adapter. getItemViewType returns a layout resource id, and onCreateViewHolder inflates that id
 * directly.
 */
package at.privatra.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.Lib__ImageLoader;

import java.util.List;

/*Recycler view adapter for the list of selectable cards.*/
public class BCCardSelectRecyclerAdapter extends RecyclerView.Adapter<BCCardSelectRecyclerAdapter.ViewHolder> {

	/*Interface for selection events.*/
	public interface CardSelectSelectionListener {
		public void onSelectedCard(int position, BCCardImpl card);
		public Context getContext();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {


		public ImageView mImageView;
		public TextView mTextView;

		public ViewHolder(View v) {

			super(v);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					int itemPosition = getAdapterPosition();
					// A holder being updated or removed has no position and selects nothing.
					if (itemPosition == RecyclerView.NO_POSITION) {
						return;
					}
					// The position comes from the holder at click time, and the card is looked up
					// by that position in the same list the adapter binds from.
					listener.onSelectedCard(itemPosition, cards.get(itemPosition));
				}
			});

			mImageView = v.findViewById(R.id.cell_image);

			mTextView = v.findViewById(R.id.cell_text);

		}
	}

	private CardSelectSelectionListener listener;

	private List<BCCardImpl> cards;

	public BCCardSelectRecyclerAdapter(List<BCCardImpl> cards, CardSelectSelectionListener listener) {

		this.cards = cards;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {

		// A null list gives zero rows, so the adapter can exist before any cards are known.
		return cards != null ? cards.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {

		// There is only one row type, so returning the layout id lets onCreateViewHolder inflate
		// viewType without any mapping.
		return R.layout.privatra_sdk_ui_cell_cardselect;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		BCCardImpl card = cards.get(position);
		if(card != null) {

			// The logo URL goes to the shared image loader instance, which fills this holder's
			// image view.
			Lib__ImageLoader.getInstance().displayImage(card.getLogoHeaderUrl(), holder.mImageView);

			// A null name, or the literal text "null" in any case (for example "NULL"), gives an
			// empty label. When the card itself is null, the holder's views are left unchanged.
			holder.mTextView.setText(card.getDisplayName() != null && !card.getDisplayName().equalsIgnoreCase("null") ? card.getDisplayName() : "");
		}
	}

	@Override
	public BCCardSelectRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

		return new ViewHolder(v);
	}
}
