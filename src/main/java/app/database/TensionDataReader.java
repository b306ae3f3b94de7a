/*
 * Supplies the cascading belt selection lists, coefficients and width data from the master
 * database, plus settings from the user database. The type lists narrow step by step. Type 1 is
 * chosen by language, type 2 by language and type 1 id, and type 3 also needs the type 2 id. The
 * belt list needs all three, so the key picked at each level feeds the next query. Each master
 * query opens the file read-only by path from the static directory set in the constructor, copies
 * rows into maps and closes. The settings methods use the shared helper instance and leave that
 * database open.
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

public class TensionDataReader {
    public static String databaseName = "TensionMaster.db";
    /**
     * Static, so every instance shares it; each constructor call resets it to the directory of
     * TensionMaster.db plus a trailing slash.
     */
    private static String databaseDir;

    private Context context;


    public TensionDataReader(Context appContext) {
        this.context = appContext;
        databaseDir = appContext.getDatabasePath(databaseName).getParent() + "/";
    }

    /**
     * Returns one map per M_BeltType1 row, with Id under "key" and TypeName under "value"; the
     * list is empty when no rows exist for the language.
     */
    public List<Map<String, String>> getBeltType1List(String langType) {

        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT m1.Id,m1.TypeName from M_BeltType1 m1 " +
                "where m1.LangType=?",
        new String[]{langType});

        while (cursor.moveToNext()) {
            Map<String, String> attribute = new HashMap<>();
            String id = cursor.getString(cursor.getColumnIndex("Id"));
            String name = cursor.getString(cursor.getColumnIndex("TypeName"));
            attribute.put("key", id);
            attribute.put("value", name);
            ret.add(attribute);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * beltType1id is expected to be a "key" from getBeltType1List.
     */
    public List<Map<String, String>> getBeltType2List(String langType, String beltType1id) {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> attribute = new HashMap<>();

        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT m1.Id,m1.TypeName from M_BeltType2 m1" +
                        " where m1.LangType=? " +
                        "and m1.BeltType1Id=?",
                new String[]{langType, beltType1id, });

        while (cursor.moveToNext()) {
            attribute = new HashMap<>();
            String id = cursor.getString(cursor.getColumnIndex("Id"));
            String name = cursor.getString(cursor.getColumnIndex("TypeName"));
            attribute.put("key", id);
            attribute.put("value", name);
            ret.add(attribute);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * Narrows the list by both parent ids; the ids come from the keys of the two previous lists.
     */
    public List<Map<String, String>> getBeltType3List(String langType, String beltType1id, String beltType2id) {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> attribute = new HashMap<>();

        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT m1.Id,m1.TypeName from M_BeltType3 m1" +
                        " where m1.LangType=? " +
                        "and m1.BeltType1Id=? " +
                        "and m1.BeltType2Id=?",
                new String[]{langType, beltType1id, beltType2id,});

        while (cursor.moveToNext()) {
            attribute = new HashMap<>();
            String id = cursor.getString(cursor.getColumnIndex("Id"));
            String name = cursor.getString(cursor.getColumnIndex("TypeName"));
            attribute.put("key", id);
            attribute.put("value", name);
            ret.add(attribute);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * Belts matching the language and all three type ids. BeltDataReader.getTensions joins
     * M_Belt.Id to M_Coefficient.Id, so a key here can be passed as the Id to getCoefficient.
     */
    public List<Map<String, String>> getBeltList(String langType, String beltType1id, String beltType2id, String beltType3id) {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> attribute = new HashMap<>();

        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT m1.Id,m1.TypeName from M_Belt m1" +
                        " where m1.LangType=?" +
                        " and m1.BeltType1Id=? " +
                        "and m1.BeltType2Id=? " +
                        "and m1.BeltType3Id=?"
                ,
                new String[]{langType, beltType1id, beltType2id, beltType3id});

        while (cursor.moveToNext()) {
            attribute = new HashMap<>();
            String id = cursor.getString(cursor.getColumnIndex("Id"));
            String name = cursor.getString(cursor.getColumnIndex("TypeName"));
            attribute.put("key", id);
            attribute.put("value", name);
            ret.add(attribute);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * Returns the coefficient row as strings. Columns M0 and SB are stored under "m0" and "sb",
     * while Id, W, a0, b0, b1 and name keep their column names.
     */
    public Map getCoefficient(String Id) {
        Map ret = new HashMap<String, String>();
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT * from M_Coefficient m1 " +
                        "where m1.Id=?" ,
                new String[]{Id});

        // If several rows matched, later rows overwrite earlier keys, so the last row wins; with
        // no match the map stays empty.
        while (cursor.moveToNext()) {
            // getString returns the text form of numeric columns, so callers parse W, m0, sb, a0,
            // b0 and b1 themselves.
            String ID = cursor.getString(cursor.getColumnIndex("Id"));
            String W  = cursor.getString(cursor.getColumnIndex("W"));
            String M0 = cursor.getString(cursor.getColumnIndex("M0"));
            String SB = cursor.getString(cursor.getColumnIndex("SB"));
            String a0 = cursor.getString(cursor.getColumnIndex("a0"));
            String b0 = cursor.getString(cursor.getColumnIndex("b0"));
            String b1 = cursor.getString(cursor.getColumnIndex("b1"));
            String name = cursor.getString(cursor.getColumnIndex("name"));

            ret.put("Id", ID);
            ret.put("W", W);
            ret.put("m0", M0);
            ret.put("sb", SB);
            ret.put("a0", a0);
            ret.put("b0", b0);
            ret.put("b1", b1);

            ret.put("name", name);

        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * Returns {"setting": value} for the Language row, or an empty map when the row is missing.
     */
    public Map getLanguageSetting(){
        SQLiteDatabase db = UserInfoDbHelper.getInstance(context).getReadableDatabase();

        Map ret = new HashMap<String, String>();

        Cursor cursor = db.rawQuery("SELECT m1.Setting from M_Setting m1 " + "where m1.ID = 'Language'", new String[]{ });

        while(cursor.moveToNext()) {
            String setting = cursor.getString(cursor.getColumnIndex("Setting"));
            ret.put("setting", setting);
        }

        cursor.close();
        return ret;
    }

    /**
     * Returns {"setting": value} for the LangType row, for example 'jp' as seeded by
     * createSettingTable.
     */
    public Map getLangTypeSetting(){
        SQLiteDatabase db = UserInfoDbHelper.getInstance(context).getReadableDatabase();

        Map ret = new HashMap<String, String>();

        Cursor cursor = db.rawQuery("SELECT m1.Setting from M_Setting m1 " + "where m1.ID = 'LangType'", new String[]{ });

        while(cursor.moveToNext()) {
            String setting = cursor.getString(cursor.getColumnIndex("Setting"));
            ret.put("setting", setting);
        }

        cursor.close();
        return ret;
    }

    /**
     * The id is a "key" from getWidthTypeList; the width comes back as text under "Width", or the
     * map is empty when no row matches.
     */
    public Map getWidth(String id) {
        Map ret = new HashMap<String, String>();
        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor = tensionMaster.rawQuery("SELECT m1.Width from M_WidthType m1 " +
                        "where m1.ID=?",
                new String[]{id});

        while (cursor.moveToNext()) {
            String width = cursor.getString(cursor.getColumnIndex("Width"));
            ret.put("Width", width);
        }
        cursor.close();
        tensionMaster.close();
        return ret;

    }

    /**
     * One map per M_WidthType row in the language, with ID under "key" and TypeName under "value".
     */
    public List<Map<String, String>> getWidthTypeList(String langType) {

        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> attribute;

        SQLiteDatabase tensionMaster = SQLiteDatabase.openDatabase(databaseDir + databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = tensionMaster.rawQuery("SELECT m1.ID,m1.TypeName from M_WidthType m1" +
                        " where m1.LangType=?",
                new String[]{langType, });

        while (cursor.moveToNext()) {

            attribute = new HashMap<>();
            String ID   = cursor.getString(cursor.getColumnIndex("ID"));
            String name = cursor.getString(cursor.getColumnIndex("TypeName"));
            attribute.put("key", ID);
            attribute.put("value", name);
            ret.add(attribute);
        }
        cursor.close();
        tensionMaster.close();
        return ret;
    }

    /**
     * Writes one M_Results row and closes the database. A duplicate Id violates the primary key
     * and throws SQLException.
     */
    public void insertResult(String id, String results, UserInfoDbHelper infoDbHelper, SQLiteDatabase database) {
        database = infoDbHelper.getWritableDatabase();
        database.execSQL("insert into M_Results(Id,Results) values (?,?)", new Object[]{id, results});
        database.close();
    }
}
