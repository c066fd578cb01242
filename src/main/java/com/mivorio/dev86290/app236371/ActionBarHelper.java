/*
 * Sets up the screens' action bar and builds and handles the navigation menu that every screen
 * shares. Each call that receives a Context stores the application context in a static field.
 * addMenuItems has no Context of its own and reads activity_classes and activity_titles through
 * that field, so at least one such call must come before a menu is built, or the menu holds only
 * About. Screen items get id Menu.FIRST plus their index in activity_classes, and handleMenuItem
 * subtracts the same offset, so both arrays must keep the same order.
 */
package com.mivorio.dev86290.app236371;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of the screens: theme, titles, and the navigation that every options menu gets,
 * one item per screen of activity_classes (titled from activity_titles) and About.
 */
final class ActionBarHelper {

    /**
     * The dialog id that handleMenuItem passes to showDialog when About is chosen.
     */
    static final int DIALOG_ID_ABOUT = 0;

    /**
     * The application context from the last call that gave one; addMenuItems is given none, and
     * reads the screen titles through it.
     */
    private static Context appContext;

    private ActionBarHelper() {
    }

    private static void keep(Context context) {
        // Keeping the application context rather than the activity means the static field never
        // holds a finished screen.
        appContext = context.getApplicationContext();
    }

    /**
     * The theme the app is drawn with.
     */
    static int getThemeId(Context context) {
        keep(context);
        return context.getApplicationInfo().theme;
    }

    static void setDisplayHomeAsUp(ActionBar actionBar, boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /**
     * Gives the bar the background of the theme's action bar style.
     */
    static void applyTheme(ActionBar actionBar, int themeId) {
        Context context = actionBar.getThemedContext();
        // The lookup takes two steps: the theme's actionBarStyle gives a style resource id, 0 when
        // the theme sets none, and that style's background gives the drawable. Each TypedArray is
        // recycled as soon as it has been read.
        TypedArray theme = context.obtainStyledAttributes(themeId, new int[] {android.R.attr.actionBarStyle});
        int barStyle = theme.getResourceId(0, 0);
        theme.recycle();
        TypedArray bar = context.obtainStyledAttributes(barStyle, new int[] {android.R.attr.background});
        Drawable background = bar.getDrawable(0);
        bar.recycle();
        // A style without a background leaves the bar's current background in place.
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    static void refreshTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            applyTheme(actionBar, themeId);
        }
    }

    static String getAppName(Context context, int themeId) {
        keep(context);
        return context.getString(R.string.app_name);
    }

    static void setTitle(ActionBar actionBar, CharSequence title) {
        actionBar.setTitle(title);
    }

    /**
     * The title of the screen at index in activity_classes, or the app's name for an index
     * outside it.
     */
    static String getActivityTitle(Context context, int index) {
        keep(context);
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        // Example: with three titles, index 2 gives the third title, while -1 or 3 give app_name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    /**
     * Appends the navigation group, item id Menu.FIRST + index for each screen, then About.
     */
    static void addMenuItems(MenuInflater inflater, Menu menu) {
        if (appContext != null) {
            String[] classes = appContext.getResources().getStringArray(R.array.activity_classes);
            String[] titles = appContext.getResources().getStringArray(R.array.activity_titles);
            // The loop runs over classes and indexes titles with the same i, so titles needs at
            // least as many entries as classes; extra titles get no item.
            for (int i = 0; i < classes.length; i++) {
                menu.add(R.id.navigation, Menu.FIRST + i, Menu.NONE, titles[i]);
            }
        }
        // About is added even when no context has been kept, so the menu always holds at least
        // this item.
        menu.add(Menu.NONE, R.id.about, Menu.NONE, R.string.about);
    }

    /**
     * Starts the chosen screen, shows About, or for home goes up to the screen's parent (the
     * manifest's parentActivityName). False for any other item.
     */
    @SuppressWarnings("deprecation")
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        keep(activity);
        int id = item.getItemId();
        if (item.getGroupId() == R.id.navigation) {
            String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
            // The id maps back to the index: item Menu.FIRST + 2 starts the class at index 2,
            // named by the app package, a dot and the array entry.
            Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + classes[id - Menu.FIRST]);
            // CLEAR_TOP brings an instance of that screen already in the task forward and closes
            // the screens above it, instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.about) {
            activity.showDialog(DIALOG_ID_ABOUT);
            return true;
        } else if (id == android.R.id.home) {
            // This is null when the manifest names no parent. The method then falls through to
            // false and the caller handles home itself.
            Intent parent = activity.getParentActivityIntent();
            if (parent != null) {
                parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(parent);
                // The current screen is finished so that going up does not leave it behind its
                // parent.
                activity.finish();
                return true;
            }
        }
        return false;
    }
}
