/*
 * Connects an activity's drawer layout, navigation menu and toolbar button, and tracks whether the
 * drawer is open. setup inflates the menu, hooks up its selection listener and adds the header
 * only when the NavigationView has none yet, so later calls keep the first menu and listener. The
 * drawer listener and toolbar click handler are reattached on every call. The open flag written by
 * the drawer listener is what closeDrawerIfOpen reads.
 */
package app.eraser.menu;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import yo.app.R;

public final class NavigationDrawerController {
    /**
     * Weak, so the controller doesn't keep the activity alive; findDrawerLayout and setup throw
     * IllegalStateException once it has been collected.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Written only by drawerListener: true after the drawer finishes opening, false after it
     * finishes closing; slides in progress leave it unchanged.
     */
    private boolean drawerOpen;
    private final DrawerLayout.DrawerListener drawerListener;

    public NavigationDrawerController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                NavigationDrawerController.this.drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                NavigationDrawerController.this.drawerOpen = false;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        };
    }

    /**
     * Looks the drawer up by id on each call rather than caching it.
     */
    private final DrawerLayout findDrawerLayout() {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return activity.findViewById(R.id.drawer_view);
    }

    public final void setup(
            View toolbarContainer,
            final int menuResId,
            final Function1<? super MenuItem, Unit> itemInitializer,
            final Function1<? super MenuItem, Boolean> itemSelectionListener) {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // setup requires an AppCompatActivity; any other activity fails this cast with
        // ClassCastException.
        final AppCompatActivity compatActivity = (AppCompatActivity) activity;
        // re-register so the listener is attached only once
        findDrawerLayout().removeDrawerListener(this.drawerListener);
        findDrawerLayout().addDrawerListener(this.drawerListener);
        NavigationView navigationView = compatActivity.findViewById(R.id.nav_view);
        // On a repeat call with a populated menu, menuResId, itemInitializer and
        // itemSelectionListener are ignored.
        if (navigationView.getMenu().size() == 0) {
            navigationView.setItemTextColor(ColorStateList.valueOf(ContextCompat.getColor(compatActivity, R.color.grey_icon_tint)));
            navigationView.inflateMenu(menuResId);
            Menu menu = navigationView.getMenu();
            java.util.List<MenuItem> items = new java.util.ArrayList<>();
            // Items are collected into a list first, then passed one by one to itemInitializer
            // when it is non-null.
            for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i));
            Iterator<MenuItem> it = items.iterator();
            while (it.hasNext()) {
                MenuItem item = it.next();
                if (itemInitializer != null) {
                    itemInitializer.invoke(item);
                }
            }
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public final boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Closes the drawer before delegating; the listener's Boolean decides whether
                    // NavigationView marks the item as selected.
                    findDrawerLayout().close();
                    return itemSelectionListener.invoke(menuItem);
                }
            });
        }
        // Added once; the title text is translated when the header is inflated.
        if (navigationView.getHeaderCount() == 0) {
            View header = compatActivity.getLayoutInflater().inflate(R.layout.eraser_navigation_menu_header, null, false);
            TextView textView = header.findViewById(R.id.title);
            textView.setText(rs.lib.mp.locale.Translator.translate("Sky"));
            navigationView.addHeaderView(header);
        }
        Toolbar toolbar = toolbarContainer.findViewById(R.id.toolbar);
        // Replaces any navigation click listener set on this toolbar by an earlier setup.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                findDrawerLayout().open();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
    }

    public final void removeDrawerListener() {
        findDrawerLayout().removeDrawerListener(this.drawerListener);
    }

    /**
     * Returns true only when it asked the drawer to close; the flag is reset later by
     * onDrawerClosed, not here.
     */
    public final boolean closeDrawerIfOpen() {
        if (this.drawerOpen) {
            findDrawerLayout().close();
            return true;
        }
        return false;
    }
}
