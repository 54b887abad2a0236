/*
 * Checks the BacApplication start under Robolectric: the two services it queues and the engines it
 * sets up, the first user InitService writes, the splash's timed hand-over to home with or without
 * a lead link, and the lesson tutorial showing only on the first home. Robolectric records started
 * services without running them, so each runs only through Host.settle or an explicit
 * startService.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.services.BacContentAccessService;
import com.cyvivik.digischool.bac.services.InitService;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TutorialDialogFragment;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.gamification.GamificationEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The application start, the local user, the splash and the first-use tutorial. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final BacApplication app = (BacApplication) RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpEnginesAndStartsServices() {
        // Started services come back in order: the content access service first, then InitService.
        Intent access = shadowOf((Application) app).getNextStartedService();
        Intent init = shadowOf((Application) app).getNextStartedService();
        assertEquals(BacContentAccessService.class.getName(), access.getComponent().getClassName());
        assertEquals(InitService.class.getName(), init.getComponent().getClassName());
        assertEquals(InitService.ACTION_INIT_USER, init.getAction());
        assertNotNull(LeadEngine.getInstance());
        assertNotNull(GamificationEngine.getInstance());
        assertTrue(app.getAppProductEngine() instanceof BacAppProductEngine);
        // The content engine stays uninitialised until its service actually runs.
        assertFalse(app.getContentAccessEngine().isInitialized());
        app.startService(access);
        Host.settle();
        assertTrue(app.getContentAccessEngine().isInitialized());
    }

    @Test
    public void initServiceMakesUserOneAndSetsEnginesUserId() {
        // Settling runs InitService, which must have written user 1 named User1 with 0 in its
        // third column, and handed id 1 to the content engine.
        Host.settle();
        Cursor user = app.getContentResolver().query(BacLearningContract.UserTable.buildUserUriWithId(1),
                BacLearningContract.UserTable.PROJ_FULL.COLS, null, null, null);
        assertTrue(user.moveToFirst());
        assertEquals("User1", user.getString(1));
        assertEquals(0f, user.getFloat(2), 0f);
        user.close();
        assertEquals(1, app.getContentAccessEngine().getUserId());
    }

    @Test
    public void splashOpensHomeAfterThreeSecondsAndLeadLinkOpensEntry6() {
        // Resolved as a launcher would, proving the splash is the entry point.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(BacSplashscreenActivity.class.getName(), info.activityInfo.name);
        // A plain launch carries no drawer entry, so the default -1 comes back.
        assertEquals(-1, homeExtraEntry(launch.setClassName(app, info.activityInfo.name)));
        launch.setData(Uri.parse("http://" + app.getString(R.string.lead_redirect_url) + "/ok"));
        assertEquals(BacHomeActivity.DRAWER_ENTRY_LEAD, homeExtraEntry(launch));
    }

    private int homeExtraEntry(Intent launch) {
        Activity splash = Robolectric.buildActivity(BacSplashscreenActivity.class, launch).setup().get();
        // At 2.9 s nothing has started; after 200 ms more, 3.1 s in all, home must have started
        // with CLEAR_TOP and the splash be finishing, which pins the delay between those two
        // times.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        Host.settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Host.settle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(BacHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(splash.isFinishing());
        return home.getIntExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, -1);
    }

    @Test
    public void lessonTutorialShowsOnce() {
        Host.settle();
        // The tag joins TAG and the lesson tutorial id; the second home finds no such fragment, so
        // having seen the tutorial once is remembered.
        String tag = TutorialDialogFragment.TAG + R.id.didacticiel_id_lesson;
        BacHomeActivity first = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        DialogFragment dialog = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        BacHomeActivity second = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        assertNull(second.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
