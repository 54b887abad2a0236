/*
 * Bundles the flags that steer a quiz screen plus a validation mode; every flag defaults to false
 * and the mode to ByQuestion. Instances come only from Builder, whose setters write straight into
 * the object that build returns. writeToParcel packs the twelve flags into one boolean array
 * followed by the mode's name. CREATOR reads them back in that order and rebuilds through the
 * Builder, so the array order, its length and the setter calls must stay in step.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a quiz screen behaves (countdown, auto advance, validation, read only...). Immutable, built
 * with {@link Builder}; passed between screens as a Parcelable.
 */
public class QuizConfiguration implements Parcelable {

    private boolean mIsCountdownEnabled;
    private boolean mIsMediaLoadedFromInternet;
    private boolean mIsLessonAccessEnabled;
    private boolean mIsExplanationAccessEnabled;
    private boolean mIsExplanationShownWithoutError;
    private boolean mIsNoAnswerAllowed;
    private boolean mIsAlwaysAutoAdvanceEnabled;
    private boolean mIsAutoAdvanceEnabledExceptInValidationMode;
    private boolean mIsReadOnly;
    private boolean mIsShowValidAnswerEnabled;
    private boolean mIsNextQuizButtonEnabled;
    private boolean mCanUserChangeExclusiveAnswer;
    /**
     * ByQuestion unless the builder sets another mode; it must not be null when parceled, since
     * writeToParcel calls name() on it.
     */
    private Quiz.ValidationMode mValidationMode = Quiz.ValidationMode.ByQuestion;

    /**
     * Private so that instances can be created only through Builder.
     */
    private QuizConfiguration() {
    }

    public boolean isCountdownEnabled() {
        return mIsCountdownEnabled;
    }

    public boolean isMediaLoadedFromInternet() {
        return mIsMediaLoadedFromInternet;
    }

    public boolean isLessonAccessEnabled() {
        return mIsLessonAccessEnabled;
    }

    public boolean isExplanationAccessEnabled() {
        return mIsExplanationAccessEnabled;
    }

    public boolean isExplanationShownWithoutError() {
        return mIsExplanationShownWithoutError;
    }

    public boolean isNoAnswerAllowed() {
        return mIsNoAnswerAllowed;
    }

    public boolean isAlwaysAutoAdvanceEnabled() {
        return mIsAlwaysAutoAdvanceEnabled;
    }

    public boolean isAutoAdvanceEnabledExceptInValidationMode() {
        return mIsAutoAdvanceEnabledExceptInValidationMode;
    }

    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    public boolean isShowValidAnswerEnabled() {
        return mIsShowValidAnswerEnabled;
    }

    public boolean isNextQuizButtonEnabled() {
        return mIsNextQuizButtonEnabled;
    }

    public boolean canUserChangeExclusiveAnswer() {
        return mCanUserChangeExclusiveAnswer;
    }

    public Quiz.ValidationMode getValidationMode() {
        return mValidationMode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order fixes each flag's index in createFromParcel: countdown is 0 and
        // exclusive-answer change is 11. A new flag needs a slot here, the same index there, and a
        // larger array size.
        dest.writeBooleanArray(new boolean[]{mIsCountdownEnabled, mIsMediaLoadedFromInternet, mIsLessonAccessEnabled,
                mIsExplanationAccessEnabled, mIsExplanationShownWithoutError, mIsNoAnswerAllowed,
                mIsAlwaysAutoAdvanceEnabled, mIsAutoAdvanceEnabledExceptInValidationMode, mIsReadOnly,
                mIsShowValidAnswerEnabled, mIsNextQuizButtonEnabled, mCanUserChangeExclusiveAnswer});
        // Written after the array, so it must be read after it.
        dest.writeString(mValidationMode.name());
    }

    public static final Creator<QuizConfiguration> CREATOR = new Creator<QuizConfiguration>() {
        @Override
        public QuizConfiguration createFromParcel(Parcel source) {
            // Must match the written length exactly, because Android's readBooleanArray throws
            // when the stored length differs from this array's length.
            boolean[] b = new boolean[12];
            source.readBooleanArray(b);
            // Each b[i] goes to the setter of the flag written at index i; valueOf throws
            // IllegalArgumentException if the string names no ValidationMode constant.
            return new Builder().setIsCountdownEnabled(b[0]).setIsMediaLoadedFromInternet(b[1])
                    .setIsLessonAccessEnabled(b[2]).setIsExplanationAccessEnabled(b[3])
                    .setIsExplanationShownWithoutError(b[4]).setIsNoAnswerAllowed(b[5])
                    .setIsAlwaysAutoAdvanceEnabled(b[6]).setIsAutoAdvanceEnabledExceptInValidationMode(b[7])
                    .setIsReadOnly(b[8]).setIsShowValidAnswerEnabled(b[9]).setIsNextQuizButtonEnabled(b[10])
                    .setCanUserChangeExclusiveAnswer(b[11])
                    .setValidationMode(Quiz.ValidationMode.valueOf(source.readString())).build();
        }

        @Override
        public QuizConfiguration[] newArray(int size) {
            return new QuizConfiguration[size];
        }
    };

    public static class Builder {
        /**
         * The single configuration this builder fills; each setter mutates it and returns the
         * builder so calls can be chained.
         */
        private final QuizConfiguration mConfiguration = new QuizConfiguration();

        public Builder setIsCountdownEnabled(boolean value) {
            mConfiguration.mIsCountdownEnabled = value;
            return this;
        }

        public Builder setIsMediaLoadedFromInternet(boolean value) {
            mConfiguration.mIsMediaLoadedFromInternet = value;
            return this;
        }

        public Builder setIsLessonAccessEnabled(boolean value) {
            mConfiguration.mIsLessonAccessEnabled = value;
            return this;
        }

        public Builder setIsExplanationAccessEnabled(boolean value) {
            mConfiguration.mIsExplanationAccessEnabled = value;
            return this;
        }

        public Builder setIsExplanationShownWithoutError(boolean value) {
            mConfiguration.mIsExplanationShownWithoutError = value;
            return this;
        }

        public Builder setIsNoAnswerAllowed(boolean value) {
            mConfiguration.mIsNoAnswerAllowed = value;
            return this;
        }

        public Builder setIsAlwaysAutoAdvanceEnabled(boolean value) {
            mConfiguration.mIsAlwaysAutoAdvanceEnabled = value;
            return this;
        }

        public Builder setIsAutoAdvanceEnabledExceptInValidationMode(boolean value) {
            mConfiguration.mIsAutoAdvanceEnabledExceptInValidationMode = value;
            return this;
        }

        public Builder setIsReadOnly(boolean value) {
            mConfiguration.mIsReadOnly = value;
            return this;
        }

        public Builder setIsShowValidAnswerEnabled(boolean value) {
            mConfiguration.mIsShowValidAnswerEnabled = value;
            return this;
        }

        public Builder setIsNextQuizButtonEnabled(boolean value) {
            mConfiguration.mIsNextQuizButtonEnabled = value;
            return this;
        }

        public Builder setCanUserChangeExclusiveAnswer(boolean value) {
            mConfiguration.mCanUserChangeExclusiveAnswer = value;
            return this;
        }

        public Builder setValidationMode(Quiz.ValidationMode validationMode) {
            mConfiguration.mValidationMode = validationMode;
            return this;
        }

        /**
         * Returns the configuration; the builder must not be used afterwards.
         */
        public QuizConfiguration build() {
            // No copy is made, so a later setter call on this builder would change the
            // configuration already handed out.
            return mConfiguration;
        }
    }
}
