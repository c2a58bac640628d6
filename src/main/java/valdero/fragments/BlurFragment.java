/*
 * Runs the blur screen of the photo editor: it blurs the masked part of the photo and shows the
 * result as a preview, driven by three sliders. The outline slider sets both the radius and the
 * scale sliders at once, and each user change ends in updatePreview, which rebuilds the preview
 * from the current photo and mask. For a saved photo it may decode the picture and mask from file
 * in the background; these bitmaps then take precedence over the photo data's own. On dismiss or
 * apply, the slider positions are written into the default view's manifest, and they seed the
 * outline slider the next time the screen opens.
 */
package valdero.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.slider.Slider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.Logger;
import app.eraser.menu.EraserMenuTitles;
import app.eraser.menu.NavigationDrawerController;

import core.base.android.ui.view.ViewUtils;

import rs.lib.mp.RsConfig;
import rs.lib.mp.RsSystem;
import rs.lib.mp.locale.LocaleManager;

import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;
import yo.lib.gl.stage.landscape.photo.LoadFileLandscapeTask;

/**
 * Apply blur to masked part of the image
 */
public class BlurFragment extends PreviewFragment {

    /**
     * Holds the picture and mask decoded from file for a saved photo; while a field is null,
     * getPhoto and getMask fall back to the photo data. The fragment owns it and frees it in
     * onDestroy.
     */
    public static final class PreviewBitmaps {

        private Bitmap maskBitmap;
        private Bitmap pictureBitmap;

        PreviewBitmaps() {

        }

        /**
         * Frees whichever of the two bitmaps were set and skips null ones; the fields keep their
         * references afterwards.
         */
        public final void recycle() {
            Bitmap it = this.pictureBitmap;
            if (it != null) it.recycle();
            it = this.maskBitmap;
            if (it != null) it.recycle();
        }

        public final Bitmap getMaskBitmap() {
            return maskBitmap;
        }

        public final Bitmap getPictureBitmap() {
            return pictureBitmap;
        }

        public final void setMaskBitmap(Bitmap maskBitmap) {
            this.maskBitmap = maskBitmap;
        }

        public final void setPictureBitmap(Bitmap pictureBitmap) {
            this.pictureBitmap = pictureBitmap;
        }
    }

    /**
     * A single callback shared with the drawer controller: it refreshes the title of each menu
     * item it receives through EraserMenuTitles and returns Unit, as a Kotlin Function1 must.
     */
    public static final class EraserMenuHandler extends Lambda implements Function1 {
        public static final EraserMenuHandler instance = new EraserMenuHandler();

        EraserMenuHandler() {
            super(1);
        }

        public final void onMenuItemClick(MenuItem it) {
            Intrinsics.checkNotNullParameter(it, "it");
            EraserMenuTitles.INSTANCE.updateTitle(it);
        }

        @Override
        public Object invoke( Object obj) {
            onMenuItemClick((MenuItem)obj);
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    private NavigationDrawerController navigationMenuUtil;
    /**
     * Both start as NaN; updatePreview overwrites them before any preview is built from them.
     */
    private final BlurParams blurParams = new BlurParams(Float.NaN, Float.NaN);
    private final PreviewBitmaps bitmapHolder = new PreviewBitmaps();
    public static final BlurFragment.Companion companion = new BlurFragment.Companion();

    public BlurFragment() {
        super("BlurFragment");
        this.setMode(Mode.MODE_BLUR);
    }

    /**
     * A bitmap loaded from file wins over photoData's photo; if neither exists, the null check
     * throws.
     */
    private final Bitmap getPhoto() {
        Bitmap bm = this.bitmapHolder.getPictureBitmap();
        if (bm != null) {
            return bm;
        } else {
            bm = getPhotoData().photo;
            Intrinsics.checkNotNullExpressionValue(bm, "photoData.photo");
            return bm;
        }
    }

    /**
     * Follows the same precedence as getPhoto, but for the mask.
     */
    private final Bitmap getMask() {
        Bitmap bm = this.bitmapHolder.getMaskBitmap();
        if (bm != null) {
            return bm;
        } else {
            bm = getPhotoData().mask;
            Intrinsics.checkNotNullExpressionValue(bm, "photoData.mask");
            return bm;
        }
    }

    /**
     * Maps the slider position to a radius of position*24+1, so position 0 gives 1, 0.5 gives 13
     * and 1 gives 25.
     */
    private final float getBlurRadius() {
        return this.getBlurRadiusSlider().getValue() * 24 + 1.0f;
    }

    /**
     * Returns 0.9 times the slider position; with the 0.1 to 1 range set in onPhotoUpdated this
     * spans 0.09 to 0.9, so position 0.5 gives 0.45.
     */
    private final float getBlurScale() {
        return this.getBlurScaleSlider().getValue() * 0.9f;
    }

    private final Slider getBlurRadiusSlider() {
        View view = this.getRootView().findViewById(R.id.blur_radius);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.blur_radius)");
        return (Slider)view;
    }

