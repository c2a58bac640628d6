/*
 * Runs the crop screen of the photo editor and reuses the preview behaviour of its parent in crop
 * mode. It adds a navigation drawer leading to the edit and properties screens, but only for saved
 * photos whose manifest does not want sky. The drawer controller is made in onViewCreated, and
 * onBackPressed and onDestroyView use it; a static title callback, wrapped as a Function1
 * singleton, refreshes the title of each menu item.
 */
package valdero.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.eraser.menu.EraserMenuTitles;
import app.eraser.menu.NavigationDrawerController;

import yo.app.R;

public final class CropFragment extends PreviewFragment {

	private NavigationDrawerController navigationMenuUtil;

	/**
	 * Throws if the controller has not been created or the fragment has no view; it uses the menu
	 * without a sky entry.
	 */
	private final void setupNavigationMenu() {
		NavigationDrawerController menuUtil = navigationMenuUtil;
		if (menuUtil == null) {
			Intrinsics.throwUninitializedPropertyAccessException("navigationMenuUtil");
		}
		View rootView = getView();
		if (rootView == null) {
			throw new IllegalStateException("Required value was null.");
		}

		menuUtil.setup(rootView, R.menu.eraser_nosky_navigation_menu, CropMenuHandler.INSTANCE, new Function1() {
			// Only edit and properties are handled, and edit opens through the crop-specific
			// route; false is returned in every case.
			public final boolean onMenuItemSelected(MenuItem it) {
				Intrinsics.checkNotNullParameter(it, "it");
				switch (it.getItemId()) {
					case R.id.menu_edit:
						getNavigator().openEditFromCrop();
						break;
					case R.id.menu_props:
						getNavigator().openProperties();
				}

				return false;
			}

			@Override
			public Object invoke(Object obj) {
				return onMenuItemSelected((MenuItem)obj);
			}
		});
	}

	@Override
	public void onDestroyView() {
		NavigationDrawerController menuUtil = navigationMenuUtil;
		if (menuUtil == null) {
			Intrinsics.throwUninitializedPropertyAccessException("navigationMenuUtil");
		}

		menuUtil.removeDrawerListener();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated( View view,  Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = this.getActivity();
		if (activity == null) {
			throw new IllegalStateException("Required value was null.");
		}

		this.navigationMenuUtil = new NavigationDrawerController( activity);
		yo.valdero.core.PhotoData photoData = this.getPhotoData();
		Intrinsics.checkNotNullExpressionValue(photoData, "photoData");
		// Photos that want sky get no drawer here. For them, onBackPressed still needs the
		// controller, which is created above in every case.
		if (!photoData.isNewPhoto()) {
			photoData = this.getPhotoData();
			if (!photoData.landscapeInfo.getDefaultView().getManifest().wantSky()) {
				this.setupNavigationMenu();
			}
		}

	}

	@Override
	public boolean onBackPressed() {
		NavigationDrawerController menuUtil = navigationMenuUtil;
		if (menuUtil == null) {
			Intrinsics.throwUninitializedPropertyAccessException("navigationMenuUtil");
		}

		// If the drawer was open, it is closed and the press is consumed; otherwise the parent's
		// back handling runs.
		return menuUtil.closeDrawerIfOpen() || super.onBackPressed();
	}

	public CropFragment() {
		super("CropFragment");
		this.setMode(Mode.MODE_CROP);
	}

	/**
	 * Static, so the CropMenuHandler singleton can call it without a fragment instance.
	 */
	public static final void onMenuItemClick(MenuItem it) {
		EraserMenuTitles titles = EraserMenuTitles.INSTANCE;
		Intrinsics.checkNotNullParameter(it, "it");
		titles.updateTitle(it);
	}

	/**
	 * Adapts onMenuItemClick to the Kotlin Function1 the drawer controller takes, returning Unit.
	 */
	public static final class CropMenuHandler extends Lambda implements Function1 {
		public static final CropFragment.CropMenuHandler INSTANCE = new CropFragment.CropMenuHandler();

		CropMenuHandler() {
			super(1);
		}

		@Override
		public Object invoke(Object obj) {
			CropFragment.onMenuItemClick((MenuItem)obj);
			return Unit.INSTANCE;
		}
	}
}
