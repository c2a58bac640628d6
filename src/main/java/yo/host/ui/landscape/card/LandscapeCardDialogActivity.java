/*
 * Hosts a CardFragment in the same layout and container as LandscapeCardActivity, and gives it the
 * launching intent's extras as arguments.
 */
package yo.host.ui.landscape.card;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import lib.android.app.SingleFragmentActivity;
import yo.app.R;
import yo.host.Host;

/**
 * Landscape card activity implementation.
 */
public final class LandscapeCardDialogActivity extends SingleFragmentActivity<CardFragment> {
	public LandscapeCardDialogActivity() {
		// Host's controller is read when the activity is constructed.
		super(Host.getInstance().controller, R.id.fragment_container);
	}

	@Override
	protected void doCreate(Bundle bundle) {
		setContentView(R.layout.landscape_card_activity);
	}

	@Override
	protected CardFragment doCreateFragment(Bundle bundle) {
		CardFragment fragment = new CardFragment();
		Intent intent = getIntent();
		Intrinsics.checkNotNullExpressionValue(intent, "intent");
		// getExtras may return null, in which case the fragment gets no arguments.
		fragment.setArguments(intent.getExtras());
		return fragment;
	}
}
