/*
 * Shows a landscape cover in a card: a thumbnail first, then the full cover over it. onCreate
 * reads the LandscapeItem from the "item" argument and hands it to a CoverViewModel shared through
 * the parent fragment. bindViews then subscribes to the model's cover event and thumbnail
 * callback, sizes both image views, and starts a load unless the item skips cover loading. Each
 * bitmap that arrives is scaled and shifted with a matrix to fill the visible area. A cached cover
 * is revealed at once and others fade in, and a reload asked for during a load runs once that
 * load's result arrives.
 */
package yo.host.ui.landscape.card;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.Log;
import core.base.android.ui.view.ViewUtils;
import app.eraser.ui.ViewAnimationHelper;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Listeners;
import yo.app.R;
import yo.host.ui.landscape.view.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * Shows the cover image of the landscape card.
 */

public final class CoverFragment extends Fragment {
	/**
	 * Builds instances that carry the item argument onCreate requires.
	 */
	public static final Factory factory = new Factory();
	private Bitmap coverBitmap;
	/**
	 * Full cover height in pixels from the landscape_cover_height dimension, read in onCreate; the
	 * visible image area is this minus topOffset.
	 */
	private int coverHeight;
	private CoverViewModel viewModel;
	/**
	 * Starts true; while true, native landscapes are aligned to the bottom edge, and when false
	 * every image is centered vertically.
	 */
	private boolean useNativeAlignment = true;
	private ImageView coverView;
	private ImageView thumbnailView;
	/**
	 * Set when reload is called during a load; the cover observer then starts one more load after
	 * the current result, and loadCover clears it.
	 */
	private boolean reloadPending;
	private LandscapeItem landscapeItem;
	/**
	 * Pixels cut from the top of the cover area, set by setCoverOffset; it must be set before
	 * bindViews to affect the view heights.
	 */
	private int topOffset;
	/**
	 * Added to the model's cover event in bindViews and removed in onDestroy, so this one instance
	 * is kept for the removal to match.
	 */
	private final EventListener<CoverLoadResult> coverObserver = Listeners.create(new CoverObserver());

	private void onThumbnailLoaded(Bitmap bitmap) {
		applyThumbnailImage(bitmap);
	}

	/**
	 * Uses one uniform scale, the larger of width-fit and height-fit, so the image covers the
	 * screen width and the height coverHeight minus topOffset, then shifts it to center the
	 * overflow. For example, a 1000x400 bitmap on a 1080-wide screen with 600 visible pixels gives
	 * scales 1.08 and 1.5, so 1.5 is used; the image becomes 1500x600 and moves left by 210.
	 */
	private void applyCoverImage(Bitmap bitmap) {
		Log.log("CoverFragment", "applyCoverImageWithTransformation");
		ImageView imageView = this.coverView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
		}

		imageView.setImageBitmap(bitmap);
		Resources resources = this.getResources();
		Intrinsics.checkNotNullExpressionValue(resources, "resources");
		// Scale so the bitmap fills both the screen width and the visible height
		float screenWidth = resources.getDisplayMetrics().widthPixels;
		float widthScale = screenWidth / bitmap.getWidth();
		float visibleHeight = (float)this.coverHeight - (float)this.topOffset;
		float heightScale = visibleHeight / bitmap.getHeight();
		if (heightScale > widthScale) {
			widthScale = heightScale;
		}

