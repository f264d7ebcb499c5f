/*
 * Opens the app's bbgdb SQLite database through a private SQLiteOpenHelper and exposes it to this
 * package through the db field. The helper creates the ibbguser table with three text columns when
 * the database is first created. On a version bump it drops and recreates the table, which
 * discards stored rows. open must run before db is used; it opens the writable database once per
 * instance and returns this for chaining.
 */
package com.mall.ibbg.manager.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mall.ibbg.utils.Utils;

public class VSDatabase {

	/**
	 * 客户ID
	 */
	public static final String customerId = "customerId";
	/**
	 * 收银员
	 */
	public static final String cashierId = "cashierId";
	/**
	 * 用户登录名
	 */
	public static final String userName = "userName";

	/**
	 * 用户表
	 */
	public static final String DATABASE_TABLE = "ibbguser";
	
	/**
	 * DBUserManager.init builds the same statement from its own table constant, so the two must
	 * change together to keep the columns aligned.
	 */
	public static final String DATABASE_CREATE =
	        "CREATE TABLE " + DATABASE_TABLE + "(" +
					customerId + " TEXT," +
					cashierId + " TEXT," + 
	        		userName + "  TEXT);";

	
	private final Context context;
	private DatabaseHelper DBHelper;
	SQLiteDatabase db;
	/** Constructor */
	public VSDatabase(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	/** 表数据库的版本 */
	private static final int DATABASE_VERSION = 1;
	/** 数据库名称 */
	private static final String DATABASE_NAME = "bbgdb";
	private static class DatabaseHelper extends
			SQLiteOpenHelper
	{
		@SuppressWarnings("unused")
		private Context mContext;
		/** Constructor */
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Errors from the drop are swallowed, so a missing table does not stop the recreate
			// that follows.
			if (newVersion > oldVersion)
			{
				try
				{
					db.execSQL("DROP TABLE " + DATABASE_TABLE);
				} catch (Exception ex)
				{
				}
			}
			onCreate(db);
		}
	}

	public synchronized VSDatabase open() throws SQLException
	{
		if (db == null) db = DBHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Releases the helper and the database and clears both fields, so this instance cannot be
	 * opened again afterwards.
	 */
	public synchronized void close()
	{
		if (!Utils.isNull(DBHelper))
		{
			DBHelper.close();
			DBHelper = null;
		}
		if (!Utils.isNull(db))
		{
			db.close();
			db = null;
		}
	}
}
