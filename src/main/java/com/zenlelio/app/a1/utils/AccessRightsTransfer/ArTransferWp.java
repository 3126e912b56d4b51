/*
 * Builds the weekprofile part of an access rights transfer and stores it without duplicates.
 * create copies a profile's name and its time areas that have weekdays from week_profile and
 * wp_timeareas. assign_current_ids_in_transfer then numbers those areas. write looks in
 * wp_ar_transfers for a stored profile with equal data, reusing it or inserting it with its areas,
 * and finally links it to the transfer through wp_list_ar_transfers. load rebuilds a stored
 * profile and its areas for that comparison. Each database method opens a transaction only when
 * the caller has none and ends only the one it opened, so calls nest inside a caller's
 * transaction.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.app.a1.weekprofiles.TimeAreaTime;
import com.zenlelio.app.a1.weekprofiles.WeekDaysByte;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

public class ArTransferWp
{
	private static final String TAG = ArTransferWp.class.getSimpleName();
	/**
	 * ar_wp_id is the row _id in wp_ar_transfers, wp_ar_transfers_id is the transfer this profile
	 * is listed under (stored as wp_state_id), and wp_id is the source row in week_profile. All
	 * three start at 0.
	 */
	private long ar_wp_id, wp_ar_transfers_id, wp_id;
	private String wp_name;
	/**
	 * The profile's time areas; the comparisons below sort this list in place.
	 */
	private final ArrayList<ArTransferWpTa> wptas;
	
	
	
	
	private ArTransferWp()
	{
		ar_wp_id = 0;
		wp_ar_transfers_id = 0;
		wp_id = 0;
		wp_name = "";
		wptas = new ArrayList<>();
	}


	
	/**
	 * Pairs areas by position, so both lists must already be in the same order. write calls this
	 * right after data_is_same has sorted both lists with the same comparator. Different sizes
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public void copy_wpta_ids(ArTransferWp wp)
	{
		if (wptas.size() != wp.wptas.size())
			throw new ArrayIndexOutOfBoundsException("wptas.size()=" + wptas.size() + " != wp.wptas.size()=" +
					wp.wptas.size());

		for (int i_wpta = 0; i_wpta < wptas.size(); i_wpta ++)
		{
			wptas.get(i_wpta).setId(wp.wptas.get(i_wpta).getId());
			wptas.get(i_wpta).setAr_wp_id(wp.wptas.get(i_wpta).getAr_wp_id());
		}
	}

	
	
	/**
	 * Copies a profile from the source tables. The name keeps its default when no week_profile row
	 * has the id, and every copied area gets ids 0 because it has no transfer rows yet.
	 */
	public static ArTransferWp create(SQLiteDatabase dbm, long _wp_id) throws Exception
	{
		String column;
		int col_start_time, col_end_time;
		ArTransferWp wp = null;
		Cursor wpCursor = null;
		Cursor ta_cursor = null;
		boolean was_on_transaction;

		if (! dbm.inTransaction())
		{
			was_on_transaction = false;
			dbm.beginTransaction();
		} else {
			was_on_transaction = true;
		}
		
		try {
			wp = new ArTransferWp();
			wp.wp_id = _wp_id;

			String selWhere = "_id" + "=?"; 
			wpCursor = dbm.query("week_profile",
					new String[] {"name"}, selWhere,
					new String[] { String.valueOf(_wp_id) }, null, null, null);

			if (wpCursor.moveToFirst())
				wp.wp_name = wpCursor.getString(wpCursor.getColumnIndexOrThrow("name"));
			
			if (! wpCursor.isClosed())
			{
				wpCursor.close();
				wpCursor = null;
			}
			
			selWhere = "wp_id" + "=?";

			// Ordered by _id so the areas keep their stored order until numbering sorts them.
			ta_cursor = dbm.query("wp_timeareas",
					new String[] {"start_time", "end_time", "weekdays"},
					selWhere,
					new String[] { String.valueOf(_wp_id) },
					null, null, "_id");

			if (ta_cursor.moveToFirst())
			{
				do
				{
					column = "start_time";
					col_start_time = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));

					column = "end_time";				
					col_end_time = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));
					
					TimeAreaTime timeAreaTimeStart = new TimeAreaTime(col_start_time);
					TimeAreaTime timeAreaTimeEnd = new TimeAreaTime(col_end_time);

					column = "weekdays";
					byte db_weekdays = (byte) ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));				

					WeekDaysByte weekDaysByte = new WeekDaysByte(db_weekdays);
					// Every area starts with number 0, which need_numeration reads as not yet
					// numbered.
					int current_id_in_transfer = 0;

					// time areas without any weekday are skipped
					if (weekDaysByte.getData() > 0)
						wp.wptas.add(new ArTransferWpTa(0, 0, timeAreaTimeStart, timeAreaTimeEnd, weekDaysByte, current_id_in_transfer));
				} while (ta_cursor.moveToNext());
			}
			
			if (! ta_cursor.isClosed())
				ta_cursor.close();
		} catch (Exception e) {
			{
				final Writer writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				
				Log.e(TAG, "load weekprofiles failed:\n" + writer.toString());
			}
			
			throw new Exception("load weekprofiles failed.", e);
		} finally {
			if (! was_on_transaction && (dbm != null) && dbm.inTransaction())
				dbm.endTransaction();
		}
		
		return wp;
	}

	
	
	/**
	 * Rebuilds the stored profile whose wp_ar_transfers row id is _ar_wp_id. Its areas are the
	 * wp_tas_ar_transfers rows whose wp_id column holds that row id, which is what
	 * ArTransferWpTa.write stores there.
	 */
	public static ArTransferWp load(SQLiteDatabase dbm, long _ar_wp_id, long _wp_ar_transfers_id,
			long _wp_id, String _wp_name) throws Exception
	{
		String column;
		int col_start_time, col_end_time;
		Cursor ta_cursor = null;
		ArTransferWp wp = new ArTransferWp();
		
		wp.ar_wp_id = _ar_wp_id;
		wp.wp_ar_transfers_id = _wp_ar_transfers_id;
		wp.wp_id = _wp_id;
		wp.wp_name = _wp_name;

		boolean was_on_transaction;
		if (! dbm.inTransaction())
		{
			was_on_transaction = false;
			dbm.beginTransaction();
		} else {
			was_on_transaction = true;
		}

		try {
								
			String selWhere = "wp_id" +
					"=?"; 

			// The argument is _ar_wp_id, not _wp_id, because this column links areas to
			// wp_ar_transfers rows.
			ta_cursor = dbm.query("wp_tas_ar_transfers",
					new String[] {"*"}, selWhere, new String[] { String.valueOf(_ar_wp_id)},
					null, null, "_id");

			if (ta_cursor.moveToFirst())
			{
				column = "_id";
				long wpta_id = ta_cursor.getLong(ta_cursor.getColumnIndexOrThrow(column));				

				column = "start_time";
				col_start_time = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));

				column = "end_time";				
				col_end_time = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));
				
				column = "weekdays";
				byte db_weekdays = (byte) ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));				

				column = "current_id_in_transfer";
				int current_id_in_transfer = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));				
				

				TimeAreaTime timeAreaTimeStart = new TimeAreaTime(col_start_time);
				TimeAreaTime timeAreaTimeEnd = new TimeAreaTime(col_end_time);
				WeekDaysByte weekDaysByte = new WeekDaysByte(db_weekdays);

				wp.wptas.add(new ArTransferWpTa(wpta_id, _ar_wp_id, timeAreaTimeStart, timeAreaTimeEnd,
						weekDaysByte, current_id_in_transfer));

			}
			
			// The first row is read above after moveToFirst, and this loop reads the rest. On an
			// empty cursor moveToNext also returns false, so nothing is added.
			while (ta_cursor.moveToNext())
			{
				column = "_id";
				long wpta_id = ta_cursor.getLong(ta_cursor.getColumnIndexOrThrow(column));				

				column = "start_time";
				col_start_time = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));

				column = "end_time";				
				col_end_time = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));
				
				column = "weekdays";
				byte db_weekdays = (byte) ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));				

				column = "current_id_in_transfer";
				int current_id_in_transfer = ta_cursor.getInt(ta_cursor.getColumnIndexOrThrow(column));				

				TimeAreaTime timeAreaTimeStart = new TimeAreaTime(col_start_time);
				TimeAreaTime timeAreaTimeEnd = new TimeAreaTime(col_end_time);
				WeekDaysByte weekDaysByte = new WeekDaysByte(db_weekdays);

				wp.wptas.add(new ArTransferWpTa(wpta_id, _ar_wp_id, timeAreaTimeStart, timeAreaTimeEnd,
						weekDaysByte, current_id_in_transfer));

			}

			
			if (! ta_cursor.isClosed())
				ta_cursor.close();
			ta_cursor = null;
		} catch (Exception e) {
			{
				final Writer writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				
				Log.e(TAG, "load weekprofile failed:\n" + writer.toString());
			}
			
			throw new Exception("load weekprofile failed.", e);
		} finally {
			if (! was_on_transaction && (dbm != null) && dbm.inTransaction())
				dbm.endTransaction();
		}
		
		return wp;
	}
	
	
	
	/**
	 * Stores this profile for transfer _wp_ar_transfers_id, reusing a stored profile with the same
	 * wp_id, name and areas instead of inserting a copy. Area numbers are part of that comparison,
	 * so profiles numbered differently are stored separately. Afterwards ar_wp_id and the area ids
	 * name the rows actually used.
	 */
	public void write(SQLiteDatabase dbm, long _wp_ar_transfers_id) throws Exception
	{
		Cursor wpCursor = null;
		String column;
		boolean wp_not_in_list;
		boolean wp_found;
		boolean was_on_transaction;

		wp_not_in_list = true;
		wp_found = false;
		wp_ar_transfers_id = _wp_ar_transfers_id;
		
		ContentValues contentValues = new ContentValues();
		
		if (! dbm.inTransaction())
		{
			was_on_transaction = false;
			dbm.beginTransaction();
		} else {
			was_on_transaction = true;
		}
		
		try {		
			String selWhere = "wp_id"
					+ "=? AND "
					+ "wp_name" + "=?"; 
			
			// Several stored profiles may share wp_id and name but differ in their areas, so each
			// candidate is loaded and compared until one matches.
			wpCursor = dbm.query("wp_ar_transfers",
					new String[] {"_id"}, selWhere, 
					new String[] { String.valueOf(wp_id), wp_name },
					null, null, null);
			if (wpCursor.moveToFirst())
			{
				do
				{
					long _ar_wp_id;
					ArTransferWp stored_wp;
					
					column = "_id";
					_ar_wp_id = wpCursor.getLong(wpCursor.getColumnIndexOrThrow(column));
					stored_wp = ArTransferWp.load(dbm, _ar_wp_id, _wp_ar_transfers_id, wp_id, wp_name);

					// data_is_same sorts both area lists, leaving them aligned for copy_wpta_ids.
					if (data_is_same(stored_wp))
					{
						wp_found = true;
						ar_wp_id = stored_wp.getAr_wp_id();
						copy_wpta_ids(stored_wp);
						break;
					}
				} while (wpCursor.moveToNext());
			}
			
			if (! wpCursor.isClosed())
			{
				wpCursor.close();
			}
			wpCursor = null;
			
			// an already stored identical weekprofile may already be listed for this transfer
			if (wp_found)
			{
				selWhere = "ar_wp_id" + "=? AND " +
						"wp_state_id" + "=?";
				wpCursor = dbm.query("wp_list_ar_transfers",
						new String[] {"ar_wp_id"},
						selWhere, new String[] { String.valueOf(ar_wp_id),
							String.valueOf(wp_ar_transfers_id) }, null, null, null);
				// A link already exists for this transfer when any row matches.
				wp_not_in_list = ! wpCursor.moveToFirst();
			
				if (! wpCursor.isClosed())
				{
					wpCursor.close();
				}
				wpCursor = null;
			}
			
			// A newly inserted profile cannot be linked yet, so wp_not_in_list stays true and the
			// link is inserted below.
			if (! wp_found)
			{
				contentValues.put("wp_id", wp_id);
				contentValues.put("wp_name", wp_name);
				ar_wp_id = dbm.insert("wp_ar_transfers", null, contentValues);

				if (wptas.size() > 0)
				{
					for (ArTransferWpTa wpta: wptas)
					{
						wpta.write(dbm, ar_wp_id);
					}
				}
			}
				
			if (wp_not_in_list)
			{
				contentValues.clear();

				contentValues.put("wp_state_id",
						wp_ar_transfers_id);
				contentValues.put("ar_wp_id", ar_wp_id);
				
				dbm.insert("wp_list_ar_transfers", null, contentValues);
			}

			// Only the call that opened the transaction commits it; inside a caller's transaction
			// the commit is left to that caller.
			if (! was_on_transaction)
				dbm.setTransactionSuccessful();
		} catch (Exception e) {
			{
				final Writer writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				
				Log.e(TAG, "write weekprofile failed:\n" + writer.toString());
			}
			
			throw new Exception("write weekprofile failed.", e);
		} finally {
			if (! was_on_transaction && (dbm != null) && dbm.inTransaction())
				dbm.endTransaction();
		}
	}
	
	
	
	/**
	 * Sorts the areas by data and numbers them consecutively from _low_id_limit. It returns the
	 * next free number, so several profiles can share one sequence. For example, a limit of 5 and
	 * three areas give 5, 6 and 7 and return 8. An empty profile returns the limit unchanged.
	 */
	public int assign_current_ids_in_transfer(int _low_id_limit)
	{
		int next_id = _low_id_limit;

		if (wptas.size() == 0)
			return next_id;
		
		if (wptas.size() > 1)
			Collections.sort(wptas, ArTransferWpTa.get_data_comparator());

		for (ArTransferWpTa wpta: wptas)
		{
			wpta.setCurrent_id_in_transfer(next_id);
			next_id ++;
		}
		
		return next_id;
	}

	
	
	public boolean is_empty()
	{
		return wptas.isEmpty();
	}
	
	
	
	/**
	 * Compares wp_id, name and the area lists, never the row ids. wp_name is dereferenced, so it
	 * must not be null here.
	 */
	public boolean data_is_same(ArTransferWp _wp)
	{
		if (_wp == null)
			return false;
		
		if (this == _wp)
			return true;

		if (getWp_id() != _wp.getWp_id())
			return false;
		
		if (! getWp_name().equals(_wp.getWp_name()))
			return false;
		
		return data_is_same(wptas, _wp.wptas);
	}
	
	
	
	/**
	 * Sorts both lists in place before walking them pairwise, so callers see their lists
	 * reordered. A null entry matches only a null entry.
	 */
	private static boolean data_is_same(ArrayList<ArTransferWpTa> _wptas1, ArrayList<ArTransferWpTa> _wptas2)
	{
		ArrayList<ArTransferWpTa> wptas1, wptas2;
		ArTransferWpTa wpta1, wpta2;		
		
		if (_wptas1 == _wptas2)
			return true;
		
		if ((_wptas1 == null) || (_wptas2 == null))
			return false;
		
		wptas1 = _wptas1;
		wptas2 = _wptas2;
		
		if (wptas1.size() > 1)
			Collections.sort(wptas1, ArTransferWpTa.get_data_comparator());
		
		if (wptas2.size() > 1)
			Collections.sort(wptas2, ArTransferWpTa.get_data_comparator());

		ListIterator<ArTransferWpTa> it1 = wptas1.listIterator();
		ListIterator<ArTransferWpTa> it2 = wptas2.listIterator();
		
		while (it1.hasNext() && it2.hasNext())
		{
			wpta1=it1.next();
			wpta2=it2.next();
			
			if (wpta1 == null)
			{
				if (wpta2 !=null)
					return false;
			} else {
				if (! wpta1.data_is_same(wpta2))
					return false;
			}
		}

		// Any leftover element means the lists differ in length.
		return !(it1.hasNext() || it2.hasNext());
	}

	
	
	/**
	 * Looks only at the first area; create gives every area the number 0.
	 */
	public boolean need_numeration()
	{
		return (wptas.size() > 0) && (wptas.get(0).getCurrent_id_in_transfer() == 0);
	}
	
	
	
	@Override
	public String toString()
	{
		return "ArTransferWp{" +
				"ar_wp_id=" + ar_wp_id +
				", wp_ar_transfers_id=" + wp_ar_transfers_id +
				", wp_id=" + wp_id +
				", wp_name=" + wp_name +
				", wptas=" + wptas +
				'}';
	}

	
	
	public String toString(String _indent)
	{
		String indent = (_indent == null ? "" : _indent) + "              ";

		return "ArTransferWp{\n" +
				indent + "ar_wp_id=" + ar_wp_id + ",\n" +
				indent + "wp_ar_transfers_id=" + wp_ar_transfers_id + ",\n" +
				indent + "wp_id=" + wp_id + ",\n" +
				indent + "wp_name=" + wp_name + ",\n" +
				indent + "wptas=\n" +
				wptasToString(indent) + "\n" +
				indent + "}";
	}

	

	/**
	 * An empty list prints as the indent followed by the list's own text. Otherwise the entries
	 * are joined with a comma and a line break.
	 */
	private String wptasToString(String _indent)
	{
		if (wptas.size() == 0)
			return _indent + wptas.toString();
		
		StringBuilder result = new StringBuilder();
		
		for (int i_wpta = 0; i_wpta < wptas.size(); i_wpta ++)
		{
			result.append(wptas.get(i_wpta).toString(_indent)).append(i_wpta+1 < wptas.size() ? ",\n" : "");
		}

		return result.toString();
	}
	
	

	public long getAr_wp_id() {
		return ar_wp_id;
	}

	public long getWp_ar_transfers_id() {
		return wp_ar_transfers_id;
	}

	public long getWp_id() {
		return wp_id;
	}

	public String getWp_name() {
		return wp_name;
	}

	

	public void setAr_wp_id(long _ar_wp_id) {
		ar_wp_id = _ar_wp_id;
	}

	public void setWp_ar_transfers_id(long _wp_ar_transfers_id) {
		wp_ar_transfers_id = _wp_ar_transfers_id;
	}
	
}
