/*
 * Shows itemCount copies of the placeholder_item layout with nothing bound to them; the count
 * starts at 1, and setItemCount replaces it and refreshes the whole list.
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

/**
 * Shows a configurable number of placeholder items.
 */
public final class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderViewHolder> {
	private int itemCount;

	@Override
	public void onBindViewHolder(PlaceholderViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		holder.bind();
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, since all items are alike.
		return position;
	}

	@Override
	public int getItemCount() {
		return this.itemCount;
	}

	@Override
	public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		Log.log("PlaceholderViewAdapter", "onCreateViewHolder");
		LayoutInflater inflater = ViewUtils.getInflater(parent);
		View view = inflater.inflate(R.layout.placeholder_item, parent, false);
		Intrinsics.checkNotNullExpressionValue(view, "view");
		return new PlaceholderViewHolder(view);
	}

	/**
	 * Zero hides every placeholder; the whole list is refreshed because any number of items may
	 * appear or disappear.
	 */
	public final void setItemCount(int value) {
		this.itemCount = value;
		this.notifyDataSetChanged();
	}

	public PlaceholderAdapter() {
		// One placeholder shows before any count is set.
		this.itemCount = 1;
	}
}
