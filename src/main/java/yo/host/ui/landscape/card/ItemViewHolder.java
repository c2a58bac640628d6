package yo.host.ui.landscape.card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A card row that binds itself.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
	public ItemViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bind();
}
