package yo.host.ui.landscape.card;

import android.view.View;

/**
 * The card row that shows progress; its layout animates by itself.
 */
public final class ProgressViewHolder extends ItemViewHolder {
	public ProgressViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind() {
	}
}
