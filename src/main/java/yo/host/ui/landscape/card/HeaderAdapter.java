/*
 * Supplies exactly one header item, whose view and holder are created once and kept; the holder is
 * bound only once until rebind is called.
 */
package yo.host.ui.landscape.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import core.base.android.ui.view.ViewUtils;
import yo.app.R;

/**
 * Adapter with the single header item of the landscape card.
 */

public final class HeaderAdapter extends RecyclerView.Adapter<HeaderViewHolder> {
	private HeaderViewHolder headerViewHolder;
	/**
	 * True once the holder has been bound; later onBindViewHolder calls skip bind until rebind
	 * clears it.
	 */
	private boolean bound;
	private View headerView;
	private final HeaderViewHolder.Callback callback;

	@Override
	public void onBindViewHolder(HeaderViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		if (!this.bound) {
			this.bound = true;
			holder.bind();
		}

	}

	@Override
	public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		// The header view and its holder are created once and reused
		if (this.headerView == null) {
			LayoutInflater inflater = ViewUtils.getInflater(parent);
			View view = inflater.inflate(R.layout.landscape_card_header_view_item, parent, false);
			this.headerView = view;
			if (this.headerView == null) {
				throw new IllegalStateException("Required value was null.");
			}

			HeaderViewHolder holder = new HeaderViewHolder(view, this.callback);
			// Marked non-recyclable so RecyclerView keeps this single holder rather than returning
			// it to the pool.
			holder.setIsRecyclable(false);
			this.headerViewHolder = holder;
		}

		// Later calls return the same holder, whatever the parent or viewType.
		HeaderViewHolder result = this.headerViewHolder;
		if (result == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			return result;
		}
	}

	@Override
	public void onViewRecycled(HeaderViewHolder holder) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		holder.setCallback(null);
		super.onViewRecycled(holder);
	}

	/**
	 * Clears the bound flag and notifies position 0, so the next bind pass calls the holder's bind
	 * again.
	 */
	public final void rebind() {
		this.bound = false;
		this.notifyItemChanged(0);
	}

	@Override
	public int getItemCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The callback is handed to the header holder when that holder is first created.
	 */
	public HeaderAdapter(HeaderViewHolder.Callback viewHolderCallback) {
		super();
		this.callback = viewHolderCallback;
	}
}
