/*
 * Opens the SQLite database behind the Bac gamification data. It creates a trophy table and a
 * user_trophy table and seeds ten trophies whose names and descriptions come from string
 * resources. onCreate builds the schema through the two StringBuilder helpers and then calls
 * fillDatabase. reset drops both tables and runs the same creation path, and onUpgrade uses reset
 * only when the old version is 0. The Context given to the constructor is kept so that the seed
 * step can resolve the localized strings.
 */
package com.cyvivik.digischool.bac.provider.gamification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvivik.digischool.bac.R;

public class BacGamificationDatabase extends SQLiteOpenHelper {

	private static final String TAG = BacGamificationDatabase.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;

	/**
	 * Public, static and not final, so it can be changed before constructing the helper; the first
	 * constructor appends ".db" to it.
	 */
	public static String DATABASE_NAME = "Bac_gamification";
	public static final int DATABASE_VERSION_1_0 = 1;

	
	/**
	 * These constants hold the same numbers that fillDatabase writes to the trophy "id" column (1
	 * to 10), not the autoincrement "_id".
	 */
	public static final int PREMIER_PAS_ID = 1; 
	public static final int INTELLO_ID     = 2;
	public static final int BIEN_JOUE_ID   = 3;
	public static final int CHAMPION_ID    = 4;
	
	public static final int QUIZOVORE_ID   = 5;
	public static final int PERSEVERANT_ID = 6;
	
	public static final int BONNET_ANE_ID = 7;
	public static final int FANFARON_ID   = 8;
	public static final int DIPLOME_ID    = 9;
	public static final int FAN_DE_QUIZ   = 10;
	
	
	public static int DATABASE_VERSION = DATABASE_VERSION_1_0;
	
	/**
	 * Used only by fillDatabase to read string resources.
	 */
	private final Context mContext;
	
	
	public BacGamificationDatabase(Context context, int version) {
		super(context, DATABASE_NAME + ".db", null, version);
		mContext = context;
	}

	/**
	 * Uses the given name exactly as passed, with no ".db" suffix added.
	 */
	public BacGamificationDatabase(Context context, String databaseName, int version) {
		super(context, databaseName, null, version);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db);
	}

	/**
	 * Only an old version of 0 triggers reset; for any other old version the schema and existing
	 * rows are left unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		switch (oldVersion) {
		case 0:
			reset(db);
			break;
		}
		
	}

	/**
	 * The tables must exist before fillDatabase runs, because the seed inserts go into trophy.
	 */
	public void createDatabase(SQLiteDatabase db) {
		// create trophy table
		StringBuilder sb = new StringBuilder();
		createTrophyTable(sb);
		db.execSQL(sb.toString());

		// create user_trophy table
		sb.setLength(0);
		createUserTrophyTable(sb);
		db.execSQL(sb.toString());

		// fill with default values
		fillDatabase(db);
	}

	/**
	 * "_id" is the autoincrement row key, and "id" separately holds the trophy number that the ID
	 * constants refer to. "hidden" defaults to 0. The two image columns store drawable names as
	 * nullable text. Column names are written inside single quotes.
	 */
	protected final StringBuilder createTrophyTable(StringBuilder sb) {
		sb.append("CREATE TABLE ").append("trophy")
		.append(" ( '").append("_id").append("' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '")
		.append("id").append("' INTEGER NOT NULL, '")
		.append("name").append("' TEXT NOT NULL, '")
		.append("description").append("' TEXT NOT NULL, '")
		.append("hidden").append("' INTEGER NOT NULL DEFAULT 0, '")
		.append("image_fk_id").append("' TEXT, '")
		.append("image_locked_fk_id").append("' TEXT")
		.append(" );");
		return sb;
	}

	/**
	 * This table has no primary key or uniqueness constraint on the (trophy, user) pair, and
	 * "achieved" defaults to 0.
	 */
	protected final StringBuilder createUserTrophyTable(StringBuilder sb) {
		sb.append("CREATE TABLE ").append("user_trophy")
		.append(" ( '").append("trophy_fk_id").append("' INTEGER NOT NULL, '")
		.append("user_fk_id").append("' INTEGER NOT NULL, '")
		.append("achieved").append("' INTEGER NOT NULL DEFAULT 0")
		.append(" );");
		return sb;
	}

	/**
	 * Names and descriptions are resolved once, when the database is created, so the stored text
	 * stays in the language that was active at that time. Every row uses the same locked icon.
	 */
	protected void fillDatabase(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("id", 1);
		cv.put("name", mContext.getString(R.string.trophy_list_first_steps_name));
		cv.put("description", mContext.getString(R.string.trophy_list_first_steps_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_first_steps");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);
		
		cv = new ContentValues();
		cv.put("id", 2);
		cv.put("name", mContext.getString(R.string.trophy_list_nerd_name));
		cv.put("description", mContext.getString(R.string.trophy_list_nerd_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_nerd");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 3);
		cv.put("name", mContext.getString(R.string.trophy_list_well_done_name));
		cv.put("description", mContext.getString(R.string.trophy_list_well_done_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_well_done");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 4);
		cv.put("name", mContext.getString(R.string.trophy_list_champion_name));
		cv.put("description", mContext.getString(R.string.trophy_list_champion_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_champion");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 5);
		cv.put("name", mContext.getString(R.string.trophy_list_quizovorous_name));
		cv.put("description", mContext.getString(R.string.trophy_list_quizovorous_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_quizovorous");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 6);
		cv.put("name", mContext.getString(R.string.trophy_list_persevering_name));
		cv.put("description", mContext.getString(R.string.trophy_list_persevering_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_persevering");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 7);
		cv.put("name", mContext.getString(R.string.trophy_list_dunce_hat_name));
		cv.put("description", mContext.getString(R.string.trophy_list_dunce_hat_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_dunce_hat");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 8);
		cv.put("name", mContext.getString(R.string.trophy_list_aggart_name));
		cv.put("description", mContext.getString(R.string.trophy_list_aggart_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_aggart");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 9);
		cv.put("name", mContext.getString(R.string.trophy_list_graduated_name));
		// The description string is formatted with the app_type string as its argument.
		cv.put("description", mContext.getString(R.string.trophy_list_graduated_description, mContext.getString(R.string.app_type)));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_graduated");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);

		cv = new ContentValues();
		cv.put("id", 10);
		cv.put("name", mContext.getString(R.string.trophy_list_quiz_fan_name));
		cv.put("description", mContext.getString(R.string.trophy_list_quiz_fan_description));
		cv.put("hidden", 0);
		cv.put("image_fk_id", "trophy_icon_quiz_fan");
		cv.put("image_locked_fk_id", "trophy_icon_locked");
		db.insert("trophy", null, cv);
	}

	/**
	 * Dropping user_trophy discards every user's trophy state; only the seeded trophy rows are
	 * recreated.
	 */
	public void reset(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS trophy");
		db.execSQL("DROP TABLE IF EXISTS user_trophy");
		createDatabase(db);
	}
}
