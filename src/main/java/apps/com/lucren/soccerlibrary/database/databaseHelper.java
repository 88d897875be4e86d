/*
 * Keeps a local SQLite cache of news, upcoming matches, results, league standings, players and
 * trophies behind one process-wide helper from getInstance. Each table has three methods: an add
 * method that maps one model object onto columns inside its own transaction and returns the row id
 * or -1; a delete-all method; and a get method that copies every row into new model objects.
 * Errors are logged and swallowed, so callers see -1, an empty list or a partial list. The schema
 * is built in onCreate and rebuilt from scratch by onUpgrade. News can also be filtered by site
 * and purged by age using preferences read through Utils.
 */
package apps.com.lucren.soccerlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import apps.com.lucren.soccerlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * As a SQLiteOpenHelper subclass, the database file is only opened on the first
 * getWritableDatabase or getReadableDatabase call. The framework runs onConfigure, onCreate and
 * onUpgrade at that point, not at construction.
 */
public class databaseHelper extends SQLiteOpenHelper {

    /**
     * Used by the add, delete and get methods' error logs; onUpgrade logs under "DB" and
     * deleteOldNews under "deleteNews" instead.
     */
    private static final String TAG = "ContentValues";

    // Static member so there is just one instance
    private static databaseHelper instance = null;

    /**
     * Lazily builds the single shared helper; synchronized so two threads arriving together cannot
     * each create one. Only the first call's context is used and it must be non-null; later calls
     * ignore their argument and return the same instance.
     */
    public static synchronized databaseHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new databaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    //table names
    private static final String TABLE_NEWS = "news";
    /**
     * Each name here appears both in the CREATE statements and in the DROP statements of
     * onUpgrade, so a new table has to be added to both lists.
     */
    private static final String TABLE_MATCHES = "matches";
    private static final String TABLE_RESULTS = "results";
    private static final String TABLE_LEAGUETABLE = "leaguetable";
    private static final String TABLE_PLAYERS = "players";
    private static final String TABLE_TROPHIES = "trophies";

    //common columns names
    private static final String KEY_ID = "id";
    /**
     * DATE is shared by news, matches and results. getNews sorts on it and deleteOldNews compares
     * it, and both comparisons are textual.
     */
    private static final String DATE = "date";

    //TABLE_NEWS  columns names
    private static final String SITE = "site";
    private static final String LINK = "link";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";
    private static final String SHRTDESCRIPTION = "shrtDescription";
    private static final String LONGDESCRIPTION = "longDescription";

    //TABLE_MATCHES Tables columns names
    private static final String COMPETITION = "competition";
    private static final String TEAMHOME = "teamHome";
    private static final String IMGHOME = "imgTeamHome";
    private static final String TEAMAWAY = "teamAway";
    private static final String IMGAWAY = "imgTeamAway";
    /**
     * The user's predictions and favourite flag live in the same row as the downloaded match, so
     * deleteAllMatches discards them too.
     */
    private static final String USRHOMEPRED = "usrHomePredict";
    private static final String USRAWAYPRED = "usrAwayPredict";
    private static final String USRFAV = "usrFavourite";
    private static final String MATCHDETAILS = "matchDetails";

    //TABLE_RESULTS  columns names
    private static final String SCORE = "score";

    //TABLE_LEAGUETABLE  columns names
    private static final String NAME = "name";
    private static final String PLAYED = "played";
    private static final String WIN = "win";
    private static final String DRAW = "draw";
    private static final String LOSS = "loss";
    private static final String FORWARD = "forward";
    private static final String AGAINST = "against";
    private static final String GOALDIFF = "goaldiff";
    private static final String POINTS = "points";

    //TABLE_PLAYERS columns names
    private static final String POSITION = "position";
    /**
     * TROPHY has the same column text as NAME, so the trophies table's name column is written and
     * read through this constant.
     */
    private static final String TROPHY = "name";
    private static final String NUMBER = "number";
    private static final String HEIGHT = "height";
    private static final String AGE = "age";
    private static final String PRICE = "price";
    private static final String LEG = "leg";
    private static final String CONTRACTSTART = "contract_start";
    private static final String CONTRACTEND = "contract_end";
    private static final String IMAGEDRAWABLE = "imagedrawable";


