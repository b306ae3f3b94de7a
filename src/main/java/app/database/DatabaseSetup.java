/*
 * Creates, seeds and updates the M_Setting and M_Results tables in the user database, reached
 * through a UserInfoDbHelper passed to each call. Each method gets a writable database from the
 * helper and stores it in the shared field. It then runs its statement and closes the database,
 * except in queryLangType. queryLangType returns an open cursor, so closeDatabase is meant to
 * follow once the caller has read it. closeDatabase closes whichever database the most recent call
 * stored.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bando.tensionmaster.util.UserInfoDbHelper;

public  class DatabaseSetup {
    /**
     * Holds the database from the most recent call; closeDatabase dereferences it, so calling
     * closeDatabase before any other method throws NullPointerException.
     */
    SQLiteDatabase database = null;

    public DatabaseSetup(Context context){

    }

    public void createResultsTable(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getWritableDatabase();
        // Without IF NOT EXISTS this throws SQLException when the table already exists;
        // tableExists can test for it first.
        database.execSQL("create table M_Results(Id VARCHAR(20) PRIMARY KEY,Results VARCHAR(50));");
        database.close();
    }

    public void createSettingTable(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getWritableDatabase();
        database.execSQL("create table M_Setting(ID VARCHAR(20) PRIMARY KEY,Setting VARCHAR(50));");
        // Seeds the LangType row with 'jp'; LanguageDatabase.updateLangType later overwrites this
        // value.
        database.execSQL("insert into M_Setting(ID,Setting) values('LangType','jp');");
        database.close();
    }

    public void insertDefaultLanguage(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getWritableDatabase();
        // Adds the Language flag as 'false'. ID is the primary key, so a second insert throws
        // SQLException; hasSetting can check for the row first.
        database.execSQL("insert into M_Setting(ID,Setting) values('Language','false');");
        database.close();
    }

    public Cursor queryLangType(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getWritableDatabase();
        // The database is not closed here because closing it would invalidate the returned cursor.
        Cursor cursor = database.rawQuery("SELECT Setting from M_Setting where ID = 'LangType'",new String[]{});

        return cursor;
    }

    public void disableLanguage(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getWritableDatabase();
        // An UPDATE on a missing Language row changes nothing and raises no error, so
        // insertDefaultLanguage must have run for this to take effect.
        database.execSQL("update M_Setting set Setting = 'false' where ID = 'Language'");
        database.close();
    }

    public void enableLanguage(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getWritableDatabase();
        database.execSQL("update M_Setting set Setting = 'true' where ID = 'Language'");
        database.close();
    }

    /**
     * The language argument is the ID looked up in M_Setting, such as "Language" or "LangType".
     */
    public boolean hasSetting(UserInfoDbHelper infoDbHelper, String language) {
        database = infoDbHelper.getWritableDatabase();
        boolean exists = false;
        if(language == null) {
            return false;
        }
        try {
            String sql = "SELECT * from M_Setting  where ID = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{language});
            // moveToNext returns true exactly when at least one row matched.
            exists = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            // a failed query counts as not found
        }
        database.close();
        return exists;
    }

    /**
     * Close database
     */
    public void closeDatabase(){
        database.close();
    }

    public boolean tableExists(UserInfoDbHelper infoDbHelper, String tablename) {
        database = infoDbHelper.getWritableDatabase();
        boolean exists = false;
        try {
            if(tablename == null) {
                return false;
            }
            // sqlite_master lists schema objects, and the type filter keeps an index or view of
            // the same name from counting as a table.
            String sql = "select count(*) as c from " +
                    "sqlite_master " + "where type ='table' and name =? ";
            // Trimming lets a name such as " M_Setting " still match.
            Cursor cursor = database.rawQuery(sql, new String[]{tablename.trim()});
            if(cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    exists = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            // a failed query counts as not found
        }
        database.close();
        return exists;
    }
}