		Matrix matrix = new Matrix();
		matrix.setScale(widthScale, widthScale);
		float bitmapWidthScaled = bitmap.getWidth() * widthScale;
		float bitmapHeightScaled = bitmap.getHeight() * widthScale;
		// Overflow past the visible area on each axis; never negative, because the chosen scale
		// fills both dimensions.
		float xTranslate = bitmapWidthScaled - screenWidth;
		float yTranslate = bitmapHeightScaled - visibleHeight;
		// Centered horizontally; native landscapes are aligned to the bottom, others centered vertically
		if (this.useNativeAlignment) {
			LandscapeInfo.Companion companion = LandscapeInfo.Companion;
			LandscapeItem item = this.landscapeItem;
			if (item == null) {
				Intrinsics.throwUninitializedPropertyAccessException("landscapeItem");
			}

			if (companion.isNative(item.landscapeId)) {
				// Moving up by the full vertical overflow puts the bitmap's bottom edge at the
				// visible bottom; a 1080x1000 bitmap at scale 1 with 600 visible pixels moves up
				// 400, where centering would move it up 200.
				matrix.postTranslate(xTranslate / 2.0F * -1.0F, yTranslate * -1.0F);
			} else {
				matrix.postTranslate(xTranslate / 2.0F * -1.0F, yTranslate / 2.0F * -1.0F);
			}
		} else {
			matrix.postTranslate(xTranslate / 2.0F * -1.0F, yTranslate / 2.0F * -1.0F);
		}