    private static final String DATABASE_NAME = "appDatabase";
    /**
     * Raising this number makes onUpgrade drop and recreate every table the next time the database
     * is opened, erasing all cached rows.
     */
    private static final int DATABASE_VERSION = 11;


    // Database creation sql statement
    private static final String DATABASE_CREATE1 = "CREATE TABLE "
            + TABLE_NEWS + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + SITE + " TEXT,"
            + LINK + " TEXT,"
            + TITLE + " TEXT  NOT NULL UNIQUE,"
            + DATE + " TEXT,"
            + IMAGE + " BLOB,"
            + SHRTDESCRIPTION + " TEXT,"
            + LONGDESCRIPTION + " TEXT"
            + ")";

    /**
     * Unlike news, matches have no unique column, so adding the same match twice stores two rows.
     * Team image columns are INTEGER values, read back with getInt.
     */
    private static final String DATABASE_CREATE2 = "CREATE TABLE "
            + TABLE_MATCHES + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + DATE + " TEXT,"
            + COMPETITION + " TEXT,"
            + TEAMHOME + " TEXT,"
            + IMGHOME + " INTEGER,"
            + TEAMAWAY + " TEXT,"
            + IMGAWAY + " INTEGER,"
            + USRHOMEPRED + " INTEGER,"
            + USRAWAYPRED + " INTEGER,"
            + USRFAV + " INTEGER,"
            + MATCHDETAILS + " TEXT"
            + ")";

    /**
     * Same shape as the matches table, plus a score kept as text and without the user prediction
     * and favourite columns.
     */
    private static final String DATABASE_CREATE3 = "CREATE TABLE "
            + TABLE_RESULTS + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + DATE + " TEXT,"
            + SCORE + " TEXT,"
            + COMPETITION + " TEXT,"
            + TEAMHOME + " TEXT,"
            + IMGHOME + " INTEGER,"
            + TEAMAWAY + " TEXT,"
            + IMGAWAY + " INTEGER,"
            + MATCHDETAILS + " TEXT"
            + ")";

    /**
     * Every standings figure is TEXT, so SQLite compares and sorts these values as strings; in
     * text order "10" comes before "9".
     */
    private static final String DATABASE_CREATE4 = "CREATE TABLE "
            + TABLE_LEAGUETABLE + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + NAME + " TEXT,"
            + PLAYED + " TEXT,"
            + WIN + " TEXT,"
            + DRAW + " TEXT,"
            + LOSS + " TEXT,"
            + FORWARD + " TEXT,"
            + AGAINST + " TEXT,"
            + GOALDIFF + " TEXT,"
            + POINTS + " TEXT"
            + ")";

    /**
     * Players carry both an image BLOB and an IMAGEDRAWABLE integer; addPlayer writes both and
     * getAllPlayers reads both back.
     */
    private static final String DATABASE_CREATE5 = "CREATE TABLE "
            + TABLE_PLAYERS + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + NAME + " TEXT,"
            + NUMBER + " TEXT,"
            + POSITION + " TEXT,"
            + AGE + " TEXT,"
            + PRICE + " TEXT,"
            + HEIGHT + " TEXT,"
            + LEG + " TEXT,"
            + CONTRACTSTART + " TEXT,"
            + CONTRACTEND + " TEXT,"
            + IMAGE + " BLOB,"
            + IMAGEDRAWABLE + " INTEGER"
            + ")";

    /**
     * Besides the id, only three columns: the name column, the number, and POSITION, which holds a
     * trophy's years.
     */
    private static final String DATABASE_CREATE6 = "CREATE TABLE "
            + TABLE_TROPHIES + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + TROPHY + " TEXT,"
            + NUMBER + " TEXT,"
            + POSITION + " TEXT"
            + ")";

