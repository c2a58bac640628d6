package valdero.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.editor.valdero.fragments.DefaultFragment;
import app.editor.valdero.fragments.HorizonLevelFragment;
import app.editor.valdero.fragments.PageFragment;
import valdero.fragments.BlurFragment;
import valdero.fragments.CropFragment;
import valdero.viewmodel.EraserViewModel;
import valdero.viewmodel.Screen;
import yo.app.R;
import yo.valdero.core.PhotoData;

/**
 * Hands the editor screens' own controls to the activity's EraserViewModel, which shows the
 * screens: forward goes to onForwardClick of the screen shown, the drawer's jumps to navigateTo*,
 * a step done with its changes saves the landscape, a step left without them and close go back.
 */
public class EditorNavigator {
    /** The activity that shows the editor's screens. */
    public interface Owner {
        EditorNavigator getNavigator();
    }

    private final FragmentActivity activity;

    public EditorNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    private EraserViewModel viewModel() {
        return new ViewModelProvider(activity).get(EraserViewModel.class);
    }

    /** The screen shown; the first placeholder is the rotate screen, a later one the eraser choice. */
    public Screen getScreen() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment screen = fm.findFragmentById(R.id.sky_eraser_fragment_container);
        if (screen instanceof BlurFragment) return Screen.OUTLINE;
        if (screen instanceof HorizonLevelFragment) return Screen.HORIZON_LEVEL;
        if (screen instanceof CropFragment) return Screen.CROP;
        if (screen instanceof PageFragment) return Screen.PROPERTIES;
        if (screen instanceof DefaultFragment) return fm.getBackStackEntryCount() == 0 ? Screen.ROTATE : Screen.ERASER_CHOICE;
        return Screen.SKY_EDITOR;
    }

    /** Forward from a screen that has no page of its own: the eraser choice takes a photo's own sky to its outline. */
    public void forward() {
        Screen screen = getScreen();
        PhotoData photoData = viewModel().currentLandscape;
        if (screen == Screen.ERASER_CHOICE && photoData != null && photoData.hasSky()) {
            viewModel().openOutline();
        } else {
            viewModel().onForwardClick(screen);
        }
    }

    public void openCrop() {
        viewModel().navigateToCrop();
    }

    public void openEdit() {
        viewModel().navigateToEdit();
    }

    public void openEditFromCrop() {
        viewModel().navigateToEdit();
    }

    public void openHorizon() {
        viewModel().navigateToHorizon();
    }

    public void openProperties() {
        viewModel().navigateToProps();
    }

    /** Forward from step. */
    public void openStep(EditorStep step) {
        viewModel().onForwardClick(Screen.valueOf(step.name()));
    }

    /** The current step is done with its changes: the landscape is saved, unless a save runs already. */
    public void finishStep() {
        if (!viewModel().isSaving()) {
            viewModel().saveLandscape();
        }
    }

    /** The current step is left without its changes. */
    public void cancelStep() {
        viewModel().onBackClick();
    }

    /** Ends the screen. */
    public void close() {
        viewModel().onCloseClick();
    }
}
