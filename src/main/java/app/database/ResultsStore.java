/*
 * Deletes and lists saved rows of M_Results in the user database through a helper passed to each
 * call. queryResults leaves its database open for the returned cursor, so closeDatabase follows
 * once the caller has read it.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bando.tensionmaster.util.UserInfoDbHelper;

public class ResultsStore{
    SQLiteDatabase database = null;

    public ResultsStore(Context context){

    }

    public void deleteResult(UserInfoDbHelper infoDbHelper,String id){
        database = infoDbHelper.getWritableDatabase();
        // An id with no matching row deletes nothing and raises no error.
        database.execSQL("delete from M_Results where Id = ?", new Object[]{id});
        database.close();
    }

    public Cursor queryResults(UserInfoDbHelper infoDbHelper){
        database = infoDbHelper.getReadableDatabase();
        // Id is a VARCHAR, so ordering is textual: "10" sorts before "9".
        Cursor resultCursor = database.rawQuery("select * from M_Results order by Id", null);
        return resultCursor;
    }

    /**
     * Close database
     */
    public void closeDatabase(){
        database.close();
    }
}
