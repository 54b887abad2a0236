package com.cyvivik.feedget.aklead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.services.LeadOperationService;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Lead generation: the app user fills in the lead form, the lead server mails a validation link,
 * and once the server reports the user activated, the app gives its bonus. The engine created
 * last is the instance. Lead users are stored per app user (SharedPreferences).
 */
public abstract class LeadEngine {

    private static final String PREFERENCES_NAME = "aklead_users";
    private static final String KEY_USER = "lead_user_";
    private static LeadEngine sInstance;
    private static boolean sDebugMode = false;

    public interface LeadUserBonusListener {
        void onLeadUserBonusNoUserCreated();

        void onLeadUserBonusGivenSuccess(LeadUser user);

        void onLeadUserBonusGivenFailed(LeadUser user);

        void onLeadUserBonusUpToDate(LeadUser user);

        void onLeadUserBonusGetNewUserStateFailed(LeadUser user);
    }

    public LeadEngine() {
        sInstance = this;
    }

    public static LeadEngine getInstance() {
        return sInstance;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    public abstract int getCurrentUserId();

    public abstract Class<?> getLeadFormActivityClass();

    /**
     * Sent to the lead server with the form.
     */
    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Gives the app's bonus to the current user; runs on a worker thread.
     *
     * @return true when the bonus is given and stored
     */
    protected abstract boolean giveUserLeadBonusOnBackground(Context context);

    /**
     * The stored lead user of the app user, or null.
     */
    public LeadUser getUser(Context context, int userId) {
        String json = getPreferences(context).getString(KEY_USER + userId, null);
        try {
            return json == null ? null : LeadUser.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean saveUser(Context context, int userId, LeadUser user) {
        return getPreferences(context).edit().putString(KEY_USER + userId, user.toJSON().toString()).commit();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * For a user the server reports activated: gives the bonus, then stores the user activated.
     * Runs on a worker thread.
     *
     * @return false when the bonus could not be given (the user stays not activated)
     */
    public synchronized boolean activateUserWithBonus(Context context, LeadUser user) {
        if (!giveUserLeadBonusOnBackground(context.getApplicationContext())) {
            return false;
        }
        user.setActivated(true);
        return saveUser(context, getCurrentUserId(), user);
    }

    /**
     * Asks the server for the state of the stored lead user and gives the bonus when the server
     * reports it activated while it is not yet here. The listener hears the outcome on the main
     * thread, if it is still alive.
     */
    public void checkIfUserLeadBonusShoulBeGivenAsync(Context context, WeakReference<LeadUserBonusListener> weakListener) {
        new BonusCheckTask(context.getApplicationContext(), weakListener).execute();
    }

    private static class BonusCheckTask extends AsyncTask<Void, Void, Integer> {
        private static final int NO_USER = 0, STATE_FAILED = 1, UP_TO_DATE = 2, GIVEN = 3, GIVEN_FAILED = 4;
        private final Context mContext;
        private final WeakReference<LeadUserBonusListener> mWeakListener;
        private LeadUser mUser;

        BonusCheckTask(Context context, WeakReference<LeadUserBonusListener> weakListener) {
            mContext = context;
            mWeakListener = weakListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            LeadEngine engine = getInstance();
            mUser = engine.getUser(mContext, engine.getCurrentUserId());
            if (mUser == null) {
                return NO_USER;
            }
            LeadOperationResponse response = LeadOperationService.getUserState(mContext, mUser.getEmail());
            if (response.getStatus() != LeadOperationService.LeadOperationStatus.SUCCES) {
                return STATE_FAILED;
            }
            if (mUser.isActivated() || !((LeadUser) response.getContent()).isActivated()) {
                return UP_TO_DATE;
            }
            return engine.activateUserWithBonus(mContext, mUser) ? GIVEN : GIVEN_FAILED;
        }

        @Override
        protected void onPostExecute(Integer result) {
            LeadUserBonusListener listener = mWeakListener == null ? null : mWeakListener.get();
            if (listener == null) {
                return;
            }
            switch (result) {
                case NO_USER:
                    listener.onLeadUserBonusNoUserCreated();
                    break;
                case STATE_FAILED:
                    listener.onLeadUserBonusGetNewUserStateFailed(mUser);
                    break;
                case UP_TO_DATE:
                    listener.onLeadUserBonusUpToDate(mUser);
                    break;
                case GIVEN:
                    listener.onLeadUserBonusGivenSuccess(mUser);
                    break;
                default:
                    listener.onLeadUserBonusGivenFailed(mUser);
            }
        }
    }
}
