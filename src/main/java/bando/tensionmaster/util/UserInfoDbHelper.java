/*
 * SQLiteOpenHelper for "userinfo.db" at version 1, with a lazily created shared instance and a
 * check that the file can be opened. onCreate and onUpgrade are empty, so this helper creates and
 * changes no tables itself.
 */
package bando.tensionmaster.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

//データベース作成クラス
public class UserInfoDbHelper extends SQLiteOpenHelper {
	// データベースファイル
    private static String dbDirectory;
	// オプションのインスタンス変数
	private static UserInfoDbHelper instance;
	
	/**
	* コンストラクタ
	* @param context Context
	*/
	public UserInfoDbHelper(Context context) {
		super(context, "userinfo.db", null, 1);
		// The static directory is set only here, so hasUserInfoDatabase needs some instance to
		// exist first.
		dbDirectory = context.getDatabasePath("userinfo.db").getParent() + "/";
	}
	/**
	* 単一インスタンスを返す
	* 
	* @param context Context
	*/
	public static synchronized UserInfoDbHelper getInstance(Context context) 
	{
	   // Synchronized, so concurrent first calls build one instance; later calls ignore their
	   // context and reuse the first.
	   if (instance == null) 
	   {
		   instance = new UserInfoDbHelper(context);
	   }
	   return instance;
	}
	
	// データベースファイルの存在チェック
    public boolean hasUserInfoDatabase() {
    	boolean exists = false;
        SQLiteDatabase db = null;
		try {
			// Opening read-only fails with SQLiteException when the file is missing or unreadable,
			// leaving exists false.
			db = SQLiteDatabase.openDatabase(dbDirectory + "userinfo.db", null, 
		    			SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
		}
		if (db != null) {
			exists = true;
			db.close();
		}
		return exists;
    }
    
    /**
     * データベースの作成
     * 
     * @param db SQLiteDatabase
     */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{

	}
	
	/**
     * データベースの更新
     * 
	 * @param db SQLiteDatabase
	 * @param oldVersion int
	 * @param newVersion int
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
	}
}
