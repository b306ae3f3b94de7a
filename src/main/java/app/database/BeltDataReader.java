/*
 * Reads belt names, coefficient ids and tension values from the bundled TensionMaster.db, and the
 * LangType setting from the user database. Each master-database method opens the file read-only by
 * path, runs one parameterized query, copies rows into maps with fixed keys, and closes the cursor
 * and database before returning. A constructor call must come first, because it sets the static
 * directory that every path is built from. getLangType uses the shared UserInfoDbHelper instance
 * instead and does not close that database.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bando.tensionmaster.util.UserInfoDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeltDataReader {
    public static String databaseName = "TensionMaster.db";
    /**
     * Static, so it is shared by all instances and overwritten by each constructor call with the
     * same value for the same context.
     */
    private static String databaseDir;

    private Context context;


    public BeltDataReader(Context appContext) {
        this.context = appContext;
        // For example, a database path ending in /databases/TensionMaster.db gives the directory
        // ending in /databases/, and the trailing slash lets methods append the file name
        // directly.
        databaseDir = appContext.getDatabasePath(databaseName).getParent() + "/";
    }

    public Map<String, String> getBeltNames(String langType, String id) {

        Map<String, String> ret = new HashMap<>();
        // OPEN_READONLY means no query here can change the master data, and NO_LOCALIZED_COLLATORS
        // skips setting up locale-specific collation; openDatabase throws SQLiteException if the
        // file cannot be opened.
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT mb.BeltType1Name, mb.BeltType2Name, mb.BeltType3Name, mb.TypeName from M_Belt mb " +
                "where mb.LangType =? and mb.Id =?", new String[]{ langType, id });

        while (cursor.moveToNext()) {
            // A fresh map is made for each row, so if several rows match only the last row's names
            // are returned; with no match the empty map from before the loop is returned.
            ret = new HashMap<>();
            String beltType1Name = cursor.getString(cursor.getColumnIndex("BeltType1Name"));
            String beltType2Name = cursor.getString(cursor.getColumnIndex("BeltType2Name"));
            String beltType3Name = cursor.getString(cursor.getColumnIndex("BeltType3Name"));
            String typeName      = cursor.getString(cursor.getColumnIndex("TypeName"));
            ret.put("beltType1Name", beltType1Name);
            ret.put("beltType2Name", beltType2Name);
            ret.put("beltType3Name", beltType3Name);
            ret.put("typeName", typeName);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * Returns a raw map with at most the key "Id"; an empty map means no M_Coefficient row has
     * that Id.
     */
    public Map getCoefficientId(String Id) {
        Map ret = new HashMap<String, String>();
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor = tensionMaster.rawQuery("SELECT * from M_Coefficient m1 " +
                        "where m1.Id=?",
                new String[]{Id});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("Id"));
            ret.put("Id", id);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    public Map getLangType() {
        // The helper instance is shared, so this database is left open for other users of the
        // helper rather than closed here.
        SQLiteDatabase db = UserInfoDbHelper.getInstance(context).getReadableDatabase();

        Map ret = new HashMap<String, String>();

        // No placeholders are in the SQL, so an empty argument array is passed.
        Cursor cursor = db.rawQuery("SELECT m1.Setting from M_Setting m1 " + "where m1.ID = 'LangType'", new String[]{ });

        while(cursor.moveToNext()) {
            String setting = cursor.getString(cursor.getColumnIndex("Setting"));
            ret.put("setting", setting);
        }

        cursor.close();
        return ret;
    }

    /**
     * Returns one map per result row, each holding the single key "tension"; an empty list means
     * no match.
     */
    public List<Map<String, String>> getTensions(String langType, String Id) {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();

        Map<String, String> attribute = new HashMap<>();

        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The join requires a M_Belt row with the same Id as the coefficient and the given
        // LangType. A coefficient with no belt in that language yields nothing, and each extra
        // matching belt row repeats the tensions.
        Cursor cursor2 = tensionMaster.rawQuery("SELECT mt.Tension from M_Tension mt, M_Coefficient mc, M_Belt mb " +
                        "where mt.CoefficientId = mc.Id " +
                        "and mc.Id = mb.Id " +
                        "and mb.LangType =? " +
                        "and mt.CoefficientId =?",
                new String[] { langType, Id });

        while (cursor2.moveToNext()) {
            attribute = new HashMap<String, String>();

            String tension = cursor2.getString(cursor2.getColumnIndex("Tension"));
            attribute.put("tension", tension);
            ret.add(attribute);
        }
       cursor2.close();
       tensionMaster.close();
       return ret;
   }
}
