/*
 * Opens the annals screen for category 1 under Robolectric, with a PdfServer serving the files
 * under stubs/annales on the port of pdf_base_url. The tests check that a row fetches and opens
 * its PDF, that a download ending while the screen is stopped opens on return, the download-all
 * menu item, the service in a fresh process, the failure toast and the year filter after a
 * restart. Downloads run off the main thread, so tests poll with until, which settles the host and
 * sleeps in turn. A test that calls serve leaves mServer set for the @After method to stop.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivik.digischool.bac.services.PdfDownloadService;
import com.cyvivik.digischool.bac.ui.activities.BacAnnalsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.PdfServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subject's annals by year, their PDFs fetched from the file server and opened. */
@RunWith(RobolectricTestRunner.class)
public class AnnalsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private PdfServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private void serve() throws Exception {
        // Only the port of the base URL is taken, so the server listens on the port the app's
        // downloads use.
        int port = Uri.parse(mApp.getString(R.string.pdf_base_url)).getPort();
        mServer = PdfServer.start(port, new File("stubs/annales"));
    }

    /** The annals screen of Philosophie, as the category list starts it, its latest year shown. */
    private static ActivityController<BacAnnalsActivity> open() throws InterruptedException {
        Host.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BacAnnalsActivity.class)
                .putExtra("com.cyvivik.digischool.bac.CATEGORY_ID_SELECTED", 1);
        ActivityController<BacAnnalsActivity> screen = Robolectric.buildActivity(BacAnnalsActivity.class, intent).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.subject_list);
        // Ready when the year group has its two buttons and the list has its one row for the
        // latest year.
        until(() -> ((RadioGroup) screen.get().findViewById(R.id.probability)).getChildCount() == 2 && list.getCount() == 1);
        return screen;
    }

    /**
     * Polls up to 300 times, settling the host and then sleeping 10 ms, so it waits about three
     * seconds at most; the closing assert turns a condition that never held into a failure.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Host.settle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The options menu as the window asks the activity for it. */
    private static Menu menu(Activity a) {
        // A new menu on each call, since the items change as downloads end; a kept menu would not
        // show the download-all item going.
        RoboMenu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /**
     * The local path the app's own download engine gives a media URL, so the test checks exactly
     * where the app stores the file.
     */
    private File pdf(String mediaUrl) {
        return new File(((BacApplication) mApp).getPdfDownloadEngine().getFilePath(mApp, mediaUrl));
    }

    @Test
    public void aRowFetchesItsPdfShowingProgressThenOpensIt() throws Exception {
        serve();
        Activity a = open().get();
        // Child 0 is the latest year and starts checked.
        RadioButton latest = (RadioButton) ((RadioGroup) a.findViewById(R.id.probability)).getChildAt(0);
        assertEquals("2014", latest.getText().toString());
        assertTrue(latest.isChecked());
        ListView list = a.findViewById(R.id.subject_list);
        list.performItemClick(null, 0, 0);
        View panel = a.findViewById(R.id.download_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Téléchargement de Sujet 2014 - Série L…", ((TextView) a.findViewById(R.id.download_message)).getText().toString());

        // The PDF viewer starts only once the download ends; the bytes it gets must equal the
        // served file, and the panel then hides with its bar at 100.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/annales/2014_serie_l_sujet.pdf").toPath()),
                Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.download_progress)).getProgress());
        assertEquals(View.GONE, panel.getVisibility());

        // once there, it opens with no server
        mServer.stop();
        mServer = null;
        // With no server left, this click can only open the file already stored.
        list.performItemClick(null, 0, 0);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(view.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void aDownloadEndingWhileTheScreenIsStoppedOpensOnItsReturn() throws Exception {
        serve();
        ActivityController<BacAnnalsActivity> screen = open();
        Activity a = screen.get();
        ((ListView) a.findViewById(R.id.subject_list)).performItemClick(null, 0, 0);
        // the user leaves at once: the download ends unheard
        screen.pause().stop();
        // Settling while stopped lets the download end with no screen listening; on resume the
        // screen must find the finished file and open it.
        Host.settle();
        screen.start().resume();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(a).getNextStartedActivity().getType());
        assertEquals(View.GONE, a.findViewById(R.id.download_layout).getVisibility());
    }

    @Test
    public void downloadAllFetchesTheSubjectsPdfsThenItsItemHides() throws Exception {
        serve();
        Activity a = open().get();
        // The download-all item appears once the screen knows its annals, and it hides only when
        // every PDF of the subject is stored, the three Philosophie files checked below.
        until(() -> menu(a).findItem(R.id.dl) != null);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(R.id.dl));
        until(() -> menu(a).findItem(R.id.dl) == null);
        assertTrue(pdf("annales/philosophie/2013_serie_l_sujet.pdf").isFile());
        assertTrue(pdf("annales/philosophie/2013_serie_l_corrige.pdf").isFile());
        assertTrue(pdf("annales/philosophie/2014_serie_l_sujet.pdf").isFile());
        assertEquals(View.GONE, a.findViewById(R.id.download_layout).getVisibility());
    }

    @Test
    public void theServiceFetchesAnAnnalInAProcessWithNoLocalBroadcastsYet() throws Exception {
        serve();
        Host.settle();
        // As in a new process, the service is the first to ask for the local broadcast manager.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the field to null drops the existing manager, so the service's own getInstance
        // call creates it.
        instance.set(null, null);
        // Annal 4 is the 2014 Histoire série ES subject checked below.
        mApp.startService(new Intent(mApp, PdfDownloadService.class)
                .setAction(PdfDownloadService.ACTION_LOAD_ANNAL_PDF).putExtra(PdfDownloadService.EXTRA_ANNAL_ID, 4));
        Host.settle();
        assertTrue(pdf("annales/histoire/2014_serie_es_sujet.pdf").isFile());
    }

    @Test
    public void aFailedDownloadShowsItsToast() throws Exception {
        // no file server runs
        Activity a = open().get();
        String failed = mApp.getString(R.string.toast_pdf_download_annal_failed);
        ((ListView) a.findViewById(R.id.subject_list)).performItemClick(null, 0, 0);
        // Without a server the row's download fails: the toast shows, no viewer starts and the
        // panel stays hidden.
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, a.findViewById(R.id.download_layout).getVisibility());

        // Cleared so the next wait needs a new toast from the download-all attempt, not the one
        // already seen.
        ShadowToast.reset();
        until(() -> menu(a).findItem(R.id.dl) != null);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(R.id.dl));
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.download_layout).getVisibility());
        // A failed download-all leaves its item in the menu.
        assertTrue(menu(a).findItem(R.id.dl) != null);
    }

    @Test
    public void theYearFilterHoldsWhenTheScreenComesBack() throws Exception {
        ActivityController<BacAnnalsActivity> screen = open();
        Activity a = screen.get();
        ListView list = a.findViewById(R.id.subject_list);
        ((RadioGroup) a.findViewById(R.id.probability)).getChildAt(1).performClick();
        // The second button, 2013, lists its subject and its correction.
        until(() -> list.getCount() == 2);
        assertEquals("Sujet 2013 - Série L", title(list, 0));
        assertEquals("Corrigé 2013 - Série L", title(list, 1));

        // back from the PDF viewer: the loaders run again
        screen.pause().stop().start().resume();
        // A fixed wait rather than until: the count must stay at 2 through the reload, and a
        // condition already true would end the polling at once.
        for (int i = 0; i < 30; i++) {
            Host.settle();
            Thread.sleep(10);
        }
        assertEquals(2, list.getCount());
    }

    /**
     * Builds the row view from the adapter to read its title text.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }
}
