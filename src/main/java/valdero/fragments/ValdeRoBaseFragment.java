package valdero.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import valdero.navigation.EditorNavigator;
import valdero.viewmodel.EraserViewModel;
import yo.app.R;
import yo.valdero.core.PhotoData;

/**
 * A screen of the photo editor. The photo being edited is the activity's EraserViewModel
 * landscape; it is handed to the screen once its view exists (onPhotoDataLoaded, then
 * onPhotoUpdated). Leaving the screen asks it to store its state (onDismissRequested) and then
 * closes it (onClose), which moves the editor on through the activity's navigator.
 */
public abstract class ValdeRoBaseFragment extends Fragment {
    public static final String ARG_SAVE_ON_EXIT = "arg_save_on_exit";
    public static final String ARG_FINISH_ON_EXIT = "arg_finish_on_exit";

    /** Whether usage events are sent. */
    public static final class Session {
        public boolean isTrackingEnabled() {
            return true;
        }
    }

    /** The data the screen's loaders work on. */
    public final class DataHolder {
        public PhotoData getData() {
            return getPhotoData();
        }
    }

    protected final String logTag;
    private final Session session = new Session();
    private final DataHolder valdeRoDataHolder = new DataHolder();
    private boolean changed;
    private boolean saved;
    private boolean photoDelivered;
    private ViewGroup shownGuide;

    public ValdeRoBaseFragment(String name) {
        logTag = name;
    }

    public PhotoData getPhotoData() {
        if (getActivity() == null) {
            return null;
        }
        return new ViewModelProvider(requireActivity()).get(EraserViewModel.class).currentLandscape;
    }

    public EditorNavigator getNavigator() {
        return ((EditorNavigator.Owner) requireActivity()).getNavigator();
    }

    public Session getSession() {
        return session;
    }

    public DataHolder getValdeRoDataHolder() {
        return valdeRoDataHolder;
    }

    public abstract String getTitle();

    public boolean isSkyWanted() {
        return true;
    }

    public boolean isNextEnabled() {
        return true;
    }

    /** The photo and its mask are there to make a preview from. */
    public boolean isPreviewAvailable() {
        PhotoData photoData = getPhotoData();
        return photoData != null && photoData.photo != null && photoData.mask != null;
    }

    public boolean hasChanges() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Leaving by back may complete the editing. */
    public boolean isFinishAllowed() {
        return getArguments() != null && getArguments().getBoolean(ARG_FINISH_ON_EXIT, false);
    }

    /** The editing was completed with its changes kept. */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Ends the screen's editing: the screen stores its state and closes. save keeps the changes
     * when the screen was opened to save on exit.
     */
    public void completeEditing(boolean save) {
        saved = save && getArguments() != null && getArguments().getBoolean(ARG_SAVE_ON_EXIT, false);
        onDismissRequested();
        onClose();
    }

    /** Back pressed; true when the screen used it. */
    public boolean onBackPressed() {
        return false;
    }

    protected void onClose() {
    }

    protected void onPhotoDataLoaded(PhotoData photoData) {
    }

    protected void onPhotoUpdated() {
    }

    protected void onDismissRequested() {
    }

    protected void releaseResources() {
    }

    public void showProgress() {
        setProgressVisible(true);
    }

    public void hideProgress() {
        setProgressVisible(false);
    }

    private void setProgressVisible(boolean visible) {
        View view = getView();
        View progress = view != null ? view.findViewById(R.id.progress) : null;
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows text in a guide section, whose first child is its text view. */
    protected void showGuide(ViewGroup guide, String text) {
        hideGuide();
        ((TextView) guide.getChildAt(0)).setText(text);
        guide.setVisibility(View.VISIBLE);
        shownGuide = guide;
    }

    protected void hideGuide() {
        if (shownGuide != null) {
            shownGuide.setVisibility(View.GONE);
            shownGuide = null;
        }
    }

    /** Makes the screen's toolbar the activity's action bar, titled by the screen. */
    protected void updateToolbar() {
        View view = getView();
        Toolbar toolbar = view != null ? (Toolbar) view.findViewById(R.id.toolbar) : null;
        if (toolbar == null || !(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!photoDelivered) {
            photoDelivered = true;
            PhotoData photoData = getPhotoData();
            if (photoData != null) {
                onPhotoDataLoaded(photoData);
                onPhotoUpdated();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoDelivered = false;
        shownGuide = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }
}
