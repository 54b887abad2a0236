/*
 * Turns user events from the Bac app into progress updates and trophies. handleNewEvent keeps only
 * BacUserEvent instances from the Bac site and dispatches on verb and entity to one check per
 * case: quiz start, quiz finish, category progress, score sharing and lesson read. The checks read
 * learning statistics through the content resolver and call UserProgressHelper with a resource
 * array id for the action. They award trophies through obtainTrophy, which reads the trophy row,
 * updates or inserts it as achieved and then sends a local broadcast with the trophy id.
 */
package com.cyvivik.digischool.bac.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.model.BacUserEvent;
import com.cyvivik.digischool.bac.provider.gamification.BacGamificationContract;
import com.cyvivik.digischool.bac.provider.gamification.BacGamificationDatabase;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.utils.UserProgressHelper;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.gamification.services.GamificationService;

public class BacGamificationService extends GamificationService {

	/**
	 * The no-argument constructor names the worker after TAG, the simple class name.
	 */
	public BacGamificationService() {
		super(TAG);
	}

	public BacGamificationService(String name) {
		super(name);
	}

	protected static final boolean DEBUG_MODE = false;

	// BAC INTENT CONSTANTS
	public static final String ACTION_EVENT = "com.cyvivik.digischool.bac.ACTION_EVENT";
	public static final String EXTRA_NEW_PROGRESS = "com.cyvivik.digischool.bac.EXTRA_NEW_PROGRESS";
	public static final String EXTRA_OLD_PROGRESS = "com.cyvivik.digischool.bac.EXTRA_OLD_PROGRESS";
	public static final String EXTRA_QUIZ_MARK = "com.cyvivik.digischool.bac.EXTRA_QUIZ_MARK";
	public static final String EXTRA_QUIZ_MAX_MARK = "com.cyvivik.digischool.bac.EXTRA_QUIZ_MAX_MARK";
	public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.digischool.bac.EXTRA_IS_GENERATED_QUIZ";
	public static final String EXTRA_IS_PREMIUM_QUIZ = "com.cyvivik.digischool.bac.EXTRA_IS_PREMIUM_QUIZ";
	public static final String EXTRA_IS_COMPLETE_QUIZ = "com.cyvivik.digischool.bac.EXTRA_IS_COMPLETE_QUIZ";

	protected static final int CATEGORY_ID_TRAINING = 0;

	private static final String TAG = BacGamificationService.class
			.getSimpleName();

	/**
	 * Each progress action is an array resource id, passed unchanged to
	 * UserProgressHelper.updateUserProgress.
	 */
	private static final int USER_PROGRESS_ACTION_READ_LESSON = R.array.action_read_lesson;
	private static final int USER_PROGRESS_ACTION_START_QUIZ = R.array.action_start_quiz;
	private static final int USER_PROGRESS_ACTION_FINISH_QUIZ_30_59 = R.array.action_finish_quiz_30and59;
	private static final int USER_PROGRESS_ACTION_FINISH_QUIZ_60_79 = R.array.action_finish_quiz_60and79;
	private static final int USER_PROGRESS_ACTION_FINISH_QUIZ_80_99 = R.array.action_finish_quiz_80and99;
	private static final int USER_PROGRESS_ACTION_FINISH_QUIZ_100 = R.array.action_finish_quiz_100;
	private static final int USER_PROGRESS_ACTION_FINISH_EXAM_30_59 = R.array.action_finish_exam_30and59;
	private static final int USER_PROGRESS_ACTION_FINISH_EXAM_60_79 = R.array.action_finish_exam_60and79;
	private static final int USER_PROGRESS_ACTION_FINISH_EXAM_80_99 = R.array.action_finish_exam_80and99;
	private static final int USER_PROGRESS_ACTION_FINISH_EXAM_100 = R.array.action_finish_exam_100;