    private final Slider getBlurScaleSlider() {
        View view = this.getRootView().findViewById(R.id.blur_sampling);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.blur_sampling)");
        return (Slider)view;
    }

    private final View getBottomControlsContainer() {
        View view = this.getRootView().findViewById(R.id.blur_container);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.blur_container)");
        return view;
    }

    private final Slider getOutlineSlider() {
        View view = this.getBottomControlsContainer().findViewById(R.id.outline);
        Intrinsics.checkNotNullExpressionValue(view, "bottomControlsContainer.findViewById(R.id.outline)");
        return (Slider)view;
    }

    private final TextView getTitleView() {
        View view = this.getBottomControlsContainer().findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(view, "bottomControlsContainer.findViewById(R.id.title)");
        return (TextView)view;
    }

    /**
     * Every view lookup here goes through this method, so any of them called while the fragment
     * has no view throws IllegalStateException.
     */
    private final View getRootView() {
        View view = this.getView();
        if (view == null) {
            throw new IllegalStateException("Required value was null.");
        }

        return view;
    }

    private final View getCropViewContainer() {
        View view = this.getRootView().findViewById(R.id.crop_view_container);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.crop_view_container)");
        return view;
    }

    /**
     * Both values are read again from their sliders, so a change to either slider rebuilds the
     * preview with the current pair.
     */
    private final void applyRadiusChange() {
        this.updatePreview(this.getBlurRadius(), this.getBlurScale());
    }

    private final void applyScaleChange() {
        this.updatePreview(this.getBlurRadius(), this.getBlurScale());
    }

    /**
     * One outline value drives both controls: radius = outline*24+1 and scale = 0.2-0.1*outline,
     * so outline 0.5 gives radius 13 and scale 0.15. The radius and scale sliders are moved to the
     * positions that reproduce these values (0.5 and about 0.167), which keeps getBlurRadius and
     * getBlurScale consistent. Their listeners skip these changes because they are not from the
     * user.
     */
    private final void applyOutline() {
        float outline = this.getOutlineSlider().getValue();
        Logger.debug(logTag, "onApplyOutline: outline=" + outline);
        float radius = outline * 24 + 1.0f;
        this.getBlurRadiusSlider().setValue((radius - 1) / 24);
        float scale = 0.2f - 0.1f * outline;
        this.getBlurScaleSlider().setValue(scale / 0.9f);
        this.updatePreview(radius, scale);
    }

    /**
     * Throws if onViewCreated has not created the controller yet or if the view is gone.
     */
    private final void setupNavigationMenu() {
        NavigationDrawerController menuUtil = navigationMenuUtil;
        if (menuUtil == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationMenuUtil");
        }
        View view = this.getView();
        if (view == null) {
            throw new IllegalStateException("Required value was null.");
        }

        menuUtil.setup(view, R.menu.eraser_blur_navigation_menu, EraserMenuHandler.instance, new Function1() {
            // Each known item opens its screen through the navigator, and unknown ids do nothing;
            // false is returned in every case.
            public final boolean onMenuItemSelected(MenuItem it) {
                Intrinsics.checkNotNullParameter(it, "it");
                switch (it.getItemId()) {
                    case R.id.menu_crop:
                        getNavigator().openCrop();
                        break;
                    case R.id.menu_edit:
                        getNavigator().openEdit();
                        break;
                    case R.id.menu_horizon:
                        getNavigator().openHorizon();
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

    /**
     * Stores the pair in blurParams and then builds a new preview from the current photo and mask,
     * so the preview always reflects the last values passed in.
     */
    private final void updatePreview(float radius, float scale) {
        Logger.info(logTag, "updatePreview: scale=" + scale + ", radius=" + radius);
        this.blurParams.setBlurRadius(radius);
        this.blurParams.setBlurScale(scale);
        this.showPreview(this.makePreviewBitmap(this.getPhoto(), this.getMask(), this.blurParams));
    }

    /**
     * Shows the blur controls and hides the crop container, seeds the outline slider, wires the
     * three slider listeners and draws a first preview at once. The listeners are added again on
     * each call.
     */
    @Override
    protected void onPhotoUpdated() {
        ViewUtils.setVisible(this.getBottomControlsContainer(), true);
        ViewUtils.setVisible(this.getCropViewContainer(), false);
        yo.valdero.core.PhotoData photoData = getPhotoData();
        if (photoData != null) {
            // onDismissRequested stores the radius slider position here, so the value is read back
            // as a slider position; NaN means nothing was stored and becomes 0.
            float blurRadius = photoData.landscapeInfo.getDefaultView().getManifest().getMaskBlurRadius();
            if (Float.isNaN(blurRadius)) {
                blurRadius = 0;
            }

            this.getTitleView().setText(LocaleManager.translate("Sky edge"));
            this.getOutlineSlider().setValue(blurRadius * 24 / 24);
            this.getOutlineSlider().addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public final void onValueChange(Slider slider, float value, boolean fromUser) {
                    Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");
                    // Programmatic setValue calls, such as those in applyOutline, are ignored, so
                    // the listeners do not re-enter and do not mark the photo changed.
                    if (fromUser) {
                        setChanged(true);
                        applyOutline();
                    }

                }
            });
            this.getOutlineSlider().setLabelBehavior(2);
            // This first preview uses the photo data's bitmaps, because no file load has finished
            // yet.
            this.applyOutline();
            this.getBlurRadiusSlider().addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public final void onValueChange(Slider slider, float value, boolean fromUser) {
                    Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");
                    if (fromUser) {
                        setChanged(true);
                        applyRadiusChange();
                    }

                }
            });
            // Sets the scale slider's range, which bounds getBlurScale to 0.09 to 0.9.
            this.getBlurScaleSlider().setValueFrom(0.1F);
            this.getBlurScaleSlider().setValueTo(1.0F);
            this.getBlurScaleSlider().addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public final void onValueChange(Slider slider, float value, boolean fromUser) {
                    Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");
                    if (fromUser) {
                        setChanged(true);
                        applyScaleChange();
                    }

                }
            });
            // Only saved photos load from file, and only when the config asks for it; progress
            // stays visible until the task signals finish.
            if (RsConfig.loadPhotoFromFile && !photoData.isNewPhoto()) {
                this.showProgress();
                LandscapeViewInfo viewInfo = this.getPhotoData().landscapeInfo.getDefaultView();
                final LoadFileLandscapeTask task = new LoadFileLandscapeTask(viewInfo);
                task.onFinishSignal.add(new Function1() {
                    @Override
                    public Object invoke(Object event) {
                        hideProgress();
                        // From here on, getPhoto and getMask return these bitmaps instead of the
                        // photo data's.
                        bitmapHolder.setPictureBitmap(task.getPictureBitmap());
                        bitmapHolder.setMaskBitmap(task.getMaskBitmap());
                        // Redraw the preview from the loaded bitmaps on the main thread
                        RsSystem.getMainThreadController().post(new Function0() {
                            @Override
                            public Object invoke() {
                                // Nothing to redraw once the screen was left during the load.
                                if (getView() != null) applyOutline();
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
                task.start();
            }
        }
    }

    /**
     * Writes the raw slider positions, not the derived radius and scale, into the manifest;
     * onPhotoUpdated reads the radius position back into the outline slider.
     */
    @Override
    protected void onDismissRequested() {
        yo.valdero.core.PhotoData photoData = getPhotoData();
        if (photoData != null) {
            LandscapeViewInfo defaultView = photoData.landscapeInfo.getDefaultView();
            defaultView.getManifest().setMaskBlurRadius(this.getBlurRadiusSlider().getValue());
            defaultView.getManifest().setMaskBlurScale(this.getBlurScaleSlider().getValue());
            Logger.debug(logTag, "doStoreChanges: scale=" + this.getBlurScaleSlider().getValue() + ", radius=" + this.getBlurRadiusSlider().getValue());
        }

    }

    /**
     * The screen is left forward: its values go into the photo's manifest as on dismiss.
     */
    @Override
    protected void applyChanges() {
        this.onDismissRequested();
    }

    @Override
    public boolean onBackPressed() {
        NavigationDrawerController menuUtil = navigationMenuUtil;
        if (menuUtil == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationMenuUtil");
        }

        // An open drawer consumes the back press first, as on crop.
        return menuUtil.closeDrawerIfOpen() || super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The bitmaps are freed here rather than in onDestroyView, so they survive a recreation of
        // the view.
        this.bitmapHolder.recycle();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        NavigationDrawerController menuUtil = navigationMenuUtil;
        if (menuUtil == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationMenuUtil");
        }

        // The drawer listener is removed before the view goes away; the controller stays until the
        // next onViewCreated replaces it.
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

        // A new controller is made on each view creation, and onBackPressed and onDestroyView
        // depend on it being set here.
        this.navigationMenuUtil = new NavigationDrawerController( activity);
        yo.valdero.core.PhotoData photoData = this.getPhotoData();
        Intrinsics.checkNotNullExpressionValue(photoData, "photoData");
        // New photos get no drawer menu, though the controller still exists.
        if (!photoData.isNewPhoto()) {
            this.setupNavigationMenu();
        }

    }
}
