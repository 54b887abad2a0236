/*
 * Robolectric tests for the premium in-app purchase: the drawer's premium entry, the buy button,
 * failed and paid purchases, unavailable billing with retry, and the restore on first start.
 * PlayBilling's test switches decide whether the product is paid and whether billing is available.
 * tearDown resets both switches and cancels every Crouton so that purchase state and messages do
 * not carry into the next test. A purchase goes through runStoreScreen, which builds the store
 * activity from the started intent and hands its result back to home. Messages are checked by text
 * with shows(), which scans the whole window.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import standin.PlayBilling;
import standin.PlayBillingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium screen, its purchase and what being premium changes. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final BacApplication app = (BacApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlayBilling.setPaidForTest("premiumpack", false);
        PlayBilling.setAvailableForTest(true);
        Crouton.cancelAllCroutons();
    }

    @Test
    public void premiumScreenSellsAndPaidPurchaseUnlocksPremium() {
        Host.settle();
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // The premium entry is listed while unpaid and must be gone once premium is unlocked.
        assertTrue(drawerTitles(drawer).contains("Premium"));
        // The products are known before the premium screen attaches.
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        Host.settle();
        Button buy = (Button) home.findViewById(R.id.premium_buy);
        // The product's price reaches the button text. Child 1 of the animator is the ready-to-buy
        // state, and child 2 the error state checked in the billing test.
        assertEquals("Acheter pour 2,99 €", buy.getText().toString());
        assertEquals(1, ((ViewAnimator) home.findViewById(R.id.inapp_animator)).getDisplayedChild());

        // Unpaid: the store refuses, premium stays locked.
        buy.performClick();
        runStoreScreen(home);
        assertTrue(shows(home, R.string.in_app_error));
        assertTrue(drawerTitles(drawer).contains("Premium"));

        PlayBilling.setPaidForTest("premiumpack", true);
        // Croutons left from the refused attempt are cancelled so that shows() cannot match an
        // earlier message.
        Crouton.cancelAllCroutons();
        buy.performClick();
        runStoreScreen(home);
        assertTrue(shows(home, R.string.in_app_premium_success));
        // After the paid purchase the drawer drops its premium entry and switches its logo to the
        // premium drawable.
        assertFalse(drawerTitles(drawer).contains("Premium"));
        ImageView logo = (ImageView) home.findViewById(R.id.drawer_logo);
        assertEquals(R.drawable.drawer_logo_premium, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unavailableBillingShowsErrorAndRetrySetsUpAgain() {
        Host.settle();
        // Billing is made unavailable before home is built, so the premium screen opens on the
        // error child.
        PlayBilling.setAvailableForTest(false);
        // As the closed quiz's buy button opens it.
        Intent intent = new Intent(app, BacHomeActivity.class).putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, 5)
                .putExtra("com.cyvivik.digischool.bac.EXTRA_DRAWER_OPEN", false);
        // EXTRA_DRAWER_ENTRY_ID 5 opens the premium entry directly, with the drawer kept closed.
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class, intent).setup().get();
        Host.settle();
        ViewAnimator animator = (ViewAnimator) home.findViewById(R.id.inapp_animator);
        assertEquals(2, animator.getDisplayedChild());
        assertTrue(shows(home, R.string.in_app_initialize_error));

        PlayBilling.setAvailableForTest(true);
        // Once billing is available again, retry brings the animator back to child 1.
        home.findViewById(R.id.inapp_retry).performClick();
        Host.settle();
        assertEquals(1, animator.getDisplayedChild());
    }

    @Test
    public void paidPremiumIsConfirmedOnTheFirstStartOnly() {
        Host.settle();
        // The product is paid before the first home starts, so the restore finds the purchase.
        PlayBilling.setPaidForTest("premiumpack", true);
        // A new install: the first restore unlocks premium and confirms it.
        BacHomeActivity first = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        assertTrue(shows(first, R.string.in_app_premium_success));
        Crouton.cancelAllCroutons();
        // A second home started in the same test shows no confirmation, so the success message is
        // given on the first restore only.
        BacHomeActivity second = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        assertFalse(shows(second, R.string.in_app_premium_success));
    }

    /** The host's part: runs the store screen that the purchase started and hands its result back. */
    static void runStoreScreen(Activity home) {
        // Takes the latest intent started for a result. The store screen's result is read from its
        // shadow right after setup and is delivered to home with that same intent, so the request
        // is matched.
        ShadowActivity.IntentForResult store = shadowOf(home).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(PlayBillingActivity.class, store.intent).setup().get();
        shadowOf(home).receiveResult(store.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle();
    }

    /**
     * Starts after the header views, so only entry titles are joined, each followed by '|'.
     */
    static String drawerTitles(ListView drawer) {
        StringBuilder text = new StringBuilder();
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getCount(); i++) {
            collect(drawer.getAdapter().getView(i, null, drawer), text);
        }
        return text.toString();
    }

    /**
     * Matches the string anywhere in the window's joined texts, so a longer text that contains it
     * also counts.
     */
    private static boolean shows(Activity activity, int string) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString().contains(activity.getString(string));
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
