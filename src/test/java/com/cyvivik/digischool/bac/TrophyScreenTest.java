/*
 * Runs the home activity under Robolectric to check trophy detail dialogs and the trophies screen.
 * A share-score broadcast, sent by shareScore, wins trophy 8. The first test expects its "new
 * trophy" dialog over a home screen that is already open. The second test opens home on drawer
 * entry 4 and checks the grid, its header, its icons, the dialogs for a locked and a won trophy,
 * and the share intent. The helpers locate a dialog fragment by TAG plus trophy id, read text and
 * icon resource ids, and search the view tree.
 */
package com.cyvivik.digischool.bac;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.receivers.ProgressEventReceiver;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TrophyDetailDialogFragment;
import com.cyvivik.digischool.bac.ui.widgets.TrophyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "new trophy" dialog on the screen in front, and the trophies screen. */
@RunWith(RobolectricTestRunner.class)
public class TrophyScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.settle();
    }

    @Test
    public void trophyJustWonShowsItsDialogOnHome() {
        // The activity is set up before the event is sent, so the dialog has to reach an activity
        // that is already in front.
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        shareScore();
        TrophyDetailDialogFragment dialog = dialog(home, 8);
        assertNotNull("new trophy dialog", dialog);
        View v = dialog.getView();
        // The new-trophy title marks this as the "new" variant of the dialog. The second test
        // checks that the same trophy opened from the grid lacks it.
        assertNotNull(find(v, app.getString(R.string.dialog_new_trophy_title)));
        assertEquals(app.getString(R.string.trophy_list_aggart_name), text(v, R.id.trophy_title));
        assertEquals(app.getString(R.string.trophy_list_aggart_description), text(v, R.id.trophy_description));
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        assertEquals(R.drawable.trophy_icon_aggart, image(v.findViewById(R.id.trophy_image)));
        assertNotNull(find(v, app.getString(android.R.string.ok)));
        assertNotNull(find(v, app.getString(R.string.share)));
    }

    /**
     * The h2000dp qualifier makes the screen 2000 dp tall, so all ten grid items exist as views;
     * collect only sees items that are laid out.
     */
    @Test
    @Config(qualifiers = "h2000dp") // the whole grid on screen
    public void trophiesScreenShowsGridHeaderDetailAndShare() throws Exception {
        shareScore(); // trophy 8 won before the screen opens
        // Drawer entry 4 opens the screen these assertions describe: the trophy header and the
        // grid.
        Intent open = new Intent(app, BacHomeActivity.class).putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, 4);
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class, open).setup().get();
        Host.settle();
        View root = home.findViewById(R.id.drawer_content);
        // The header arguments 1 and 10 mean one trophy won out of ten after the single
        // share-score event.
        assertNotNull(find(root, app.getString(R.string.header_total_trophy, 1, 10)));
        List<TrophyView> trophies = new ArrayList<TrophyView>();
        collect(root, trophies);
        assertEquals(10, trophies.size());
        TrophyView won = null;
        TrophyView locked = null;
        // Every item's icon is checked: the aggart item shows its own icon and all others show the
        // locked one. The first-steps item is kept as the locked sample. If no item matches, won
        // or locked stays null and the click below throws.
        for (TrophyView t : trophies) {
            boolean isWon = app.getString(R.string.trophy_list_aggart_name).equals(text(t, R.id.trophy_tv));
            assertEquals(isWon ? R.drawable.trophy_icon_aggart : R.drawable.trophy_icon_locked, image(t.findViewById(R.id.trophy_iv)));
            if (isWon) {
                won = t;
            } else if (app.getString(R.string.trophy_list_first_steps_name).equals(text(t, R.id.trophy_tv))) {
                locked = t;
            }
        }

        // a locked trophy: its detail, no Share
        locked.findViewById(R.id.layout).performClick();
        Host.settle();
        // The first-steps trophy is looked up as id 1, so this assumes the detail dialog is tagged
        // with that id.
        View lockedDetail = dialog(home, 1).getView();
        assertEquals(R.drawable.trophy_icon_locked, image(lockedDetail.findViewById(R.id.trophy_image)));
        assertNull(find(lockedDetail, app.getString(R.string.share)));

        // the won trophy: its detail (not "new"), Share sends its name and image
        won.findViewById(R.id.layout).performClick();
        Host.settle();
        View detail = dialog(home, 8).getView();
        assertNull(find(detail, app.getString(R.string.dialog_new_trophy_title)));
        assertEquals(app.getString(R.string.trophy_list_aggart_description), text(detail, R.id.trophy_description));
        // Clicking Share starts the ACTION_SEND intent directly, since the intent read back is not
        // a chooser.
        find(detail, app.getString(R.string.share)).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.trophy_list_aggart_name)));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached Uri must open through the content resolver. A resolver that cannot open it
        // throws here, and a null stream fails the assertion.
        InputStream image = app.getContentResolver().openInputStream(stream);
        assertNotNull("attached image " + stream, image);
        image.close();
    }

    private void shareScore() {
        app.sendBroadcast(ProgressEventReceiver.getShareScoreEvent(System.currentTimeMillis()));
        Host.settle();
    }

    /**
     * Returns null when no fragment holds the tag TAG plus trophyId, for example TAG followed by
     * 8. A fragment of another type under that tag fails the cast.
     */
    private static TrophyDetailDialogFragment dialog(BacHomeActivity home, int trophyId) {
        return (TrophyDetailDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(TrophyDetailDialogFragment.TAG + trophyId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * This throws a NullPointerException if the ImageView has no drawable.
     */
    private static int image(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /**
     * The search is depth first and returns the first TextView, in child order, whose text equals
     * the given text exactly. Unlike collect, it ignores visibility.
     */
    private static View find(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A visible TrophyView is added without descending into it. A hidden one is not added; if it
     * is a ViewGroup, its children are still searched.
     */
    private static void collect(View view, List<TrophyView> out) {
        if (view instanceof TrophyView && view.getVisibility() == View.VISIBLE) {
            out.add((TrophyView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
