/*
 * Sets up a list item for an error state: bind hides the divider and message views and turns the
 * button into a translated Retry button, whose clicks go to the ClickListener given at
 * construction.
 */
package yo.host.ui.landscape.card;

import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

import core.base.android.ui.view.ViewUtils;
import rs.lib.mp.locale.Translator;
import yo.app.R;

/**
 * View holder for card showing error state.
 */

public final class CardViewHolder extends ItemViewHolder {
	/**
	 * May be null, in which case Retry clicks do nothing.
	 */
	private final CardViewHolder.ClickListener clickListener;

	@Override
	public void bind() {
		View view = this.itemView.findViewById(R.id.divider);
		Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<View>(R.id.divider)");
		ViewUtils.setVisible(view, false);
		view = this.itemView.findViewById(R.id.message);
		Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<View>(R.id.message)");
		ViewUtils.setVisible(view, false);
		Button retry = this.itemView.findViewById(R.id.button);
		Intrinsics.checkNotNullExpressionValue(retry, "retry");
		retry.setText(Translator.translate("Retry"));
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				CardViewHolder.ClickListener listener = CardViewHolder.this.clickListener;
				if (listener != null) {
					listener.onRetryClick();
				}

			}
		});
	}

	/**
	 * FooterAdapter passes its current click listener here when it inflates the error layout, so a
	 * listener set on it later does not reach this holder.
	 */
	public CardViewHolder(View itemView, CardViewHolder.ClickListener clickListener) {
		super(itemView);
		this.clickListener = clickListener;
	}

	public interface ClickListener {
		void onRetryClick();
	}
}
