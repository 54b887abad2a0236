/*
 * Turns event Bundles from the learning side (quiz started or finished, category progress, score
 * shared, lesson read) into gamification UserEvents stamped with the site "Bac". Each static
 * factory returns null for a null Bundle and uses the current time when the timestamp is 0 or
 * missing. It copies the values it keeps into a fresh extras Bundle, mostly under "digischool.bac"
 * keys, then hands off to createEvent, which adds the user id from the GamificationEngine
 * singleton. The is...Verb and is...Entity checks compare against the same constants, so consumers
 * can sort events by verb and entity.
 */
package com.cyvivik.digischool.bac.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvivik.feedget.gamification.GamificationEngine;
import com.cyvivik.feedget.gamification.model.UserEvent;

import java.util.Date;

public class BacUserEvent extends UserEvent {

	/**
	 * Written into every event by the constructor and checked by isBacSite.
	 */
	private static final String SITE_Bac = "Bac";

	/**
	 * Stored in mVerb by the factories; the checks below ignore case, so "start" read back from a
	 * parcel still matches VERB_START.
	 */
	private static final String VERB_START = "Start";
	private static final String VERB_FINISH = "Finish";
	private static final String VERB_PROGRESS = "Progress";
	private static final String VERB_SHARE = "Share";
	private static final String VERB_READ = "Read";
	
	private static final String ENTITY_SCORE = "Score";
	private static final String ENTITY_CATEGORY = "Category";
	private static final String ENTITY_QUIZ = "Quiz";
	private static final String ENTITY_LESSON = "Lesson";

	/**
	 * The site argument is fixed to SITE_Bac, so callers cannot build an event for another site
	 * through this class.
	 */
	protected BacUserEvent(int userId, long timestamp, String verb, String entity, int entityId, Bundle extras) {
		super(userId, SITE_Bac, timestamp, verb, entity, entityId, extras);
	}


