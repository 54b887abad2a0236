package com.cyvivik.feedget.gamification.services;

import android.app.IntentService;
import android.content.Intent;

import com.cyvivik.feedget.gamification.model.UserEvent;

/**
 * Receives the app's user events, sent with the app's action ({@link #getAction()}) and the event
 * as the Parcelable extra {@link #EXTRA_USER_EVENT}, and hands each one to
 * {@link #handleNewEvent(UserEvent)} on the worker thread. Other intents are ignored.
 */
public abstract class GamificationService extends IntentService {

    public static final String EXTRA_USER_EVENT = "com.cyvivik.feedget.gamification.EXTRA_USER_EVENT";

    public GamificationService(String name) {
        super(name);
    }

    /**
     * The action that the app's event intents carry.
     */
    public abstract String getAction();

    protected abstract void handleNewEvent(UserEvent event);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && getAction().equals(intent.getAction())) {
            // The event is the app's own UserEvent subclass.
            intent.setExtrasClassLoader(getClassLoader());
            UserEvent event = intent.getParcelableExtra(EXTRA_USER_EVENT);
            if (event != null) {
                handleNewEvent(event);
            }
        }
    }
}
