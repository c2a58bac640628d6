/*
 * Wraps a placeholder item view; bind has nothing to set and does nothing.
 */
package yo.host.ui.landscape.card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
	public final void bind() {
	}

	public PlaceholderViewHolder(View itemView) {
		super(itemView);
	}
}
