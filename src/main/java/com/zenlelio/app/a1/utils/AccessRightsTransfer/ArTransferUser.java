/*
 * Holds one user recorded in a transfer and keeps it in the user_ar_transfers table, with one row
 * per distinct combination of user_id, name and forename. load rebuilds an instance from a row
 * _id. write first looks for a row with the same three values and reuses its _id, inserting a row
 * only when none exists, so repeated writes of the same user share one row. The two comparators
 * and data_is_same compare users by their data alone, while equals and hashCode also include the
 * row id. Database failures are logged with their stack trace and rethrown wrapped in a plain
 * Exception.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.Objects;

class ArTransferUser
{
	private static final String TAG = ArTransferUser.class.getSimpleName();

	private long user_id;
	private String user_name, user_forename;
	
	/**
	 * load fills this from its argument, and write overwrites it with the id of the row it found
	 * or inserted.
	 */
	private long id; // in database user_ar_transfers

	
	
	/**
	 * Used only by load, which sets every field itself; until then id is 0 and both names are
	 * null.
	 */
	private ArTransferUser()
	{
		
	}
	
	
	
	public ArTransferUser(long _id, long _user_id, String _user_name, String _user_forename)
	{
		this.id = _id;
		this.user_id = _user_id;
		this.user_name = _user_name;
		this.user_forename = _user_forename;
	}
	
	
	
	/**
	 * Returns null, not an exception, when no row has the given _id. A missing column or a failed
	 * query is logged and rethrown wrapped.
	 */
	public static ArTransferUser load(SQLiteDatabase dbm, long _id) throws Exception
	{
		ArTransferUser u = null;
		Cursor usersCursor = null;
		String column;
		
		try {		
			String selWhere = "_id=?";
			
			usersCursor = dbm.query("user_ar_transfers",
					new String[] {"*"}, selWhere, new String[] { String.valueOf(_id) }, null, null, null);
	
			if (usersCursor.moveToFirst())
			{
				u = new ArTransferUser();
				u.id = _id;
				
				column = "user_id";
				u.user_id = usersCursor.getLong(usersCursor.getColumnIndexOrThrow(column));
				
				column = "name";
				u.user_name = usersCursor.getString(usersCursor.getColumnIndexOrThrow(column));

				column = "forename";
				u.user_forename = usersCursor.getString(usersCursor.getColumnIndexOrThrow(column));
			}
			
			if (! usersCursor.isClosed())
				usersCursor.close();
		} catch (Exception e) {
			{
				final Writer writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				
				Log.e(TAG, "load user with id=" + _id + " failed:\n" + writer.toString());
			}
			
			throw new Exception("load user with id=" + _id + " failed.", e);
		}
		
		return u;
	}

	

	/**
	 * Unlike data_is_same, equality also needs the same row id, so two users with identical data
	 * but different ids are not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (! (o instanceof ArTransferUser))
			return false;
		ArTransferUser that = (ArTransferUser) o;
		return id == that.id && user_id == that.user_id && Objects.equals(user_name, that.user_name) &&
				Objects.equals(user_forename, that.user_forename);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, user_id, user_name, user_forename);
	}

	
	
	/**
	 * Points id at a row holding this user's data: an existing row with the same user_id, forename
	 * and name is reused, otherwise a new row is inserted and its row id kept.
	 */
	public void write(SQLiteDatabase dbm) throws Exception
	{
		Cursor usersCursor = null;
		String column;
		boolean user_not_in_records = true;
		
		try {		
			String selWhere = "user_id"
					+ "=? AND "
					+ "forename" + "=? AND "
					+ "name" + "=?"; 
			
			usersCursor = dbm.query("user_ar_transfers",
					new String[] {"_id"}, selWhere, 
					new String[] { String.valueOf(user_id), user_forename, user_name }, 
					null, null, null);
			// If several rows match, only the first one's _id is taken.
			if (usersCursor.moveToFirst())
			{
				column = "_id";
				id = usersCursor.getLong(usersCursor.getColumnIndexOrThrow(column));
				user_not_in_records = false;
			}
			
			if (! usersCursor.isClosed())
				usersCursor.close();
			
			if (user_not_in_records)
			{
				ContentValues user = new ContentValues();
				user.put("user_id", user_id);
				user.put("forename", user_forename);
				user.put("name", user_name);
				id = dbm.insert("user_ar_transfers", null, user);
			}
		} catch (Exception e) {
			{
				final Writer writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				
				Log.e(TAG, "write transfer user failed:\n" + writer.toString());
			}
			
			throw new Exception("write transfer user failed.", e);
		}
		
	}
	

	
	public static Comparator<? super ArTransferUser> get_user_id_comparator()
	{
		return new Comparator<ArTransferUser>()
		{
			@Override
			public int compare(ArTransferUser u1, ArTransferUser u2)
			{
				return Long.compare(u1.get_user_id(), u2.get_user_id());
			}
		};
	}
	


	/**
	 * Orders by user_id, then by user_name, then by forename, both ignoring case. For example,
	 * (3,"smith","Ann") sorts before (3,"Smith","bob") because the names tie and "ann" comes
	 * before "bob".
	 */
	public static Comparator<? super ArTransferUser> get_user_data_comparator()
	{
		return new Comparator<ArTransferUser>()
		{
			@Override
			public int compare(ArTransferUser u1, ArTransferUser u2)
			{
				int same_id = Long.compare(u1.get_user_id(), u2.get_user_id());
				if (same_id == 0)
				{
					int same_fname = u1.get_user_name().compareToIgnoreCase(u2.get_user_name());
					if (same_fname == 0)
					{
						return u1.get_user_forename().compareToIgnoreCase(u2.get_user_forename());
					} else {
						return same_fname;
					}
				} else {
					return same_id;
				}
			}
		};
	}

	
	
	/**
	 * Compares only user_id, name and forename and ignores the row id, so a newly built user
	 * matches its stored copy.
	 */
	public boolean data_is_same(ArTransferUser au)
	{
		if (this == au)
			return true;
		
		if (au == null)
			return false;
		
		return (user_id == au.user_id) &&
				Objects.equals(user_name, au.user_name) &&
				Objects.equals(user_forename, au.user_forename);
	}
	
	
	
	@Override
	public String toString()
	{
		return "ArTransferUser{" +
				"id=" + id +
				", user_id=" + user_id +
				", user_name='" + user_name + '\'' +
				", user_forename='" + user_forename + '\'' +
				"}";
	}

	
	public String toString(String _indent)
	{
		// Field lines get the caller's indent plus twenty spaces; the header line gets the indent
		// plus four.
		String indent = (_indent == null ? "" : _indent) + "                    ";
		return (_indent == null ? "" : _indent) + "    ArTransferUser{\n" +
				indent + "id=" + id + ",\n" +
				indent + "user_id=" + user_id + ",\n" +
				indent + "user_name='" + user_name + "',\n" +
				indent + "user_forename='" + user_forename + "'\n" +
				indent + "}";
	}
	
	

	public long get_id() {
		return id;
	}

	public String get_user_forename() {
		return user_forename;
	}

	
	
	public long get_user_id()
	{
		return user_id;
	}

	
	
	public String get_user_name() {
		return user_name;
	}

	
	
	public void set_id(long _id) {
		id = _id;
	}
	
}
