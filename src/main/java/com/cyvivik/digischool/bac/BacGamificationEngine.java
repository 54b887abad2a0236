/*
 * Links the shared gamification engine to the current learning user by returning that user's id.
 */
package com.cyvivik.digischool.bac;

import com.cyvivik.feedget.gamification.GamificationEngine;
import com.cyvivik.feedget.learning.model.User;

public class BacGamificationEngine extends GamificationEngine {
    @Override
    public int getUserId() {
        return User.getUserId();
    }
}
