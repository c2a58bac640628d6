/*
 * Static helpers that build the eraser screens' fragments, give them a Bundle of flags and commit
 * them into sky_eraser_fragment_container. Every public method ends in commitFragment with add
 * set, so each new fragment is added on top of those already in the container. With replace set,
 * the last fragment the FragmentManager lists is removed in the same transaction and the
 * transaction goes on the back stack. That entry is named "first_fragment" when addToBackStack is
 * set, and popFirstFragment pops back through it.
 */
package app.eraser.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import valdero.fragments.BlurFragment;
import valdero.fragments.CropFragment;
import app.editor.valdero.fragments.DefaultFragment;
import app.editor.valdero.fragments.EditorFragment;
import app.editor.valdero.fragments.HorizonLevelFragment;
import app.editor.valdero.fragments.PageFragment;
import app.editor.valdero.fragments.PanelFragment;
import valdero.fragments.PreviewFragment;

import yo.app.R;

public class EraserFragmentNavigator {
    private static Bundle saveArgs(boolean save) {
        return createArgs(save, false);
    }

    /**
     * Both keys are always written; callers reuse arg_save_on_exit for different flags, such as
     * replace in openPageWithOptions and cropMenu in openPanelWithOptions.
     */
    private static Bundle createArgs(boolean save, boolean finishOnExit) {
        Bundle args = new Bundle();
        args.putBoolean("arg_save_on_exit", save);
        args.putBoolean("arg_finish_on_exit", finishOnExit);
        return args;
    }

    private static void showFragment(FragmentManager fm, Fragment fragment, Bundle args, boolean replace, boolean addToBackStack) {
        commitFragment(fm, fragment, args, replace, addToBackStack, true);
    }

    /**
     * Has no body, so transactions are committed with default settings.
     */
    private static void prepareTransaction(FragmentTransaction transaction) {
    }

    private static void commitFragment(FragmentManager fm, Fragment fragment, Bundle args, boolean replace, boolean addToBackStack, boolean add) {
        if (args != null) {
            fragment.setArguments(args);
        }
        Fragment current = null;
        // The last entry of getFragments counts as the current screen; with no fragments, nothing
        // is removed.
        if (fm.getFragments().size() > 0) {
            current = fm.getFragments().get(fm.getFragments().size() - 1);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        prepareTransaction(transaction);
        // add selects between the two container calls. showFragment always passes true.
        if (add) {
            transaction.add(R.id.sky_eraser_fragment_container, fragment);
        } else {
            transaction.replace(R.id.sky_eraser_fragment_container, fragment);
        }
        // Without replace, nothing is removed and the transaction is not put on the back stack.
        if (replace) {
            if (current != null) {
                transaction.remove(current);
            }
            // An unnamed entry still undoes this swap on back; only a named one marks where
            // popFirstFragment stops.
            transaction.addToBackStack(addToBackStack ? "first_fragment" : null);
        }
        transaction.commit();
    }

    private static void openFragment(FragmentManager fm, Fragment fragment, boolean replace, boolean addToBackStack) {
        showFragment(fm, fragment, null, replace, addToBackStack);
    }

    public static void popFirstFragment(FragmentManager fm) {
        // Pops entries down to and including the topmost "first_fragment" one; nothing happens if
        // no entry has that name.
        fm.popBackStack("first_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void openEditor(FragmentManager fm, boolean replace, boolean addToBackStack) {
        openEditorWithOptions(fm, replace, addToBackStack, false);
    }

    public static void openEditorWithOptions(FragmentManager fm, boolean replace, boolean addToBackStack, boolean finishOnExit) {
        // The editor always gets arg_save_on_exit false.
        Fragment fragment = new EditorFragment();
        showFragment(fm, fragment, createArgs(false, finishOnExit), replace, addToBackStack);
    }

    public static void openPage(FragmentManager fm, boolean replace) {
        openPageWithOptions(fm, replace, false);
    }

    public static void openPageWithOptions(FragmentManager fm, boolean replace, boolean finishOnExit) {
        Fragment fragment = new PageFragment();
        // Always removes the current fragment and adds an unnamed back stack entry; the replace
        // parameter only becomes arg_save_on_exit.
        showFragment(fm, fragment, createArgs(replace, finishOnExit), true, false);
    }

    public static void openPanel(FragmentManager fm, boolean replace, boolean addToBackStack, boolean cropMenu) {
        openPanelWithOptions(fm, replace, addToBackStack, cropMenu, false);
    }

    public static void openPanelWithOptions(FragmentManager fm, boolean replace, boolean addToBackStack, boolean cropMenu, boolean finishOnExit) {
        Fragment fragment = new PanelFragment();
        showFragment(fm, fragment, createArgs(cropMenu, finishOnExit), replace, addToBackStack);
    }

    public static void showDefaultFragment(FragmentManager fm, boolean replace) {
        // No Bundle is set, so DefaultFragment gets neither flag.
        openFragment(fm, new DefaultFragment(), replace, false);
    }

    public static void showHorizonLevel(FragmentManager fm, boolean save) {
        Fragment fragment = new HorizonLevelFragment();
        Bundle args = saveArgs(save);
        // preview_mode holds the enum ordinal, so reordering PreviewFragment.Mode changes what
        // each stored number means; this screen always replaces with an unnamed back stack entry.
        args.putInt("preview_mode", PreviewFragment.Mode.MODE_HORIZON_LEVEL.ordinal());
        showFragment(fm, fragment, args, true, false);
    }

    public static void showCrop(FragmentManager fm, boolean replace, boolean addToBackStack, boolean save) {
        showCropWithOptions(fm, replace, addToBackStack, save, false);
    }

    public static void showCropWithOptions(FragmentManager fm, boolean replace, boolean addToBackStack, boolean save, boolean finishOnExit) {
        Fragment fragment = new CropFragment();
        Bundle args = createArgs(save, finishOnExit);
        // Same Bundle layout as the other preview screens: the two flags plus the MODE_CROP
        // ordinal.
        args.putInt("preview_mode", PreviewFragment.Mode.MODE_CROP.ordinal());
        showFragment(fm, fragment, args, replace, addToBackStack);
    }

    public static void showBlurPreview(FragmentManager fm, boolean replace, boolean addToBackStack, boolean save, boolean finishOnExit) {
        Fragment fragment = new BlurFragment();
        Bundle args = createArgs(save, finishOnExit);
        args.putInt("preview_mode", PreviewFragment.Mode.MODE_BLUR.ordinal());
        showFragment(fm, fragment, args, replace, addToBackStack);
    }
}
