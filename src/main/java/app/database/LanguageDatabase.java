/*
 * Lists the selectable languages from the master database and writes the chosen one into the user
 * database's LangType setting. Both methods open their file by path under the directory the
 * constructor stores in a static field, so a constructor call must come first.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageDatabase {
    public static String mainDbName = "TensionMaster.db";
    /**
     * updateLangType joins this name to databaseDir, so the user database is expected in the same
     * directory as the master database.
     */
    public static String userDbName = "userinfo.db";
    private static String databaseDir;
    public LanguageDatabase(Context appContext) {

        databaseDir = appContext.getDatabasePath(mainDbName).getParent() + "/";
    }

    public List<Map<String, String>> getLangTypes() {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + mainDbName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT m1.LangType,m1.DisplayName from M_Int m1"
        ,null);

        while (cursor.moveToNext()) {
            Map<String, String> attribute = new HashMap<>();
            String id = cursor.getString(cursor.getColumnIndex("LangType"));
            String name = cursor.getString(cursor.getColumnIndex("DisplayName"));
            // The key/value shape matches the lists TensionDataReader returns, with LangType as
            // key and DisplayName as value.
            attribute.put("key", id);
            attribute.put("value", name);
            ret.add(attribute);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    public void updateLangType(String langType){
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + userDbName, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The value is bound as a parameter. Only an existing LangType row is updated, such as the
        // one createSettingTable seeds with 'jp'.
        tensionMaster.execSQL("update M_Setting set Setting = ? where ID = 'LangType'", new String[]{langType});
        tensionMaster.close();
    }

}
