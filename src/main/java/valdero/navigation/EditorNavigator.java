package valdero.navigation;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.eraser.ui.EraserFragmentNavigator;

/**
 * Moves the photo editor between its screens, through EraserFragmentNavigator on the activity's
 * fragment manager. A jump keeps the screen it left on the back stack, under the first-screen
 * name, so a step that ends goes back to the first screen; a step that ends the first screen ends
 * the editor.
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

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    public void openCrop() {
        EraserFragmentNavigator.showCrop(fm(), true, true, true);
    }

    public void openEdit() {
        EraserFragmentNavigator.openEditor(fm(), true, true);
    }

    public void openEditFromCrop() {
        EraserFragmentNavigator.openPanel(fm(), true, true, true);
    }

    public void openHorizon() {
        EraserFragmentNavigator.showHorizonLevel(fm(), true);
    }

    public void openProperties() {
        EraserFragmentNavigator.openPage(fm(), true);
    }

    /** Opens the step that follows step. */
    public void openStep(EditorStep step) {
        switch (step) {
            case OUTLINE:
                openHorizon();
                break;
            case HORIZON_LEVEL:
                openCrop();
                break;
            case CROP:
                openProperties();
                break;
        }
    }

    /** The current step is done with its changes. */
    public void finishStep() {
        leave(Activity.RESULT_OK);
    }

    /** The current step is left without its changes. */
    public void cancelStep() {
        leave(Activity.RESULT_CANCELED);
    }

    /** Ends the editor. */
    public void close() {
        activity.finish();
    }

    private void leave(int result) {
        FragmentManager fm = fm();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if ("first_fragment".equals(fm.getBackStackEntryAt(i).getName())) {
                EraserFragmentNavigator.popFirstFragment(fm);
                return;
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            activity.setResult(result);
            activity.finish();
        }
    }
}
