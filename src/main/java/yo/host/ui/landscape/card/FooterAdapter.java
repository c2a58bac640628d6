/*
 * Supplies at most one footer item for a LoadState: none for DEFAULT, otherwise one item whose
 * view type is the state's ordinal. onCreateViewHolder maps that ordinal back to a progress item,
 * or to an error item with a Retry button.
 */
package yo.host.ui.landscape.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.Log;
import core.base.android.ui.view.ViewUtils;
import yo.app.R;
import yo.host.ui.landscape.model.state.LoadState;

public final class FooterAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	/**
	 * Starts at DEFAULT, so the footer stays empty until setState is called.
	 */
	private LoadState state = LoadState.DEFAULT;
	/**
	 * Each error holder captures this when it is created, so set it before the error state is
	 * shown.
	 */
	private CardViewHolder.ClickListener clickListener;

	@Override
	public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
		Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
		viewHolder.bind();
	}

	@Override
	public int getItemCount() {
		return this.state == LoadState.DEFAULT ? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Because the view type is the ordinal, a state change gives a holder with the matching
		// layout.
		return this.state.ordinal();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		Log.trace("FooterViewAdapter", "onCreateViewHolder: state=" + viewType);
		ItemViewHolder holder;
		switch(LoadState.Companion.fromOrdinal(viewType)) {
		case PROGRESS:
			LayoutInflater inflater = ViewUtils.getInflater(parent);
			View itemView = inflater.inflate(R.layout.loading_item_layout, parent, false);
			Intrinsics.checkNotNullExpressionValue(itemView, "parent.inflater.inflate(…em_layout, parent, false)");
			holder = new ProgressViewHolder(itemView);
			break;
		case ERROR:
			LayoutInflater errorInflater = ViewUtils.getInflater(parent);
			View errorView = errorInflater.inflate(R.layout.error_item_layout, parent, false);
			Intrinsics.checkNotNullExpressionValue(errorView, "parent.inflater.inflate(…em_layout, parent, false)");
			holder = new CardViewHolder(errorView, this.clickListener);
			break;
		// Any other state that has an item, meaning any state but DEFAULT, throws here.
		default:
			throw new IllegalArgumentException("Not implemented");
		}

		return holder;
	}

	public final void setClickListener(CardViewHolder.ClickListener listener) {
		this.clickListener = listener;
	}

	public final void setState(LoadState value) {
		Intrinsics.checkNotNullParameter(value, "value");
		this.state = value;
		// Refreshes everything, since the count can change between 0 and 1 and the view type
		// changes with the state.
		this.notifyDataSetChanged();
	}
}
