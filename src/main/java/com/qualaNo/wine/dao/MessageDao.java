/*
 * Reads and writes rows of the c_message table through DBHelper's static handles, so DBHelper.load
 * must have run first. getInstance hands out one lazily created instance. An insert binds all six
 * text columns through a compiled statement inside a transaction. A lookup by human maps each
 * matching row to a Message with its _id set and isCheck false. A status update marks one row read
 * by setting status to '1'.
 */
package com.qualaNo.wine.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.qualaNo.wine.bean.Message;

import java.util.ArrayList;

/**
 *消息管理表
 */

public class MessageDao {

	private static MessageDao messageDao = null;

	private MessageDao() {
	}

	/**
	 * The unlocked check avoids synchronizing on every call; load checks again under the lock so
	 * only one instance is ever created.
	 */
	public static MessageDao getInstance() {
		if (messageDao == null) {
			load();
		}
		return messageDao;
	}

	private static synchronized void load() {
		if (messageDao == null) {
			messageDao = new MessageDao();
		}
	}

	/**
	 * 根据ID删除消息数据
	 */
	public void deleteById(int id) {
		// id is an int, so the SQL text only ever carries a number, e.g. "delete from c_message
		// where _id=5".
		DBHelper.getWriteableDB().execSQL(
				"delete from c_message "
						+ "where " + "_id" + "=" + id);
	}

	/**
	 * 保存消息
	 */
	public void  insertMessage( Message message) {

		String sql_insert = "insert into c_message"
				+ " ("
				+ "title"
				+ ","
				+ "human"
				+ ","
				+ "content"
				+ ","
				+ "jump"
				+ ","
				+ "time"
				+ ","
				+ "status"
				+ ") values (?,?,?,?,?,?)";

		SQLiteStatement stat = DBHelper.getWriteableDB().compileStatement(
				sql_insert);

		// The insert is committed only because setTransactionSuccessful is called before
		// endTransaction.
		DBHelper.getWriteableDB().beginTransaction();

		// bindString rejects null, so every text field of the Message must be non-null to be
		// saved.
		stat.bindString(1,  message.getTitle());
		stat.bindString(2,  message.getHuman());
		stat.bindString(3,  message.getContent());
		stat.bindString(4,  message.getJump());
		stat.bindString(5,  message.getTime());
		stat.bindString(6,  message.getStatus());

		stat.executeInsert();

		DBHelper.getWriteableDB().setTransactionSuccessful();
		DBHelper.getWriteableDB().endTransaction();
		stat.close();
	}

	/**
	 * 根据human查询消息数据
	 */
	public ArrayList<Message> findByHuman(String human) {
		Cursor cursor = null;
		ArrayList<Message> list = null;
		try {
			cursor =  DBHelper.getReadableDB().rawQuery(
					"select " + "* from "
							+  "c_message"
							+ " where "+"human" + "=?",
					new String[] { human });
			// The list is created only after the query returns; if rawQuery throws, the method
			// returns null rather than an empty list.
			list = new ArrayList<Message>();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String man = cursor.getString(cursor.getColumnIndex("human"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String jump = cursor.getString(cursor.getColumnIndex("jump"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				// Messages loaded from the table always start unchecked.
				Boolean isCheck=false;		

				Message message = new Message( title,
					 man,
					 content,
					 jump,
					 time,
					 status,
					 isCheck);
				message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				list.add(message);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	/**
	 * 根据id 修改status即是否已读
	 */
	public void modifyMessageStatus(int id) {
		try {
			DBHelper.getWriteableDB().beginTransaction();
			// The update is committed only when setTransactionSuccessful is reached before
			// endTransaction.
			String strUpdata = "UPDATE c_message set status='1' where _id="
			+ id;
			 DBHelper.getWriteableDB()
					.execSQL(strUpdata);
		
			 DBHelper.getWriteableDB().setTransactionSuccessful();
			 DBHelper.getWriteableDB().endTransaction();			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