	@Override
	public String getAction() {
		return getPackageName() + ".ACTION_EVENT";
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void handleNewEvent(UserEvent event) {
		// Events of any other type, or from another site, are dropped; the branches are exclusive,
		// so at most one check runs per event, and verb and entity pairs not listed are ignored.
		if (event != null && event instanceof BacUserEvent) {
			BacUserEvent eventBac = (BacUserEvent) event;
			if (eventBac.isBacSite()) {
				if (eventBac.isStartVerb() && eventBac.isQuizEntity()) {
					//user opened a quiz
					checkQuizStartRules(eventBac);
				} else if (eventBac.isFinishVerb() && eventBac.isQuizEntity()) {
					//event finish quiz
					checkQuizFinishRules(eventBac);
				} else if (eventBac.isProgressVerb()
						&& eventBac.isCategoryEntity()) {
					//user progress inside a category
					checkCategoryRules(event);
				} else if (eventBac.isShareVerb() && eventBac.isScoreEntity()) {
					//user shared his score on social network
					checkSharingScoreRules(event);
				} else if (eventBac.isReadVerb() && eventBac.isLessonEntity()) {
					//user read a pdf lesson
					Log.i(TAG, "read lesson event");
					checkLessonReadRules(eventBac);
				}
			}
		}
	}

	protected void checkQuizStartRules(UserEvent event) {
		// A missing flag reads as false, so events without it are treated as non-generated
		// quizzes.
		boolean isGeneratedQuiz = event.getExtras().getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
		//non generated quiz case (for generated quiz we handle logic in finish quiz)
		if (!isGeneratedQuiz) {
			//update user progress
			UserProgressHelper.updateUserProgress(
					USER_PROGRESS_ACTION_START_QUIZ, getContentResolver(),
					getResources());
			
			//get quiz statistics
			Cursor query = getUserQuizCursor(event);
			// Only the first row is read, with columns taken by their position in
			// getUserQuizCursor's projection: 1 best mark, 2 end time, 3 pass mark. The cursor is
			// closed on both branches, including when it is empty.
			if (query != null && query.moveToFirst()) {
				float bestMark = query.getFloat(1);
				long endTime = query.getLong(2);
				float passMark = query.getFloat(3);
				if (endTime > 0) {//check if quiz has been done already and check if it's failed
					// Example: a quiz already ended with best mark 8 and pass mark 10 awards the
					// retry trophy; a quiz never ended has end time 0 and awards nothing.
					if (bestMark < passMark) {
						//quiz retry trophy
						obtainTrophy(BacGamificationDatabase.PERSEVERANT_ID);
					}
				}
				query.close();
			}else if(query!=null){
				query.close();
			}
		}
	}

	/**
	 * Return user quiz statistics for a quiz id
	 * @param event
	 * @return
	 */
	protected Cursor getUserQuizCursor(UserEvent event) {
		int quizId = event.getEntityId();
		// The quiz id is the event's entity id; the projection order fixes the column indices read
		// in checkQuizStartRules.
		return getContentResolver().query(
				BacLearningContract.QuizTable.buildUserQuizIdRestartUri(quizId),
				new String[] { "quiz.id",
						"user_quiz.best_mark",
						"user_quiz.end_time",
						"quiz.pass_mark"}, 
						null, null, "");
	}

	protected void checkQuizFinishRules(UserEvent event) {
		Bundle extras = event.getExtras();
		// -1 marks a missing extra; both marks must be present for any progress or trophy to be
		// handled.
		float quizMark = extras.getFloat(EXTRA_QUIZ_MARK, -1);
		float quizMaxMark = extras.getFloat(EXTRA_QUIZ_MAX_MARK, -1);
		
		if (quizMark != -1 && quizMaxMark != -1) {
			// Example: 12 out of 20 gives 0.6, which maps to the 60 to 79 progress action.
			float quizRatio = quizMark / quizMaxMark;
			
			boolean isGeneratedQuiz = extras.getBoolean(EXTRA_IS_GENERATED_QUIZ,false);
			
			//quiz under 30% provide no progression
			if (quizRatio >= 0.3) {
				sendUserProgressEventForFinishQuiz(quizRatio, isGeneratedQuiz);
			}

			// For generated quizzes the diploma test uses the raw mark, not the ratio, so 15 out
			// of 20 and 15 out of 40 both qualify.
			if (isGeneratedQuiz) {
				//generated quiz case
				if (quizMark >= 15) {
					//mark of at least 15 => trophy
					obtainTrophy(BacGamificationDatabase.DIPLOME_ID);
				}
			} else {
				//not generated quiz case				
				//quiz finished => trophy
				obtainTrophy(BacGamificationDatabase.BIEN_JOUE_ID);

				//maximum mark => trophy
				if (quizMark == quizMaxMark) {
					obtainTrophy(BacGamificationDatabase.CHAMPION_ID);
				}
				//mark <= 80% of max mark => trophy
				if (quizMark <= 0.8 * quizMaxMark) {
					// Example: 16 out of 20 equals exactly 0.8 of the maximum and still awards
					// this trophy.
					obtainTrophy(BacGamificationDatabase.BONNET_ANE_ID);
				}				
			}
		}

	}


	/**
	 * Maps a score ratio to one of eight progress actions, split by generated or not. The ranges
	 * share their end points and the first matching branch wins, so 0.59 counts as 30 to 59 and
	 * 0.79 as 60 to 79, while any ratio above 0.99 up to 1 reaches the last branch. A ratio above
	 * 1 matches no branch and userAction stays 0.
	 */
	protected void sendUserProgressEventForFinishQuiz(float percent, boolean isGeneratedQuiz) {
		int userAction = 0;
		
		if (percent >= 0.3 && percent <= 0.59) {
			if (isGeneratedQuiz) {
				userAction = USER_PROGRESS_ACTION_FINISH_EXAM_30_59;
			} else {
				userAction = USER_PROGRESS_ACTION_FINISH_QUIZ_30_59;
			}
		} else if (percent >= 0.59 && percent <= 0.79) {
			if (isGeneratedQuiz) {
				userAction = USER_PROGRESS_ACTION_FINISH_EXAM_60_79;
			} else {
				userAction = USER_PROGRESS_ACTION_FINISH_QUIZ_60_79;
			}
		} else if (percent >= 0.79 && percent <= 0.99) {
			if (isGeneratedQuiz) {
				userAction = USER_PROGRESS_ACTION_FINISH_EXAM_80_99;
			} else {
				userAction = USER_PROGRESS_ACTION_FINISH_QUIZ_80_99;
			}
		} else if (percent <= 1) {
			if (isGeneratedQuiz) {
				userAction = USER_PROGRESS_ACTION_FINISH_EXAM_100;
			} else {
				userAction = USER_PROGRESS_ACTION_FINISH_QUIZ_100;
			}
		}	
		
		UserProgressHelper.updateUserProgress(userAction, getContentResolver(),
				getResources());
	}

	protected void checkCategoryRules(UserEvent event) {
		// The category id is the event's entity id and is compared against the id column of the
		// statistics cursor.
		int categoryId = event.getEntityId();
		//get user stats for all categories
		Cursor stats = getQuizCategoriesStatistics();
		
		//handle trophy for trainining
		if (isAllCategoriesHavingAtLeastOneFinishedQuiz(stats)) {
			obtainTrophy(BacGamificationDatabase.FAN_DE_QUIZ);
		}
		//handle trophy for category
		if (isAllQuizFinishedForCategory(categoryId, stats)) {
			obtainTrophy(BacGamificationDatabase.QUIZOVORE_ID);

		}
		stats.close();

	}
	
	/**
	 * Projection and column indices for the category statistics query; the index constants follow
	 * the order of COLS.
	 */
	public interface STATS_PROJ {

		public static final String[] COLS = new String[] {
				"category.id", "nb_quiz_ended",
				"nb_quiz_total"};
		public static final int ID = 0;
		public static final int NB_QUIZ_ENDED = 1;
		public static final int NB_QUIZ_TOTAL = 2;
	}
	
	private Cursor getQuizCategoriesStatistics(){
		return getContentResolver().query(
				BacLearningContract.CategoryTable.buildCategoryStatsUri(),
				STATS_PROJ.COLS, null, null,
				"category.position ASC");
	}

	/**
	 * Returns true only when the cursor has at least one row and no row has zero ended quizzes; an
	 * empty cursor returns false.
	 */
	private boolean isAllCategoriesHavingAtLeastOneFinishedQuiz(Cursor stats){
		boolean all = false;
		if(stats.moveToFirst()){
			while(!stats.isAfterLast()){
				int nbQuizEnded = stats.getInt(STATS_PROJ.NB_QUIZ_ENDED);
				if(nbQuizEnded==0){
					return all;
				}
				stats.moveToNext();
			}
			all = true;
		}
		return all;
	}
	
	/**
	 * Scans for the row whose id equals categoryId and returns whether its ended and total counts
	 * are equal; for example, 5 of 5 gives true and 4 of 5 gives false. An empty cursor or a
	 * category that is not found returns false.
	 */
	private boolean isAllQuizFinishedForCategory(int categoryId,Cursor stats){
		boolean all = true;
		if(stats.moveToFirst()){
			while(!stats.isAfterLast()){
				int id = stats.getInt(STATS_PROJ.ID);
				if(id==categoryId){
					int nbQuizEnded = stats.getInt(STATS_PROJ.NB_QUIZ_ENDED);
					int nbQuizTotal = stats.getInt(STATS_PROJ.NB_QUIZ_TOTAL);
					if (nbQuizEnded != nbQuizTotal){
						all = false;
					}	
					return all;
				}
				stats.moveToNext();
			}
		}
		return false;
	}

	protected void checkSharingScoreRules(UserEvent event) {
		//handle trophy for sharing score
		obtainTrophy(BacGamificationDatabase.FANFARON_ID);
	}

	/**
	 * Every lesson read asks for the first-step trophy, which obtainTrophy skips once achieved,
	 * then checks for the all-lessons trophy and updates progress.
	 */
	protected void checkLessonReadRules(UserEvent event) {
		//handle trophy for first document explored
		obtainTrophy(BacGamificationDatabase.PREMIER_PAS_ID);

		//handle trophy for all document explored
		Cursor unreadLessons = getUnreadLessonList();


		if (unreadLessons != null) {
			// An empty result means no lesson is unread, which awards the trophy; a null cursor
			// awards nothing, but progress is still updated below.
			if (!unreadLessons.moveToFirst()) {
				obtainTrophy(BacGamificationDatabase.INTELLO_ID);
			}
			unreadLessons.close();
		}

		UserProgressHelper.updateUserProgress(
				USER_PROGRESS_ACTION_READ_LESSON, getContentResolver(),
				getResources());

	}

	protected Cursor getUnreadLessonList() {
		// Rows whose is_read is 0 or has no value count as unread.
		return getContentResolver().query(
				BacLearningContract.LessonTable.buildLessonListUri(),
				new String[] {
						"lesson.id AS _id",
						"user_lesson.is_read" },
						"user_lesson.is_read =? OR user_lesson.is_read IS NULL ", new String[] { "0" },
						"lesson.position ASC");
	}

	/**
	 * Handle trophy achieve in DB
	 * 
	 * @param trophyId
	 */
	protected void obtainTrophy(int trophyId) {
		// Marks the trophy only when it is not yet achieved, so repeated events neither rewrite
		// the row nor broadcast a second time.
		if (!isTrophyAchieved(trophyId)) {
			markTrophyAchieved(trophyId);
		}
	}

	/**
	 * Return true if user has already achieved this trophy
	 * 
	 * @param trophyId
	 * @return
	 */
	protected boolean isTrophyAchieved(int trophyId) {
		// Starts as true: a null cursor or no row counts as achieved, and obtainTrophy then does
		// nothing. Only a row whose achieved value is not 1 returns false.
		boolean isTrophyAchieved = true;
		Cursor trophyCursor = getContentResolver().query(
				BacGamificationContract.TrophyTable
						.buildTrophyUriWithId(trophyId),
						new String[] { "achieved" }, null,
						null, "trophy.name ASC");
		if (trophyCursor != null && trophyCursor.moveToFirst()) {
			int achieved = trophyCursor
					.getInt(trophyCursor
							.getColumnIndex("achieved"));
			if (achieved != 1) {
				isTrophyAchieved = false;
			}
			trophyCursor.close();
		}else if(trophyCursor!=null){
			trophyCursor.close();
		}
		return isTrophyAchieved;
	}

	/**
	 * Set the trophy as achieve in database
	 * 
	 * @param trophyId
	 */
	protected void markTrophyAchieved(int trophyId) {
		ContentValues values = new ContentValues();
		values.put("achieved", 1);
		ContentResolver cr = getContentResolver();
		// An existing row is updated; otherwise a row is inserted at the same trophy URI. In
		// either case the broadcast follows.
		if (isUserTrophyExist(trophyId)) {
			//update trophy
			cr.update(BacGamificationContract.TrophyTable
					.buildTrophyUriWithId(trophyId), values,null,null);
		} else {
			//create trophy
			cr.insert(BacGamificationContract.TrophyTable
					.buildTrophyUriWithId(trophyId), values);
		}
		
		notifyTrophyAchieved(trophyId);
	}

	/**
	 * Allow to known if the user trophy exists in database
	 * 
	 * @param trophyId
	 * @return
	 */
	protected boolean isUserTrophyExist(int trophyId) {
		// True only when a row is found and its trophy_fk_id equals trophyId; the cursor is closed
		// in both branches before returning.
		boolean isUserTrophyExist = false;
		Cursor trophyCursor = getContentResolver().query(
				BacGamificationContract.TrophyTable
						.buildTrophyUriWithId(trophyId),
						new String[] { "trophy_fk_id" }, null,
						null, "trophy.name ASC");
		if (trophyCursor != null && trophyCursor.moveToFirst()) {
			int trophyFkId = trophyCursor
					.getInt(trophyCursor
							.getColumnIndex("trophy_fk_id"));
			if(trophyCursor!=null)
				trophyCursor.close();
			if (trophyId == trophyFkId) {
				isUserTrophyExist = true;
			}
		} else{
			if(trophyCursor!=null)
				trophyCursor.close();
		}
		return isUserTrophyExist;
	}

	/**
	 * Notify through local broadcast a new trophy has been achieved
	 * 
	 * @param trophyId
	 */
	protected void notifyTrophyAchieved(int trophyId) {
		Intent trophyAchievedIntent = new Intent(
				"com.cyvivik.digischool.bac.ACTION_TROPHY_ACHIEVED");
		trophyAchievedIntent.putExtra(
				"com.cyvivik.digischool.bac.EXTRA_TROPHY_ID", trophyId);
		// LocalBroadcastManager delivers only to receivers registered in this process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				trophyAchievedIntent);
	}
}
