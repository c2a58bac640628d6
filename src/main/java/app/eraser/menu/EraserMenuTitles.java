/*
 * Sets a navigation menu item's title to the translated text for its id, through one shared
 * stateless instance.
 */
package app.eraser.menu;

import android.view.MenuItem;

import yo.app.R;

public final class EraserMenuTitles {
    public static final EraserMenuTitles INSTANCE = new EraserMenuTitles();

    private EraserMenuTitles() {
    }

    public final void updateTitle(MenuItem item) {
        // Only these four ids get a title; any other item keeps the one it already has.
        switch (item.getItemId()) {
            case R.id.menu_horizon:
                item.setTitle(rs.lib.mp.locale.Translator.translate("Horizon Level"));
                break;
            case R.id.menu_edit:
                item.setTitle(rs.lib.mp.locale.Translator.translate("Erase the sky"));
                break;
            case R.id.menu_crop:
                item.setTitle(rs.lib.mp.locale.Translator.translate("Pan and Crop"));
                break;
            case R.id.menu_props:
                item.setTitle(rs.lib.mp.locale.Translator.translate("Properties"));
                break;
        }
    }
}