		imageView = this.coverView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
		}

		// setImageMatrix only takes effect with the MATRIX scale type; other scale types compute
		// their own matrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView = this.coverView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
		}

		imageView.setImageMatrix(matrix);
	}

	/**
	 * Same fit and alignment rule as applyCoverImage, applied to the thumbnail view.
	 */
	private void applyThumbnailImage(Bitmap bitmap) {
		Log.log("CoverFragment", "applyThumbnailBitmapWithTransformation");
		ImageView imageView = this.thumbnailView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeThumbnailCover");
		}

		imageView.setImageBitmap(bitmap);
		Resources resources = this.getResources();
		Intrinsics.checkNotNullExpressionValue(resources, "resources");
		// Scale so the bitmap fills both the screen width and the visible height
		float screenWidth = resources.getDisplayMetrics().widthPixels;
		float widthScale = screenWidth / bitmap.getWidth();
		float visibleHeight = (float)this.coverHeight - (float)this.topOffset;
		float heightScale = visibleHeight / bitmap.getHeight();
		if (heightScale > widthScale) {
			widthScale = heightScale;
		}

		Matrix matrix = new Matrix();
		matrix.setScale(widthScale, widthScale);
		float bitmapWidthScaled = bitmap.getWidth() * widthScale;
		float bitmapHeightScaled = bitmap.getHeight() * widthScale;
		float xTranslate = bitmapWidthScaled - screenWidth;
		float yTranslate = bitmapHeightScaled - visibleHeight;
		// Centered horizontally; native landscapes are aligned to the bottom, others centered vertically
		if (this.useNativeAlignment) {
			LandscapeInfo.Companion companion = LandscapeInfo.Companion;
			LandscapeItem item = this.landscapeItem;
			if (item == null) {
				Intrinsics.throwUninitializedPropertyAccessException("landscapeItem");
			}

			if (companion.isNative(item.landscapeId)) {
				matrix.postTranslate(xTranslate / 2.0F * -1.0F, yTranslate * -1.0F);
			} else {
				matrix.postTranslate(xTranslate / 2.0F * -1.0F, yTranslate / 2.0F * -1.0F);
			}
		} else {
			matrix.postTranslate(xTranslate / 2.0F * -1.0F, yTranslate / 2.0F * -1.0F);
		}

		imageView = this.thumbnailView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeThumbnailCover");
		}

		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView = this.thumbnailView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeThumbnailCover");
		}

		imageView.setImageMatrix(matrix);
	}

	/**
	 * Starts a model load only when none is running; a call during a load does nothing and leaves
	 * reloadPending as it is, so a pending reload still runs later.
	 */
	private void loadCover() {
		CoverViewModel model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		boolean isLoading = model.getLoading().getValue();
		Log.log("CoverFragment", "loadCover: isLoading=" + isLoading);
		if (isLoading) {
			return;
		}

		// Cleared before starting, since this load serves any pending reload.
		this.reloadPending = false;
		model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		model.loadCover();
	}

	/**
	 * Stores and places the bitmap, then shows the cover view that bindViews hid; instantly is the
	 * result's cached flag, so cached covers appear at once and fresh ones fade in.
	 */
	private void revealCover(Bitmap bitmap, boolean instantly) {
		Log.log("CoverFragment", "revealCoverWithBitmap: " + bitmap);
		this.coverBitmap = bitmap;
		this.applyCoverImage(bitmap);
		ImageView cover;
		if (instantly) {
			cover = this.coverView;
			if (cover == null) {
				Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
			}

			ViewUtils.setVisible(cover, true);
		} else {
			cover = this.coverView;
			if (cover == null) {
				Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
			}

			(new ViewAnimationHelper(cover)).fadeIn();
		}

	}

	/**
	 * The item argument and the parent fragment are both required, and a missing one throws
	 * IllegalStateException, so the fragment must be built by Factory and hosted as a child
	 * fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.log("CoverFragment", "onCreate");
		this.coverHeight = this.getResources().getDimensionPixelSize(R.dimen.landscape_cover_height);
		Bundle arguments = this.getArguments();
		if (arguments == null) {
			throw new IllegalStateException("Required value was null.");
		} else {
			Parcelable item = arguments.getParcelable("item");
			if (item == null) {
				throw new IllegalStateException("Required value was null.");
			} else {
				this.landscapeItem = (LandscapeItem)item;
				Fragment parentFragment = this.getParentFragment();
				if (parentFragment == null) {
					throw new IllegalStateException("Required value was null.");
				} else {
					// The model is owned by the parent fragment, so anything else that asks the
					// parent for a CoverViewModel gets this same instance.
					CoverViewModel providedModel = ViewModelProviders.of(parentFragment).get(CoverViewModel.class);
					Intrinsics.checkNotNullExpressionValue(providedModel, "ViewModelProviders.of(ch…verViewModel::class.java)");
					this.viewModel = providedModel;
					CoverViewModel model = this.viewModel;
					if (model == null) {
						Intrinsics.throwUninitializedPropertyAccessException("viewModel");
					}

					LandscapeItem landscape = this.landscapeItem;
					if (landscape == null) {
						Intrinsics.throwUninitializedPropertyAccessException("landscapeItem");
					}

					model.setLandscapeItem(landscape);
				}
			}
		}
	}

	/**
	 * Disposes the shared model and removes the cover observer, so later cover events no longer
	 * call back into this fragment.
	 */
	@Override
	public void onDestroy() {
		Log.log("CoverFragment", "onDestroy");
		CoverViewModel model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		model.dispose();
		model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		model.getOnCoverLoaded().remove(this.coverObserver);
		this.reloadPending = false;
		super.onDestroy();
	}

	/**
	 * Must run after onCreate, which sets the model and item it uses, and after setCoverOffset,
	 * since the view heights use topOffset.
	 */
	public final void bindViews(View view) {
		Intrinsics.checkNotNullParameter(view, "view");
		CoverViewModel model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		model.getOnCoverLoaded().add(this.coverObserver);
		model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		model.setOnThumbnailLoaded(new ThumbnailCallback(this));
		View thumbnailRoot = view.findViewById(R.id.blurred_card);
		Intrinsics.checkNotNullExpressionValue(thumbnailRoot, "view.findViewById(R.id.blurred_card)");
		this.thumbnailView = (ImageView)thumbnailRoot;
		ImageView imageView = this.thumbnailView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeThumbnailCover");
		}

		// -1 is MATCH_PARENT, so the view has full width and the visible height of coverHeight
		// minus topOffset.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, this.coverHeight - this.topOffset);
		imageView.setLayoutParams(layoutParams);
		View coverRoot = view.findViewById(R.id.card);
		Intrinsics.checkNotNullExpressionValue(coverRoot, "view.findViewById(R.id.card)");
		this.coverView = (ImageView)coverRoot;
		imageView = this.coverView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
		}

		ImageView thumbnail = this.thumbnailView;
		if (thumbnail == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeThumbnailCover");
		}

		// The cover view takes the thumbnail's layout params, so both occupy the same area.
		imageView.setLayoutParams(thumbnail.getLayoutParams());
		imageView = this.coverView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeCover");
		}

		// The cover stays hidden until revealCover runs, and the thumbnail is cleared of any
		// previous image.
		ViewUtils.setVisible(imageView, false);
		imageView = this.thumbnailView;
		if (imageView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeThumbnailCover");
		}

		imageView.setImageDrawable(null);
		LandscapeItem item = this.landscapeItem;
		if (item == null) {
			Intrinsics.throwUninitializedPropertyAccessException("landscapeItem");
		}

		// Items flagged to skip cover loading keep the hidden cover and the empty thumbnail.
		if (item.skipCoverLoading) {
			return;
		}

		this.loadCover();
	}

	/**
	 * If a load is running, this only marks reloadPending and the cover observer starts the load
	 * when the current result arrives; otherwise it loads now.
	 */
	public final void reload() {
		Log.log("CoverFragment", "reload: isLoading=" + this.viewModel.getLoading().getValue().booleanValue());
		CoverViewModel model = this.viewModel;
		if (model == null) {
			Intrinsics.throwUninitializedPropertyAccessException("viewModel");
		}

		boolean isLoading = model.getLoading().getValue();
		if (isLoading) {
			this.reloadPending = true;
		} else {
			model = this.viewModel;
			if (model == null) {
				Intrinsics.throwUninitializedPropertyAccessException("viewModel");
			}

			model.loadCover();
		}
	}

	/**
	 * Read by the next bindViews layout and the next image placement; views already placed are not
	 * updated.
	 */
	public final void setCoverOffset(int offset) {
		this.topOffset = offset;
	}

	public static final class Factory {
		private Factory() {
		}

		/**
		 * Stores the item under the "item" key that onCreate reads back.
		 */
		public final CoverFragment create(LandscapeItem item) {
			Intrinsics.checkNotNullParameter(item, "item");
			CoverFragment fragment = new CoverFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("item", item);
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	/**
	 * Given to the model as its thumbnail callback; invoke forwards each bitmap to the fragment's
	 * thumbnail placement and returns Unit.
	 */
	private static final class ThumbnailCallback extends Lambda<Unit> implements Function1<Bitmap, Unit> {
		private final CoverFragment fragment;

		public void onLoaded(Bitmap bitmap) {
			Intrinsics.checkNotNullParameter(bitmap, "bitmap");
			this.fragment.onThumbnailLoaded(bitmap);
		}

		@Override
		public Unit invoke(Bitmap bitmap) {
			onLoaded(bitmap);
			return Unit.INSTANCE;
		}

		ThumbnailCallback(CoverFragment fragment) {
			super(1);
			this.fragment = fragment;
		}
	}

	/**
	 * Handles the model's cover event; a result without a bitmap reveals nothing but still
	 * triggers a pending reload.
	 */
	private final class CoverObserver extends Lambda<Unit> implements Function1<CoverLoadResult, Unit> {
		CoverObserver() {
			super(1);
		}

		public void onEvent(CoverLoadResult result) {
			if (result != null) {
				Bitmap bitmap = result.getBitmap();
				if (bitmap != null) {
					CoverFragment.this.revealCover(bitmap, result.isCached());
				}
			}

			Log.log("CoverFragment", "onCoverLoadingResult: isReloadPending=" + CoverFragment.this.reloadPending);
			// Runs the reload that was requested while the load that just finished was running.
			if (CoverFragment.this.reloadPending) {
				CoverFragment.this.loadCover();
			}

		}

		@Override
		public Unit invoke(CoverLoadResult result) {
			onEvent(result);
			return Unit.INSTANCE;
		}
	}
}
