/*
 * Keeps one SQLiteOpenHelper per process, with the database named after the app package, and
 * caches a readable and a writable handle to it in static fields. load must run before
 * getReadableDB or getWriteableDB, which return null until then. onCreate builds the c_message
 * table, and onUpgrade adds the jump column when moving from version 1 to 2.
 */
package com.qualaNo.wine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
	
	private DBHelper(Context context, String name, int version) {
		// The schema version is always 2, whatever version is passed, so onUpgrade sees newVersion
		// 2.
		super(context, name, null, 2);
	}
	
	private DBHelper(Context context, String name){
		this(context, name, 2);
	}
	
    private static DBHelper helper = null;
    
    private static SQLiteDatabase readableDB = null;
    private static SQLiteDatabase writeableDB = null;
    
    public static SQLiteDatabase getReadableDB(){
    	return readableDB;
    }
    public static SQLiteDatabase getWriteableDB(){
    	return writeableDB;
    }
    /**
     * The unsynchronized null check skips locking once the helper exists; init checks again under
     * the lock, so two racing first calls still build only one helper.
     */
    public static void load(Context context){
    	if(helper ==null) init(context);
    }

    private static synchronized void init(Context context){
    	if(helper ==null){
    		helper = new DBHelper(context, context.getPackageName());
        	readableDB = helper.getReadableDatabase();
        	writeableDB = helper.getWritableDatabase();
    	}
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建消息表
		String sql = "CREATE TABLE " + "c_message" + "(_id integer primary key autoincrement,"
				+ "title varchar(64) NULL,"
				+ "human varchar(8) NULL,"
				+ "content varchar(128) NULL,"
				+ "jump varchar(4) NULL,"
				+ "time datetime NULL,"
				+ "status varchar(4) NULL)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This is the only upgrade path handled; any other version pair leaves the schema
		// unchanged.
		if((oldVersion == 1)&(newVersion == 2)){
			String sql2 = "alter table [c_message] add [jump] varchar(4)";
			db.execSQL(sql2);
		}
	}
	
}
