/*
 * Reads the Language flag from M_Setting and inserts result rows into M_Results, both in the user
 * database. getLanguageSetting uses the shared helper instance and leaves its database open, while
 * insertResult closes the database it opens.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bando.tensionmaster.util.UserInfoDbHelper;

import java.util.HashMap;
import java.util.Map;

public class LanguageSettingsReader {
    private Context context;

    public LanguageSettingsReader(Context appContext) {
        this.context = appContext;
    }

    public Map getLanguageSetting() {
        SQLiteDatabase db = UserInfoDbHelper.getInstance(context).getReadableDatabase();

        Map ret = new HashMap<String, String>();

        Cursor cursor = db.rawQuery("SELECT m1.Setting from M_Setting m1 " + "where m1.ID = 'Language'", new String[]{ });

        // Returns {"setting": value}, where DatabaseSetup writes 'true' or 'false'; an empty map
        // means the Language row is missing.
        while (cursor.moveToNext()) {
            String setting = cursor.getString(cursor.getColumnIndex("Setting"));
            ret.put("setting", setting);
        }
        cursor.close();
        return ret;
    }

    public void insertResult(String id, String results, UserInfoDbHelper infoDbHelper, SQLiteDatabase database){
        database = infoDbHelper.getWritableDatabase();
        // Id is the primary key of M_Results, so inserting an existing Id throws SQLException.
        database.execSQL("insert into M_Results(Id,Results) values (?,?)", new Object[]{id,results});
        database.close();
    }
}
