/*
 * Shows the cards passed to newInstance in a one-column list and forwards the tapped card to the
 * host callback. newInstance stores the cards and callback in fields. onCreateView builds the
 * adapter from them, with this fragment as the listener. The adapter calls onSelectedCard, which
 * passes only the card on to the host.
 */
package at.privatra.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/*Fragment for selecting a card in mCommerce.*/
public class BCFragmentCardSelect extends BCPermissionFragment implements  BCCardSelectRecyclerAdapter.CardSelectSelectionListener {

	public static final String BLUCODE_UI_SDK_FRAGMENT_CARDSELECT_TAG = "bcfragmentcardselecttag";

	public interface BCFragmentCardSelectCallback {

		public void hideCardSelectFragment();

		public void onSelectedCard(BCCardImpl card);
	}

	private RecyclerView recyclerView;

	private TextView headerText;


	private BCCardSelectRecyclerAdapter adapter = null;

	private List<BCCardImpl> cards;

	private BCFragmentCardSelectCallback callback;


	/**
	 * The cards and callback go into fields rather than arguments. A null list shows no rows,
	 * because the adapter counts it as zero items.
	 */
	public static BCFragmentCardSelect newInstance(List<BCCardImpl> cards, BCFragmentCardSelectCallback callback) {

		BCFragmentCardSelect fragment = new BCFragmentCardSelect();

		fragment.cards = cards;
		fragment.callback = callback;

		return fragment;
	}


	/*
	 * BCCardSelectRecyclerAdapter.CardSelectSelectionListener methods
	 */

	@Override
	public void onSelectedCard(int position, BCCardImpl card) {

		// The row position from the adapter is dropped; the host gets only the card.
		callback.onSelectedCard(card);
	}


	/*
	 * Fragment Lifecycle Callbacks
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.privatra_sdk_ui_fragment_cardselect, container, false);

		recyclerView = view.findViewById(R.id.fragment_cardselect_recyclerview);
		recyclerView.setHasFixedSize(true);

		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter holds the same list object that newInstance received.
		adapter = new BCCardSelectRecyclerAdapter(cards, this);
		recyclerView.setAdapter(adapter);

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		headerText = view.findViewById(R.id.fragment_cardselect_list_header);

		// The header is set after the view exists, because headerText is looked up from the
		// inflated view.
		headerText.setText(R.string.privatra_sdk_ui_mCommerce_select_card);

	}





}
