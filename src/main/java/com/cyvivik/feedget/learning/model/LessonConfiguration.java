/*
 * Holds the two lesson-screen flags, readable only through getters and set only by the nested
 * Builder, since the constructor is private.
 */
package com.cyvivik.feedget.learning.model;

/**
 * How the lesson screen behaves. Built with {@link Builder}.
 */
public class LessonConfiguration {

    private boolean mCanUserChangeTextSize;
    private boolean mIsLinkedQuizAccessDisplayed;

    private LessonConfiguration() {
    }

    public boolean canUserChangeTextSize() {
        return mCanUserChangeTextSize;
    }

    public boolean isLinkedQuizAccessDisplayed() {
        return mIsLinkedQuizAccessDisplayed;
    }

    public static class Builder {
        /**
         * Setters write straight into this instance, which build() returns; any flag not set stays
         * false.
         */
        private final LessonConfiguration mConfiguration = new LessonConfiguration();

        public Builder setCanUserChangeTextSize(boolean value) {
            mConfiguration.mCanUserChangeTextSize = value;
            return this;
        }

        public Builder setIsLinkedQuizAccessDisplayed(boolean value) {
            mConfiguration.mIsLinkedQuizAccessDisplayed = value;
            return this;
        }

        public LessonConfiguration build() {
            return mConfiguration;
        }
    }
}
