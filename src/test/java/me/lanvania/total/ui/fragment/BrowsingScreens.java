package me.lanvania.total.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the browsing screens: starts the app, taps rows, picks sheet items, confirms. */
public class BrowsingScreens {

    /** The launcher screen (behind the licence refusal), with a player of this test's app. */
    public static MainActivity home() {
        TotalApp.setPlayer(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds (loaders work on threads and post back; a
     * list being refilled meanwhile may throw, which counts as not yet).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !holds(condition); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", holds(condition));
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException loading) {
            return false;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    public static android.support.v4.app.Fragment shown(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of a browsing screen. */
    public static RecyclerView list(android.support.v4.app.Fragment screen) {
        return (RecyclerView) screen.getView().findViewById(R.id.list);
    }

    /** The row of data item i (a list's first two rows are its header and loading panel). */
    public static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i + 2).itemView;
    }

    /** Taps the menu button of row i and then the item of the sheet that opens. */
    public static void menu(RecyclerView list, int i, int itemId) {
        row(list, i).findViewById(R.id.menu).performClick();
        pick(itemId);
    }

    /** Picks an item of the bottom sheet shown last. */
    public static void pick(int itemId) {
        AdapterView<?> grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            Object item = grid.getAdapter().getItem(p);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, p, itemId);
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    /** Presses OK on the dialog shown last. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Empties a cache that a class keeps for the whole process (one app per test here). */
    public static void forget(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
