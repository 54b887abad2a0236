/*
 * Drives the lead form against a local lead server, started on the port of lead_server_url before
 * each test and stopped after it. The main test fills the form's three steps and checks the fields
 * the server received. It then follows the validation link, whose redirect opens the splash
 * screen, and checks that the user is activated, the lead pack unlocked and premium quiz 1 open.
 * Other tests cover refused steps and a failed send, the revocation of an unconfirmed activated
 * user at home start, and a list field whose list is missing. Helpers drive views directly and
 * settle after each action.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacLeadFormActivity;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.cyvivik.feedget.aklead.ui.views.LeadListFieldWrapper;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.LeadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lead form, sent to the lead server (stand-in, on the port of lead_server_url, started
 * and stopped around each test), unlocks the lead pack once the server says the user is activated.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadTest {

    /**
     * Used both to fill the form and to look up, on the server, the fields sent and the validation
     * link.
     */
    private static final String EMAIL = "eleve@example.com";

    private BacApplication mApp;
    private LeadServer mServer;

    @Before
    public void setUp() throws Exception {
        Host.settle(); // async tasks run at execute(); their results wait on the main looper
        mApp = (BacApplication) RuntimeEnvironment.getApplication();
        // The port comes from lead_server_url, so the app's own requests reach this server.
        mServer = LeadServer.start(Uri.parse(mApp.getString(R.string.lead_server_url)).getPort());
    }

    @After
    public void tearDown() {
        // One test stops the server itself and clears the field, so it is not stopped twice.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void filledFormSentThenValidatedGivesLeadPackAndOpensPremiumQuizzes() throws Exception {
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        drawer.performItemClick(null, BacHomeActivity.DRAWER_ENTRY_LEAD, 0);
        Host.settle();
        home.findViewById(R.id.lead_action).performClick();
        // Waits until the lead action has started the form activity, then builds it.
        Activity form = start(home);
        assertTrue(form instanceof BacLeadFormActivity);

        text(form, 0, EMAIL);
        // The month is zero-based, as DatePicker.updateDate expects: 4 is May, sent as
        // "2006-05-12".
        pickDate(form, 1, 2006, 4, 12);
        next(form);
        // Step two: a level at position 2 and a series at position 0 reach the server as
        // "terminale" and "s".
        pick(form, 0, 2);
        pick(form, 1, 0);
        next(form);
        text(form, 0, "Léa");
        text(form, 1, "Martin");
        next(form);

        Map<String, String> sent = mServer.getUserFields(EMAIL);
        assertEquals("2006-05-12", sent.get("birthdate"));
        assertEquals("terminale", sent.get("level"));
        assertEquals("s", sent.get("serie"));
        // Sending the form alone does not activate the user; that needs the validation link.
        assertFalse(LeadEngine.getInstance().getUser(mApp, User.getUserId()).isActivated());
        // On success the form returns to home with the lead drawer entry selected.
        Intent up = shadowOf(form).getNextStartedActivity();
        assertEquals(BacHomeActivity.DRAWER_ENTRY_LEAD, up.getIntExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, 0));
        assertFalse(premiumQuizOpen());

        // The user follows the mailed link: the server activates it and redirects into the app.
        Activity splash = Robolectric.buildActivity(BacSplashscreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(validate()))).setup().get();
        // The splash screen hands over to home, which performs the server check.
        home = (BacHomeActivity) start(splash);
        Host.settle();

        assertTrue(LeadEngine.getInstance().getUser(mApp, User.getUserId()).isActivated());
        assertEquals(AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked, leadPack().getState(User.getUserId()));
        assertTrue(premiumQuizOpen());
        assertEquals(mApp.getString(R.string.lead_access_activated), ((TextView) home.findViewById(R.id.lead_message)).getText().toString());
    }

    @Test
    public void stepWithEmptyOrInvalidFieldIsRefusedAndFailedSendKeepsTheForm() throws Exception {
        Activity form = Robolectric.buildActivity(BacLeadFormActivity.class).setup().get();
        // Next on an empty first step flags both rows.
        next(form);
        assertRefused(form, 0, 1);
        // The date is valid this time, so only the email row is refused.
        text(form, 0, "eleve@");
        pickDate(form, 1, 2006, 4, 12);
        next(form);
        assertRefused(form, 0);
        text(form, 0, EMAIL);
        next(form);

        // The series shows only for the levels that have one, and is then required.
        pick(form, 0, 0);
        assertEquals(View.GONE, fields(form).getChildAt(1).getVisibility());
        pick(form, 0, 1);
        assertEquals(View.VISIBLE, fields(form).getChildAt(1).getVisibility());
        // A level with a series, but no series picked, refuses row 1.
        next(form);
        assertRefused(form, 1);
        // Back to a level with no series; the hidden series is no longer required, so the step
        // passes.
        pick(form, 0, 0);
        next(form);

        // With the server gone, the send on the last step fails.
        mServer.stop();
        mServer = null;
        text(form, 0, "Léa");
        text(form, 1, "Martin");
        next(form);
        assertEquals(mApp.getString(R.string.lead_form_send_error), ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.lead_next).isEnabled());
        // A failed send shows an error toast and leaves the form open with Next enabled. No lead
        // user is saved.
        assertFalse(form.isFinishing());
        assertNull(LeadEngine.getInstance().getUser(mApp, User.getUserId()));
    }

    @Test
    public void homeStartRevokesActivatedUserWithoutLeadPackUntilTheServerConfirms() throws Exception {
        // Saves a user marked activated while the lead pack is still locked. Home start then asks
        // the server, which does not know the email yet, and revokes the user.
        LeadEngine.getInstance().saveUser(mApp, User.getUserId(), new LeadUser(EMAIL, true));
        Robolectric.buildActivity(BacHomeActivity.class).setup();
        Host.settle();
        assertFalse(LeadEngine.getInstance().getUser(mApp, User.getUserId()).isActivated());
        assertFalse(premiumQuizOpen());

        // Registered and validated on the server: the next home start gives the bonus again.
        Bundle fields = new Bundle();
        fields.putString(LeadOperationService.FIELD_EMAIL, EMAIL);
        // Registers the email on the server; validate() then activates it there, and the return
        // value is not needed.
        LeadOperationService.postUser(mApp, fields);
        validate();
        Robolectric.buildActivity(BacHomeActivity.class).setup();
        Host.settle();
        assertTrue(LeadEngine.getInstance().getUser(mApp, User.getUserId()).isActivated());
        assertTrue(premiumQuizOpen());
    }

    @Test
    public void listFieldWhoseListIsMissingShowsNoValues() throws Exception {
        Activity form = Robolectric.buildActivity(BacLeadFormActivity.class).setup().get();
        // Checks the field once without and once with a placeholder.
        for (String placeholder : new String[]{"", ", \"placeholder\": \"Votre classe\""}) {
            // The list "none" is absent from the empty list map passed to the wrapper.
            LeadField field = LeadField.fromJSON(new JSONObject("{\"id\": \"level\", \"type\": \"LIST_ITEM\", \"list\": \"none\", \"required\": true" + placeholder + "}"));
            View view = new LeadListFieldWrapper(field, fields(form), new HashMap<String, LeadList>()).createFieldView();
            view.findViewById(R.id.field_list).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            // With no list values nothing can be chosen, so the required field stays invalid after
            // the tap.
            assertFalse(field.isValid());
        }
    }

    /** Follows the validation link "mailed" to EMAIL; returns where the server redirects. */
    private String validate() throws Exception {
        // Redirects are not followed, so the 302 and its Location, the link passed to the splash
        // screen, can be read.
        HttpURLConnection link = (HttpURLConnection) new URL(mServer.getValidationLink(EMAIL)).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        return link.getHeaderField("Location");
    }

    /**
     * Polls up to 10 times, each time advancing the main looper by 500 ms and settling, until an
     * activity has been started from the given one. It fails if none is started, and otherwise
     * builds that activity with the same intent.
     */
    private Activity start(Activity from) throws ClassNotFoundException {
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Host.settle();
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Holds one child per field row, in order, so a row index is a child index.
     */
    private static ViewGroup fields(Activity form) {
        return (ViewGroup) form.findViewById(R.id.lead_fields);
    }

    /**
     * Settles after the click, so the step's checks and any send are done before the caller
     * asserts.
     */
    private static void next(Activity form) {
        form.findViewById(R.id.lead_next).performClick();
        Host.settle();
    }

    private static void text(Activity form, int row, String value) {
        ((EditText) fields(form).getChildAt(row).findViewById(R.id.lead_field_edit)).setText(value);
    }

    /**
     * The spinner gets an up-touch before the selection changes, as a user's tap would give it.
     */
    private static void pick(Activity form, int row, int position) {
        Spinner spinner = (Spinner) fields(form).getChildAt(row).findViewById(R.id.field_list);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        spinner.setSelection(position);
        Host.settle();
    }

    /**
     * Opens the date dialog from the row's value view, sets the date, then clicks the view whose
     * text is the platform OK label.
     */
    private static void pickDate(Activity form, int row, int year, int month, int day) {
        fields(form).getChildAt(row).findViewById(R.id.lead_field_value).performClick();
        Host.settle();
        View dialog = ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG).getView();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        ArrayList<View> ok = new ArrayList<View>();
        dialog.findViewsWithText(ok, form.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        Host.settle();
    }

    /**
     * Checks the refusal toast and the error icon on each given row. It then clears the toasts, so
     * a later check cannot see this one.
     */
    private static void assertRefused(Activity form, int... rows) {
        assertEquals(form.getString(R.string.lead_form_invalid), ShadowToast.getTextOfLatestToast());
        for (int row : rows) {
            assertEquals(View.VISIBLE, fields(form).getChildAt(row).findViewById(R.id.error_iv).getVisibility());
        }
        ShadowToast.reset();
    }

    private AppProductNotConsumable leadPack() {
        return (AppProductNotConsumable) mApp.getAppProductEngine().productWithName(BacAppProductEngine.JSON_LEAD_APP_PRODUCT_NAME);
    }

    /**
     * Asks the content-access engine whether quiz 1 is open, with type 3. It first asserts the
     * engine is initialized, so an engine that is not ready fails here and is not read as access
     * closed.
     */
    private boolean premiumQuizOpen() {
        Bundle params = new Bundle();
        params.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, 1);
        params.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, 3);
        assertTrue(mApp.getContentAccessEngine().isInitialized());
        return mApp.getContentAccessEngine().getAccessStatus(new ContentAccessObject("Quiz", params)).isAccessOpen();
    }
}