    /**
     * Private so every caller goes through getInstance. The name and version passed here decide
     * whether onCreate or onUpgrade runs when the file is first opened.
     */
    private databaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // setForeignKeyConstraintsEnabled exists only from API 16, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.setForeignKeyConstraintsEnabled(true);
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The framework wraps onCreate in a
        // transaction, so a failure in any of the six statements leaves no partial schema behind.
        db.execSQL(DATABASE_CREATE1);
        db.execSQL(DATABASE_CREATE2);
        db.execSQL(DATABASE_CREATE3);
        db.execSQL(DATABASE_CREATE4);
        db.execSQL(DATABASE_CREATE5);
        db.execSQL(DATABASE_CREATE6);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("DB", "Database upgrade from " + oldVersion + " to " + newVersion);

        // The framework calls onUpgrade only when the stored version is lower than
        // DATABASE_VERSION. Every such path ends the same way: all six tables are dropped and
        // rebuilt, and downloaded data and user predictions are both lost.
        if (oldVersion != newVersion) {
            // Drop everything and recreate
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
            // IF EXISTS lets each drop succeed even when the older schema lacked that table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCHES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEAGUETABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TROPHIES);
            // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
            onCreate(db);

        }
    }


    /*
   * Add a news item. If a news item with the same title is already there then replace it
   */
    public long addNews(final DbNews dbNews) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();

        //set id to -1 to indicate an error
        long id = -1;
        try {
            // A fresh ContentValues per call. KEY_ID is left out, so SQLite assigns the next row
            // id.
            ContentValues values = new ContentValues();
            values.put(SITE, dbNews.site);
            values.put(LINK, dbNews.link);
            values.put(TITLE, dbNews.title);
            values.put(DATE, dbNews.date);
            values.put(IMAGE, dbNews.image);
            values.put(SHRTDESCRIPTION, dbNews.shrtDescription);
            values.put(LONGDESCRIPTION, dbNews.longDescription);

            // TITLE is NOT NULL UNIQUE, so REPLACE deletes any row with the same title and then
            // inserts this one with a new row id. Example: adding title "X" twice leaves one row,
            // whose id is the second call's return value. A null title fails the NOT NULL check
            // instead and lands in the catch.
            id = db.insertWithOnConflict(TABLE_NEWS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Success is only marked after the insert. If anything above throws, the
            // endTransaction in finally rolls back instead of committing.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d(TAG, "Error while trying to add dbNews to database. e = " + e );
        } finally {
            db.endTransaction();
        }
        // Returns the new row id, or -1 if the insert did not complete.
        return id;


    }

    /*
   * Create a match.
   */
    public long addMatch(final DbMatch dbMatch) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();

        //set id to -1 to indicate an error
        long id = -1;
        try {
            try {
                ContentValues values = new ContentValues();
                values.put(DATE, dbMatch.date);
                values.put(COMPETITION, dbMatch.competition);
                values.put(TEAMHOME, dbMatch.teamHome);
                values.put(IMGHOME, dbMatch.imgTeamHome);
                values.put(TEAMAWAY, dbMatch.teamAway);
                values.put(IMGAWAY, dbMatch.imgTeamAway);
                values.put(USRHOMEPRED, dbMatch.usrHomePredict);
                values.put(USRAWAYPRED, dbMatch.usrAwayPredict);
                values.put(USRFAV, dbMatch.usrFavourite);
                values.put(MATCHDETAILS, dbMatch.matchDetails);

                // insertOrThrow throws on a constraint or SQL error instead of returning -1. The
                // catch below then skips setTransactionSuccessful, and id keeps its -1.
                id = db.insertOrThrow(TABLE_MATCHES, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The stack trace is printed in addition to the log line, unlike the other add
                // methods.
                e.printStackTrace();
                Log.d(TAG, "Error while trying to add or update dbMatch");
            }
        } finally {
            db.endTransaction();
        }
        return id;


    }

    /*
  * Add a match result.
  */
    public long addMatchResult(final DbMatchResult dbMatchResult) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();

        //set id to -1 to indicate an error
        long id = -1;
        try
        {
        ContentValues values = new ContentValues();
        values.put(DATE, dbMatchResult.date);
        values.put(SCORE, dbMatchResult.score);
        values.put(COMPETITION, dbMatchResult.competition);
        values.put(TEAMHOME, dbMatchResult.teamHome);
        values.put(IMGHOME, dbMatchResult.imgTeamHome);
        values.put(TEAMAWAY, dbMatchResult.teamAway);
        values.put(IMGAWAY, dbMatchResult.imgTeamAway);
        values.put(MATCHDETAILS, dbMatchResult.matchDetails);

        // Rows are never merged here, so adding a result again without first calling
        // deleteAllMatchResults leaves two copies.
        id = db.insertOrThrow(TABLE_RESULTS, null, values);

        db.setTransactionSuccessful();
    } catch (Exception e) {
        Log.d(TAG, "Error while trying to add or update dbMatchResult");
    } finally {
        // Rolls back unless setTransactionSuccessful was reached, so a failed insert leaves the
        // table unchanged.
        db.endTransaction();
    }
        return id;



}

    /*
 * Add a team to the league table.
 */
    public long addLeagueTeam(final DbTeam dbTeam) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();

        //set id to -1 to indicate an error
        long id = -1;
        try
        {
        ContentValues values = new ContentValues();
        // The model's team field is stored under the NAME column, and getAllLeagueTeams reads it
        // back into team.
        values.put(NAME, dbTeam.team);
        values.put(PLAYED, dbTeam.played);
        values.put(WIN, dbTeam.win);
        values.put(DRAW, dbTeam.draw);
        values.put(LOSS, dbTeam.loss);
        values.put(FORWARD, dbTeam.forward);
        values.put(AGAINST, dbTeam.against);
        values.put(GOALDIFF, dbTeam.goaldiff);
        values.put(POINTS, dbTeam.points);

        // getAllLeagueTeams has no ORDER BY, so the order in which teams are added here is usually
        // the order they come back in.
        id = db.insertOrThrow(TABLE_LEAGUETABLE, null, values);
        db.setTransactionSuccessful();
    } catch (Exception e) {
        Log.d(TAG, "Error while trying to add or update dbTeam");
    } finally {
        db.endTransaction();
    }
        return id;



}

    /*
 * Add a player.
 */
    public long addPlayer(final DbPlayer dbPlayer) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();

        //set id to -1 to indicate an error
        long id = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put(NAME, dbPlayer.name);
            values.put(NUMBER, dbPlayer.number);
            values.put(POSITION, dbPlayer.position);
            values.put(AGE, dbPlayer.age);
            values.put(PRICE, dbPlayer.price);
            values.put(HEIGHT, dbPlayer.height);
            values.put(LEG, dbPlayer.leg);
            values.put(CONTRACTSTART, dbPlayer.contract_start);
            values.put(CONTRACTEND, dbPlayer.contract_end);
            // ContentValues accepts a null byte array, which is stored as SQL NULL, so a player
            // may have no image bytes.
            values.put(IMAGE, dbPlayer.image);
            values.put(IMAGEDRAWABLE, dbPlayer.imageDrawable);

            // On failure the exception is caught below, id stays -1 and the transaction is rolled
            // back.
            id = db.insertOrThrow(TABLE_PLAYERS, null, values);
        db.setTransactionSuccessful();
    } catch (Exception e) {
        Log.d(TAG, "Error while trying to add or update dbPlayer");
    } finally {
        db.endTransaction();
    }
        return id;

}

    /*
 * Add a trophy.
 */
    public long addTrophy(final DbTrophy dbTrophy) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // It's a good idea to wrap our insert in a transaction. This helps with performance and ensures
        // consistency of the database.
        db.beginTransaction();

        //set id to -1 to indicate an error
        long id = -1;
        try
        {
            ContentValues values = new ContentValues();
            // TROPHY and NAME share the same column text, so this fills the name column.
            values.put(TROPHY, dbTrophy.name);
            values.put(NUMBER, dbTrophy.number);
            // years goes into the POSITION column, which is where getAllTrophies reads it back
            // from.
            values.put(POSITION, dbTrophy.years);

            id = db.insertOrThrow(TABLE_TROPHIES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to add or update dbTrophy");
        } finally {
            db.endTransaction();
        }
        return id;

    }

    // Delete all Matches
    public void deleteAllMatches() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // A null where clause deletes every row. With INTEGER PRIMARY KEY and no
            // AUTOINCREMENT, the next rows added to the empty table start again at id 1.
            db.delete(TABLE_MATCHES, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction is not marked successful, so endTransaction restores all
            // rows rather than leaving a partly emptied table.
            Log.d(TAG, "Error while trying to delete all matches");
        } finally {
            db.endTransaction();
        }
    }

    // Delete all Match results
    public void deleteAllMatchResults() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // Same pattern as deleteAllMatches: all rows go, or none do if the delete throws.
            db.delete(TABLE_RESULTS, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all results");
        } finally {
            db.endTransaction();
        }
    }

    // Delete all League table teams
    public void deleteAllLeagueTeams() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // Clears the standings before a new set is added team by team through addLeagueTeam.
            db.delete(TABLE_LEAGUETABLE, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all league teams");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties the news table regardless of date, whereas deleteOldNews removes only rows past the
     * age cutoff.
     */
    public void deleteAllNews() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // Clears every news row, including any already inserted by addNews in this session.
            db.delete(TABLE_NEWS, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all news");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every player row, image bytes included.
     */
    public void deleteAllPlayers() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // All players are removed in one statement inside the transaction, so a failure leaves
            // them all in place.
            db.delete(TABLE_PLAYERS, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all players");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every trophy row in one transaction.
     */
    public void deleteAllTrophies() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // Same all-or-nothing delete as the other deleteAll methods.
            db.delete(TABLE_TROPHIES, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to delete all trophies");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Removes news rows dated on or before a cutoff that SQLite computes from the delete_old_items
     * preference. Unlike the other writers, it uses no explicit transaction and no catch around
     * the delete, so an SQL error reaches the caller.
     */
    public void deleteOldNews() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // Make sure the preference exists, falling back to a default
        try {
            // The value read here is discarded; the call only tests whether reading max_news_items
            // throws. On any Throwable the preference is set to "10".
            Utils.getInstance().getDefaultStringPreferenceVal("max_news_items");
        } catch (Throwable e) {
            Utils.getInstance().setDefaultStringPreferenceVal("max_news_items", "10");
            e.printStackTrace();
        }

        // Passed as the modifier argument of SQLite's date(), such as "-7 days". If the modifier
        // is not recognised or is null, date() returns NULL and the comparison matches no row, so
        // nothing is deleted.
        String olderThan = Utils.getInstance().getDefaultStringPreferenceVal("delete_old_items");

        // Example: with "-7 days" on the 15th of a month, date() yields the 8th in YYYY-MM-DD
        // form, and every row whose date text compares less than or equal to it is removed.
        // Because the comparison is textual, only dates stored in that same format sort correctly
        // against the cutoff.
        String delete = "DELETE FROM news WHERE date <= date('now',?)";
        Log.d("deleteNews", "Delete News older than "+olderThan+"");
        // The cutoff string is bound as a parameter, not concatenated into the SQL text.
        db.execSQL(delete, new Object[]{olderThan});

    }

    /**
     * Returns news ordered by the date column as text, highest first.
     */
    public List<DbNews> getNews(String site) {

        String NEWS_SELECT_QUERY;
        // site must be non-null, since equals is called on it; "ALL" selects every row.
        if (site.equals("ALL")) {
            NEWS_SELECT_QUERY = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_NEWS, DATE);
        }
        else {
            // Any other value is spliced verbatim inside IN (...), so it must already be a valid
            // SQL list, e.g. "'siteA','siteB'" with each name single-quoted. An unquoted word is
            // read as a column name. rawQuery, which sits outside the try, then throws to the
            // caller.
            NEWS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s IN (%s) ORDER BY %s DESC", TABLE_NEWS, SITE, site, DATE);
        }
        List<DbNews> aNews = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(NEWS_SELECT_QUERY, null);

        try {
            // moveToFirst is false for an empty result, which yields an empty list.
            if (cursor.moveToFirst()) {
                do {
                    // Every value set by this constructor is overwritten from the current row
                    // below.
                    final DbNews dbNews = new DbNews("","","","", null, "", "");
                    dbNews.site = cursor.getString(cursor.getColumnIndex(SITE));
                    dbNews.link = cursor.getString(cursor.getColumnIndex(LINK));
                    dbNews.title = cursor.getString(cursor.getColumnIndex(TITLE));
                    dbNews.date = cursor.getString(cursor.getColumnIndex(DATE));
                    // getBlob returns null for a row stored without image bytes.
                    dbNews.image = cursor.getBlob(cursor.getColumnIndex(IMAGE));
                    dbNews.shrtDescription = cursor.getString(cursor.getColumnIndex(SHRTDESCRIPTION));
                    dbNews.longDescription = cursor.getString(cursor.getColumnIndex(LONGDESCRIPTION));

                    aNews.add(dbNews);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            // An error partway through keeps the rows already added, so the caller may get a
            // partial list.
            Log.d(TAG, "Error while trying to get aNews from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                // Closing in finally frees the cursor even when mapping a row throws.
                cursor.close();
            }
        }
        return aNews;
    }

    public List<DbMatch> getAllMatches() {

        String MATCHES_SELECT_QUERY;

            // No WHERE or ORDER BY: every stored match comes back in whatever order SQLite scans
            // the table.
            MATCHES_SELECT_QUERY = String.format("SELECT * FROM %s", TABLE_MATCHES);

        List<DbMatch> aMatches = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(MATCHES_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    final DbMatch dbMatch = new DbMatch();
                    dbMatch.date = cursor.getString(cursor.getColumnIndex(DATE));
                    dbMatch.competition = cursor.getString(cursor.getColumnIndex(COMPETITION));
                    dbMatch.teamHome = cursor.getString(cursor.getColumnIndex(TEAMHOME));
                    // getInt returns 0 for a NULL column, so a match stored without image ids,
                    // predictions or a favourite flag reads back with zeros.
                    dbMatch.imgTeamHome = cursor.getInt(cursor.getColumnIndex(IMGHOME));
                    dbMatch.teamAway = cursor.getString(cursor.getColumnIndex(TEAMAWAY));
                    dbMatch.imgTeamAway = cursor.getInt(cursor.getColumnIndex(IMGAWAY));
                    dbMatch.usrHomePredict = cursor.getInt(cursor.getColumnIndex(USRHOMEPRED));
                    dbMatch.usrAwayPredict = cursor.getInt(cursor.getColumnIndex(USRAWAYPRED));
                    dbMatch.usrFavourite = cursor.getInt(cursor.getColumnIndex(USRFAV));
                    dbMatch.matchDetails = cursor.getString(cursor.getColumnIndex(MATCHDETAILS));

                    // One new DbMatch per row, so the caller's list shares no objects with earlier
                    // calls.
                    aMatches.add(dbMatch);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get aMatches from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return aMatches;
    }

    public List<DbMatchResult> getAllMatchResults() {

        String MATCHRESULTS_SELECT_QUERY;

        MATCHRESULTS_SELECT_QUERY = String.format("SELECT * FROM %s", TABLE_RESULTS);

        List<DbMatchResult> aMatchResults = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(MATCHRESULTS_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each row becomes a fresh DbMatchResult; the score stays exactly as the
                    // stored text.
                    final DbMatchResult dbMatchResult = new DbMatchResult();
                    dbMatchResult.date = cursor.getString(cursor.getColumnIndex(DATE));
                    dbMatchResult.score = cursor.getString(cursor.getColumnIndex(SCORE));
                    dbMatchResult.competition = cursor.getString(cursor.getColumnIndex(COMPETITION));
                    dbMatchResult.teamHome = cursor.getString(cursor.getColumnIndex(TEAMHOME));
                    dbMatchResult.imgTeamHome = cursor.getInt(cursor.getColumnIndex(IMGHOME));
                    dbMatchResult.teamAway = cursor.getString(cursor.getColumnIndex(TEAMAWAY));
                    dbMatchResult.imgTeamAway = cursor.getInt(cursor.getColumnIndex(IMGAWAY));
                    dbMatchResult.matchDetails = cursor.getString(cursor.getColumnIndex(MATCHDETAILS));

                    aMatchResults.add(dbMatchResult);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows mapped before the error remain in the returned list.
            Log.d(TAG, "Error while trying to get aMatchResults from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return aMatchResults;
    }

    /**
     * Get all aTeams from the database.
     *
     * @return A list of all aTeams.
     */
    public List<DbTeam> getAllLeagueTeams() {
        List<DbTeam> aTeams = new ArrayList<>();

        // Rows are returned unsorted; the list follows SQLite's scan order, not points.
        String
                TEAMS_SELECT_QUERY =
                String.format("SELECT * FROM %s", TABLE_LEAGUETABLE
                );

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(TEAMS_SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    final DbTeam dbTeam = new DbTeam();
                    // NAME maps back to the model's team field, mirroring addLeagueTeam.
                    dbTeam.team = cursor.getString(cursor.getColumnIndex(NAME));
                    dbTeam.played = cursor.getString(cursor.getColumnIndex(PLAYED));
                    dbTeam.win = cursor.getString(cursor.getColumnIndex(WIN));
                    dbTeam.draw = cursor.getString(cursor.getColumnIndex(DRAW));
                    dbTeam.loss = cursor.getString(cursor.getColumnIndex(LOSS));
                    dbTeam.forward = cursor.getString(cursor.getColumnIndex(FORWARD));
                    dbTeam.against = cursor.getString(cursor.getColumnIndex(AGAINST));
                    dbTeam.goaldiff = cursor.getString(cursor.getColumnIndex(GOALDIFF));
                    dbTeam.points = cursor.getString(cursor.getColumnIndex(POINTS));

                    aTeams.add(dbTeam);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure while mapping logs and returns whatever teams were read so far.
            Log.d(TAG, "Error while trying to get aTeams from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return aTeams;
    }

    /**
     * Get all aPlayers from the database.
     *
     * @return A list of all aPlayers.
     */
    public List<DbPlayer> getAllPlayers() {
        List<DbPlayer> aPlayers = new ArrayList<>();

        String
                PLAYERS_SELECT_QUERY =
                String.format("SELECT * FROM %s", TABLE_PLAYERS
        );

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(PLAYERS_SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    final DbPlayer dbPlayer = new DbPlayer();
                    dbPlayer.name = cursor.getString(cursor.getColumnIndex(NAME));
                    dbPlayer.number = cursor.getString(cursor.getColumnIndex(NUMBER));
                    dbPlayer.position = cursor.getString(cursor.getColumnIndex(POSITION));
                    dbPlayer.age = cursor.getString(cursor.getColumnIndex(AGE));
                    dbPlayer.price = cursor.getString(cursor.getColumnIndex(PRICE));
                    dbPlayer.height = cursor.getString(cursor.getColumnIndex(HEIGHT));
                    dbPlayer.leg = cursor.getString(cursor.getColumnIndex(LEG));
                    dbPlayer.contract_start = cursor.getString(cursor.getColumnIndex(CONTRACTSTART));
                    dbPlayer.contract_end = cursor.getString(cursor.getColumnIndex(CONTRACTEND));
                    // Both image forms are read: a NULL blob gives null, and a NULL IMAGEDRAWABLE
                    // gives 0.
                    dbPlayer.image = cursor.getBlob(cursor.getColumnIndex(IMAGE));
                    dbPlayer.imageDrawable =cursor.getInt(cursor.getColumnIndex(IMAGEDRAWABLE));
                    aPlayers.add(dbPlayer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get aPlayers from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Empty if the table is empty or the first row fails to map.
        return aPlayers;
    }

    /**
     * Get all aTrophies from the database.
     *
     * @return A list of all aTrophies.
     */
    public List<DbTrophy> getAllTrophies() {
        List<DbTrophy> aTrophies = new ArrayList<>();

        String
                TROPHIES_SELECT_QUERY =
                String.format("SELECT * FROM %s", TABLE_TROPHIES
                );

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(TROPHIES_SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    final DbTrophy dbTrophy = new DbTrophy();
                    // TROPHY resolves to the name column, which getColumnIndex finds by that text.
                    dbTrophy.name = cursor.getString(cursor.getColumnIndex(TROPHY));
                    dbTrophy.number = cursor.getString(cursor.getColumnIndex(NUMBER));
                    // years comes from the POSITION column, mirroring addTrophy.
                    dbTrophy.years = cursor.getString(cursor.getColumnIndex(POSITION));

                    aTrophies.add(dbTrophy);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get aTrophies from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Returns a new list on every call, possibly empty but never null.
        return aTrophies;
    }

}