	public static UserEvent createFromStartQuizEvent(Bundle eventBundle) {
		
		if (eventBundle == null) {
			return null;
		} else {
			
			// Bundle.getLong returns 0 for a missing key, so a Bundle without a timestamp falls
			// back to the current time.
			long timestamp = eventBundle.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			// A missing quiz id reads as 0 and becomes the event's entity id.
			int quizId = eventBundle.getInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID");
			
			// The generated-quiz flag is read under the learning key but written under the bac
			// key, so consumers of the extras must use the bac-prefixed key.
			boolean isGeneratedQuiz = eventBundle.getBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", false);
			boolean isCompleteQuiz = eventBundle.getBoolean("com.cyvivik.digischool.bac.EXTRA_IS_COMPLETE_QUIZ", false);
			boolean isPremiumQuiz = eventBundle.getBoolean("com.cyvivik.digischool.bac.EXTRA_IS_PREMIUM_QUIZ", false);
			
			// create an intermediate Bundle with all the modifications
			Bundle extras = new Bundle();
			extras.putBoolean("com.cyvivik.digischool.bac.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
			extras.putBoolean("com.cyvivik.digischool.bac.EXTRA_IS_COMPLETE_QUIZ", isCompleteQuiz);
			extras.putBoolean("com.cyvivik.digischool.bac.EXTRA_IS_PREMIUM_QUIZ", isPremiumQuiz);

			return createEvent(timestamp, VERB_START, ENTITY_QUIZ, quizId, extras);
		}
		
	}
	
	/**
	 * Like the start factory, but it also carries the mark and the maximum mark. The mark is read
	 * under a learning key and the maximum under a bac key, and both are stored under bac keys.
	 * For example, a mark of 14 out of 20 gives extras holding 14.0 and 20.0; no ratio is computed
	 * here, and a missing value reads as 0.0.
	 */
	public static UserEvent createFromFinishQuizEvent(Bundle eventBundle) {
		
		if (eventBundle == null) {
			return null;
		} else {
			
			long timestamp = eventBundle.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			int quizId = eventBundle.getInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID");
			float mark = eventBundle.getFloat("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK");
			float maxMark = eventBundle.getFloat("com.cyvivik.digischool.bac.EXTRA_QUIZ_MAX_MARK");
			boolean isGeneratedQuiz = eventBundle.getBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", false);
			boolean isCompleteQuiz = eventBundle.getBoolean("com.cyvivik.digischool.bac.EXTRA_IS_COMPLETE_QUIZ", false);
			boolean isPremiumQuiz = eventBundle.getBoolean("com.cyvivik.digischool.bac.EXTRA_IS_PREMIUM_QUIZ", false);
			
			// create an intermediate Bundle with all the modifications
			Bundle extras = new Bundle();
			extras.putFloat("com.cyvivik.digischool.bac.EXTRA_QUIZ_MARK", mark);
			extras.putFloat("com.cyvivik.digischool.bac.EXTRA_QUIZ_MAX_MARK", maxMark);
			extras.putBoolean("com.cyvivik.digischool.bac.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
			extras.putBoolean("com.cyvivik.digischool.bac.EXTRA_IS_COMPLETE_QUIZ", isCompleteQuiz);
			extras.putBoolean("com.cyvivik.digischool.bac.EXTRA_IS_PREMIUM_QUIZ", isPremiumQuiz);

			return createEvent(timestamp, VERB_FINISH, ENTITY_QUIZ, quizId, extras);
		}
		
	}

	public static UserEvent createFromProgressCategoryEvent(Bundle eventBundle) {
		
		if (eventBundle == null) {
			return null;
		} else {
			
			long timestamp = eventBundle.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			int categoryId = eventBundle.getInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID");
			// New and old progress are stored side by side so a consumer can compare them; they
			// are renamed to EXTRA_NEW_PROGRESS and EXTRA_OLD_PROGRESS.
			float progress = eventBundle.getFloat("com.cyvivik.feedget.learning.EXTRA_CATEGORY_NEW_QUIZ_PROGRESS");
			float oldProgress = eventBundle.getFloat("com.cyvivik.feedget.learning.EXTRA_CATEGORY_OLD_QUIZ_PROGRESS");
			
			// create an intermediate Bundle with all the modifications
			Bundle extras = new Bundle();
			extras.putFloat("com.cyvivik.digischool.bac.EXTRA_NEW_PROGRESS", progress);
			extras.putFloat("com.cyvivik.digischool.bac.EXTRA_OLD_PROGRESS", oldProgress);
			
			return createEvent(timestamp, VERB_PROGRESS, ENTITY_CATEGORY, categoryId, extras);
		}
		
	}

	/**
	 * Only the timestamp is taken from the Bundle; no other values are read.
	 */
	public static UserEvent createFromShareScoreEvent(Bundle eventBundle) {
		
		if (eventBundle == null) {
			return null;
		} else {
			
			long timestamp = eventBundle.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
				
			// There is no score id, so the entity id is 0 and the extras are null.
			return createEvent(timestamp, VERB_SHARE, ENTITY_SCORE, 0, null);
		}
		
	}
	
	public static UserEvent createFromReadLessonEvent(Bundle eventBundle) {
		if (eventBundle == null) {
			return null;
		} else {
			long timestamp = eventBundle.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			// A missing lesson id reads as 0; the event gets no extras.
			int lessonId = eventBundle.getInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID");

			return createEvent(timestamp, VERB_READ, ENTITY_LESSON, lessonId, null);
		}
	}
	

	/**
	 * Common builder for every factory. It repeats the zero-timestamp fallback, so this method can
	 * also be called directly with a timestamp of 0.
	 */
	private static UserEvent createEvent(long timestamp, String verb, String entity, int entityId, Bundle extras) {
		
		if (timestamp == 0) {
			timestamp = new Date().getTime();
		}
		// The event records whichever user the engine reports at the moment it is created, not
		// when the original action happened.
		int userId = GamificationEngine.getInstance().getUserId();

		return new BacUserEvent(userId, timestamp, verb, entity, entityId, extras);
	}
	
	/**
	 * Case-insensitive, so a site stored as "bac" still matches.
	 */
	public boolean isBacSite() {
		return SITE_Bac.equalsIgnoreCase(this.mSite);
	}
	
	public boolean isStartVerb() {
		return VERB_START.equalsIgnoreCase(this.mVerb);
	}

	public boolean isFinishVerb() {
		return VERB_FINISH.equalsIgnoreCase(this.mVerb);
	}

	public boolean isProgressVerb() {
		return VERB_PROGRESS.equalsIgnoreCase(this.mVerb);
	}

	public boolean isShareVerb() {
		return VERB_SHARE.equalsIgnoreCase(this.mVerb);
	}
	
	public boolean isReadVerb() {
		return VERB_READ.equalsIgnoreCase(this.mVerb);
	}

	public boolean isScoreEntity() {
		return ENTITY_SCORE.equalsIgnoreCase(this.mEntity);
	}

	public boolean isCategoryEntity() {
		return ENTITY_CATEGORY.equalsIgnoreCase(this.mEntity);
	}

	public boolean isQuizEntity() {
		return ENTITY_QUIZ.equalsIgnoreCase(this.mEntity);
	}
	
	public boolean isLessonEntity() {
		return ENTITY_LESSON.equalsIgnoreCase(this.mEntity);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This class adds no fields, so the parcel layout is the superclass's; the Parcel constructor
	 * below must read exactly what super.writeToParcel writes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Unmarshalling goes through this CREATOR, so a parcelled event comes back as a BacUserEvent,
	 * and its verb and entity checks still work.
	 */
	public static final Parcelable.Creator<BacUserEvent> CREATOR = new Parcelable.Creator<BacUserEvent>() {
		@Override
		public BacUserEvent createFromParcel(Parcel in) {
			return new BacUserEvent(in);
		}

		@Override
		public BacUserEvent[] newArray(int size) {
			return new BacUserEvent[size];
		}
	};

	protected BacUserEvent(Parcel in) {
		super(in);
	}
	

	@Override
	public String toString() {
		return "BacUserEvent [mUserId=" + mUserId + ", mSite=" + mSite
				+ ", mTimestamp=" + mTimestamp + ", mVerb=" + mVerb
				+ ", mEntity=" + mEntity + ", mEntityId=" + mEntityId
				+ ", mExtras=" + mExtras + "]";
	}

}
