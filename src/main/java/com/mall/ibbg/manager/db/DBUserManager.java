/*
 * Stores user records in the ibbguser table of the SQLite database that VSDatabase opens, and
 * reads the first one back. Each method opens its own VSDatabase, does one operation and closes
 * the SQLiteDatabase. All of them are static synchronized, so they never run at the same time.
 * saveUser only inserts, so rows pile up until clearUser deletes them all.
 */
package com.mall.ibbg.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.bean.user.UserInfoData;

public class DBUserManager {

	private static final String DATABASE_TABLE = "ibbguser";
	
	public synchronized static void saveUser(Context activity, User ui) {
		
		VSDatabase vd = new VSDatabase(activity);
		vd.open();
		init(vd);
		
		ContentValues values = new ContentValues();
		values.put(VSDatabase.customerId, ui.data.customerId);
		values.put(VSDatabase.cashierId, ui.data.cashier);
		values.put(VSDatabase.userName, ui.data.userName);
		// insert reports failure by returning -1 rather than throwing, and that result is ignored
		// here; a null ui.data throws NullPointerException earlier.
		vd.db.insert(DATABASE_TABLE, null, values);
		
		vd.db.close();
		
	}
	
	public synchronized static User getUserInfo(Context activity) {
		User user = null;
		try {
			VSDatabase vd = new VSDatabase(activity);
			vd.open();
			Cursor cursor = vd.db.rawQuery("select * from " + DATABASE_TABLE, null);
			// With no rows the method returns null; with several, only the first is read, and
			// without ORDER BY that row's order is not defined.
			if (cursor != null && cursor.getCount() > 0) {
				user = new User();
	            cursor.moveToFirst(); 

	            String customerId = cursor.getString(cursor.getColumnIndex(VSDatabase.customerId));
	            String cashier = cursor.getString(cursor.getColumnIndex(VSDatabase.cashierId));
	            String userName = cursor.getString(cursor.getColumnIndex(VSDatabase.userName));
	            
	            user.data = new UserInfoData();
	            user.data.customerId = customerId;
	            user.data.cashier = cashier;
	            user.data.userName = userName;
			}
			if (cursor != null) {
				cursor.close();
			}
			
			vd.db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Unlike getUserInfo, failures here propagate to the caller.
	 */
	public synchronized static void clearUser(Context activity) throws Exception {
		VSDatabase vd = new VSDatabase(activity);
		vd.open();
		vd.db.delete(DATABASE_TABLE, null, null);
		vd.db.close();
	}
	
	// 表已存在时建表失败，异常被忽略
	private static void init(VSDatabase vd) {
		try {
			vd.db.execSQL(
					"CREATE TABLE " + DATABASE_TABLE + "(" +
							VSDatabase.customerId + " TEXT," +
							VSDatabase.cashierId + " TEXT," + 
							VSDatabase.userName + "  TEXT);");
            
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
