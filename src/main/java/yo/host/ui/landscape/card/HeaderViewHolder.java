package yo.host.ui.landscape.card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The card's header row; binding hands its view to the callback, which fills it.
 */
public final class HeaderViewHolder extends RecyclerView.ViewHolder {
	private Callback callback;

	public HeaderViewHolder(View itemView, Callback callback) {
		super(itemView);
		this.callback = callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void bind() {
		if (callback != null) {
			callback.onBind(itemView);
		}
	}

	public interface Callback {
		void onBind(View view);
	}
}
