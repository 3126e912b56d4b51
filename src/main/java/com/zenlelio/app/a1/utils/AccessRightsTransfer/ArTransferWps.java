/*
 * Holds the weekprofiles attached to one access-rights transfer and stores them in SQLite as
 * versioned states per lock. load reads the transfer's state link, that state's data_state_id and
 * its weekprofile rows. write either reuses a stored state whose profiles match or inserts a new
 * state and writes every profile under it. diff_and_write compares against an earlier set to
 * decide whether data_state_id must advance, then calls write. The fields id, data_state_id and
 * weekprofiles are shared by these calls, and each database method joins a caller's transaction or
 * opens and ends its own.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class ArTransferWps
{
	private static final String TAG = "ArTransferWps";

	/**
	 * Row id of the current state in wp_state_ar_transfers; 0 means no state link was found and
	 * load stops early.
	 */
	private long id = 0L;
	/**
	 * Version of the weekprofile data within a lock; starts at 1 and is raised by
	 * inc_datastate_id.
	 */
	private long data_state_id = 1L;
	/**
	 * Local time the transfer was received; null when the column is null or nothing was loaded.
	 */
	private Date transfer_received = null;

	/**
	 * Weekprofiles keyed by their own wp id, as returned by getWp_id.
	 */
	private final LongSparseArray<ArTransferWp> weekprofiles = new LongSparseArray<>();
	/**
	 * Wp ids whose created profile was empty; they never enter weekprofiles, and later requests
	 * return null without touching the database.
	 */
	private final ArrayList<Long> empty_wps = new ArrayList<>();

	public ArTransferWps() {}

	/**
	 * Reads in three steps: the transfer's state link, the state's data_state_id for lock_id, then
	 * its weekprofiles. A transaction opened here is ended without being marked successful, so it
	 * only groups the reads. Any failure is logged with its stack trace and rethrown wrapped.
	 */
	public void load(Context context, SQLiteDatabase db, long transfer_id, long lock_id) throws Exception
	{
		// true means a caller's transaction is already open, and only the caller may end or commit
		// it.
		boolean started_transaction = true;

		if(!db.inTransaction())
		{
			started_transaction = false;
			db.beginTransaction();
		}

		try
		{
			Cursor c = db.query("transfer_wp_ar_transfers", new String[] {"wp_state_id", "received_on_ts"}, "ar_transfer_id=?",
					new String[] {String.valueOf(transfer_id)}, null, null, null);

			// Only the first link row for the transfer is used.
			if (c.moveToFirst())
			{
				id = c.getLong(c.getColumnIndexOrThrow("wp_state_id"));

				if(!c.isNull(c.getColumnIndexOrThrow("received_on_ts")))
					transfer_received = ByteUtils.utc_ms_to_local_date(c.getLong(c.getColumnIndexOrThrow("received_on_ts")));
				else
					transfer_received = null;
			}

			if(!c.isClosed())
				c.close();

			// With no link row id stays 0 and nothing more is read; finally still ends a
			// transaction begun here.
			if(id == 0L)
				return;

			c = db.query("wp_state_ar_transfers", new String[] {"data_state_id"}, "_id=? AND lock_id=?",
					new String[] {String.valueOf(id), String.valueOf(lock_id)}, null, null, null);

			// If no state row matches both id and lock_id, data_state_id keeps its previous value,
			// 1 on a new object.
			if (c.moveToFirst())
			{
				data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
			}

			if(!c.isClosed())
				c.close();

			c = db.query("wp_ar_transfers", new String[] {"*"}, "_id IN " +
			             "(SELECT ar_wp_id FROM wp_list_ar_transfers WHERE wp_state_id=?)", new String[] {String.valueOf(id)},
					null, null, null);

			if (c.moveToFirst())
			{
				// Cleared only when rows come back, so with no rows any earlier entries remain.
				weekprofiles.clear();

				do
				{
					long wp_ar_transfer_id = c.getLong(c.getColumnIndexOrThrow("_id"));
					long wp_id = c.getLong(c.getColumnIndexOrThrow("wp_id"));
					String wp_name = c.getString(c.getColumnIndexOrThrow("wp_name"));

					ArTransferWp wp = ArTransferWp.load(db, wp_ar_transfer_id, id, wp_id, wp_name);

					// A later row with the same wp id replaces an earlier one.
					weekprofiles.put(wp.getWp_id(), wp);
				}
				while (c.moveToNext());
			}

			if(!c.isClosed())
				c.close();
		}
		catch (Exception sqle)
		{
			StringWriter sw = new StringWriter();
			sqle.printStackTrace(new PrintWriter(sw));

			Log.e(TAG, "load weekprofiles failed:\n" + sw.toString());
			throw new Exception("load weekprofiles failed.", sqle);
		}
		finally
		{
			if (!started_transaction && db.inTransaction())
				db.endTransaction();
		}

	}

	/**
	 * Linear scan on each profile's ar wp id; returns the first match, or null when none matches
	 * or the map is empty.
	 */
	ArTransferWp get_by_ar_list_id(long ar_list_id)
	{
		if(weekprofiles.size() == 0)
			return null;

		for(int i = 0; i < weekprofiles.size(); i++)
		{
			if(weekprofiles.valueAt(i).getAr_wp_id() == ar_list_id)
				return weekprofiles.valueAt(i);
		}

		return null;
	}

	public ArTransferWp get_by_wp_id(long wp_id)
	{
		return weekprofiles.get(wp_id);
	}

	/**
	 * Returns the held profile for wp_id, creating it on first request. An empty result is
	 * remembered in empty_wps and yields null, so create runs at most once per wp id unless it
	 * throws.
	 */
	ArTransferWp create_or_get_wp(SQLiteDatabase db, long wp_id) throws Exception
	{
		if(empty_wps.contains(wp_id))
			return null;

		ArTransferWp wp = weekprofiles.get(wp_id);

		if(wp != null)
			return wp;

		wp = ArTransferWp.create(db, wp_id);

		if(wp.is_empty())
		{
			empty_wps.add(wp_id);
			return null;
		}
		else
			weekprofiles.put(wp_id, wp);

		return wp;
	}

	/**
	 * Stores the held profiles for transfer_id under lock_id. If a state with the same
	 * data_state_id and lock holds the same number of profiles and each equals the held one with
	 * that wp id, only the transfer link is added; otherwise a new state row is inserted and every
	 * profile written under it. It commits only if it began the transaction.
	 */
	public void write(SQLiteDatabase db, long transfer_id, long lock_id) throws Exception
	{
		boolean started_transaction = true;

		if(!db.inTransaction())
		{
			started_transaction = false;
			db.beginTransaction();
		}

		try
		{
			Cursor c;
			boolean data_is_same = false;
			boolean state_exists = false;

			// A match points id at the existing row, so the comparison and reuse path below work
			// against it.
			c = db.query("wp_state_ar_transfers", new String[] {"_id"}, "data_state_id=? AND lock_id=?",
					new String[] {String.valueOf(data_state_id), String.valueOf(lock_id)}, null, null, null);

			if(c.moveToFirst())
			{
				id = c.getLong(c.getColumnIndexOrThrow("_id"));
				state_exists = true;
			}

			if(!c.isClosed())
				c.close();

			if(state_exists)
			{
				c = db.query("wp_ar_transfers", new String[]{"*"}, "_id IN " +
						"(SELECT ar_wp_id FROM wp_list_ar_transfers WHERE wp_state_id=?)", new String[]{String.valueOf(id)},
						null, null, null);

				// Different counts leave data_is_same false: two held profiles against three
				// stored rows forces a new state.
				if(c.getCount() == weekprofiles.size())
				{
					if (c.getCount() > 0)
					{
						c.moveToFirst();

						// Stops at the first stored profile that is missing from weekprofiles or
						// differs.
						do
						{
							long wp_id = c.getLong(c.getColumnIndexOrThrow("_id"));
							long ctl_wp_id = c.getLong(c.getColumnIndexOrThrow("wp_id"));
							String wp_name = c.getString(c.getColumnIndexOrThrow("wp_name"));

							ArTransferWp wp = ArTransferWp.load(db, wp_id, id, ctl_wp_id, wp_name);

							ArTransferWp current_wp = weekprofiles.get(wp.getWp_id());
							data_is_same = current_wp != null && current_wp.data_is_same(wp);
						}
						while (data_is_same && c.moveToNext());
					}
					else
						data_is_same = true;
				}

				if(!c.isClosed())
					c.close();
			}

			ContentValues cv = new ContentValues();

			if(!data_is_same)
			{
				// This data_state_id is already taken by the lock with other content, so a fresh
				// one is taken before inserting.
				if(state_exists)
				{
					long old_state = data_state_id;

					inc_datastate_id(db, lock_id);

					Log.e(TAG, "Something is wrong with data_state_id... Workaround used: old = "+old_state+" new = "+
								data_state_id);
				}

				cv.put("data_state_id", data_state_id);
				cv.put("lock_id", lock_id);
				// id now names the new state, and the profiles below are written under it.
				id = db.insert("wp_state_ar_transfers", null, cv);

				cv.clear();
				cv.put("ar_transfer_id", transfer_id);
				cv.put("wp_state_id", id);
				db.insert("transfer_wp_ar_transfers", null, cv);

				if(weekprofiles.size() > 0)
				{
					// The first profile alone decides whether all get sequential ids; each call
					// returns the next free number, so numbering runs on across profiles from 1.
					if(weekprofiles.valueAt(0).need_numeration())
					{
						int wpta_id_count = 1;

						for(int i = 0; i < weekprofiles.size(); i++)
						{
							ArTransferWp wp = weekprofiles.valueAt(i);

							wpta_id_count = wp.assign_current_ids_in_transfer(wpta_id_count);

							wp.write(db, id);
						}
					}
					else
					{
						for(int i = 0; i < weekprofiles.size(); i++)
						{
							ArTransferWp wp = weekprofiles.valueAt(i);

							wp.write(db, id);
						}
					}
				}
			}
			else
			{
				// Same content: the state is reused and the transfer linked to it unless that link
				// already exists.
				c = db.query("transfer_wp_ar_transfers", new String[] {"*"}, "ar_transfer_id=? AND wp_state_id=?",
						new String[] {String.valueOf(transfer_id), String.valueOf(id)}, null, null, null);

				if(c.getCount() > 0) // just a warning...
				{
					Log.w(TAG, "write(), WARNING: entry with transfer_id=" + transfer_id +
							" and wp_transfer_id=" + id + " already exists !");
				}
				else
				{
					cv.clear();
					cv.put("ar_transfer_id", transfer_id);
					cv.put("wp_state_id", id);
					db.insert("transfer_wp_ar_transfers", null, cv);
				}

				if(!c.isClosed())
					c.close();

				if(weekprofiles.size() > 0)
				{
					for(int i = 0; i < weekprofiles.size(); i++)
					{
						ArTransferWp wp = weekprofiles.valueAt(i);
						// Points each held profile at the reused state without rewriting it.
						wp.setWp_ar_transfers_id(id);
					}
				}
			}

			if(!started_transaction)
				db.setTransactionSuccessful();
		}
		catch(Exception sqle)
		{
			StringWriter sw = new StringWriter();
			sqle.printStackTrace(new PrintWriter(sw));

			Log.e(TAG, "write weekprofiles failed:\n" + sw.toString());
			throw new Exception("write weekprofiles failed.", sqle);
		}
		finally
		{
			if(!started_transaction && db.inTransaction())
				db.endTransaction();
		}
	}

	boolean wp_is_empty(long wp_id)
	{
		return empty_wps.contains(wp_id);
	}

	/**
	 * Compares the held profiles with wps, picks data_state_id and calls write, returning whether
	 * a difference was found. Equal data adopts wps's data_state_id so write reuses that state;
	 * any difference advances it so write inserts a new one. The nested write joins this
	 * transaction, so the commit happens here.
	 */
	public boolean diff_and_write(SQLiteDatabase db, long transfer_id, long lock_id, ArTransferWps wps) throws Exception
	{
		boolean diff_found;
		boolean started_transaction = true;

		if(!db.inTransaction())
		{
			started_transaction = false;
			db.beginTransaction();
		}

		try
		{
			diff_found = weekprofiles.size() != wps.weekprofiles.size();

			if(weekprofiles.size() > 0)
			{
				// Numbers every held profile before comparing, passing the returned counter to the
				// next one.
				int wpta_id_count = 1;

				for (int i = 0; i < weekprofiles.size(); i++)
				{
					wpta_id_count = weekprofiles.valueAt(i).assign_current_ids_in_transfer(wpta_id_count);
				}

				if (diff_found)
				{
					long old_state = data_state_id;

					inc_datastate_id(db, lock_id);

					// The new value is the lock's highest plus one, so a jump other than one is
					// only logged: old 4 with highest stored 6 gives 7, a jump of 3.
					if ((data_state_id - old_state) != 1L)
					{
						Log.w(TAG, "Something is wrong with data_state_id... old = " + old_state +
									" new = " + data_state_id + " (1)");
					}

					write(db, transfer_id, lock_id);
				}
				else
				{
					for (int i = 0; i < weekprofiles.size(); i++)
					{
						ArTransferWp wp = weekprofiles.valueAt(i);
						// Profiles are matched by wp id; a missing counterpart counts as a
						// difference.
						ArTransferWp wp_other = wps.weekprofiles.get(wp.getWp_id());

						if(wp_other != null)
						{
							if(!wp.data_is_same(wp_other))
							{
								diff_found = true;
								break;
							}

							// Equal profiles take over the stored ids, replacing those just
							// assigned; after a break, later profiles keep the new numbering.
							wp.setAr_wp_id(wp_other.getAr_wp_id());
							wp.copy_wpta_ids(wp_other);
						}
						else
						{
							diff_found = true;
							break;
						}
					}

					if (diff_found)
					{
						long old_state = data_state_id;

						inc_datastate_id(db, lock_id);

						if ((data_state_id - old_state) != 1L)
						{
							Log.w(TAG, "Something is wrong with data_state_id... old = " + old_state +
									" new = " + data_state_id + " (2)");
						}
					}
					else
					{
						data_state_id = wps.data_state_id;
					}

					write(db, transfer_id, lock_id);
				}
			}
			else
			{
				// Here the held set is empty, so a difference means wps still has profiles.
				if (diff_found)
				{
					long old_state = data_state_id;

					inc_datastate_id(db, lock_id);

					if ((data_state_id - old_state) != 1L)
					{
						Log.w(TAG, "Something is wrong with data_state_id... old = " + old_state +
									" new = " + data_state_id + " (3)");
					}
				}
				else
				{
					data_state_id = wps.data_state_id;
				}

				write(db, transfer_id, lock_id);
			}

			if(!started_transaction)
				db.setTransactionSuccessful();
		}
		catch(Exception sqle)
		{
			StringWriter sw = new StringWriter();
			sqle.printStackTrace(new PrintWriter(sw));

			Log.e(TAG, "diff_and_write weekprofiles failed:\n" + sw.toString());
			throw new Exception("diff_and_write weekprofiles failed.", sqle);
		}
		finally
		{
			if(!started_transaction && db.inTransaction())
				db.endTransaction();
		}

		return diff_found;
	}

	/**
	 * Sets data_state_id to one more than the highest value stored for lock_id, or 1 when the lock
	 * has none: stored 3 and 7 give 8.
	 */
	private void inc_datastate_id(SQLiteDatabase db, long lock_id)
	{
		Cursor c = db.query("wp_state_ar_transfers", new String[] {"data_state_id"}, "lock_id=?",
				new String[] {String.valueOf(lock_id)}, null, null, "data_state_id DESC", "1");

		data_state_id = 1;

		if(c.moveToFirst())
		{
			data_state_id += c.getLong(c.getColumnIndexOrThrow("data_state_id"));
		}

		if(!c.isClosed())
			c.close();
	}

	@Override
	public String toString()
	{
		return "ArTransferWps{" +
		       "id=" + id +
		       ", data_state_id=" + data_state_id +
		       ", transfer_received=" + transfer_received +
		       ", weekprofiles=" + weekprofiles +
		       ", empty_wps=" + empty_wps +
		       '}';
	}

	public String toString(String prefix_spaces)
	{
		// A null prefix counts as none; nested lines get 15 more spaces.
		String _prefix_spaces = prefix_spaces == null ? "" : prefix_spaces;
		String _prefix_spaces_ident = _prefix_spaces + "               ";

		return _prefix_spaces + "ArTransferWps{\n" +
		       _prefix_spaces_ident + "id=" + id + ",\n" +
		       _prefix_spaces_ident + "data_state_id=" + data_state_id + ",\n" +
		       _prefix_spaces_ident + "transfer_received=" + transfer_received + ",\n" +
		       _prefix_spaces_ident + "weekprofiles=\n" + wpsToString(_prefix_spaces_ident) + ",\n" +
		       _prefix_spaces_ident + "empty_wps=" + empty_wps + "\n" +
		       _prefix_spaces_ident + "}";
	}

	/**
	 * One key=profile entry per indented line, separated by commas with none after the last; an
	 * empty map prints its own string form.
	 */
	private String wpsToString(String prefix_spaces_ident)
	{
		if(weekprofiles.size() == 0)
			return prefix_spaces_ident + weekprofiles.toString();

		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < weekprofiles.size(); i++)
		{
			sb.append(prefix_spaces_ident);
			sb.append(weekprofiles.keyAt(i));
			sb.append("=");
			sb.append(weekprofiles.valueAt(i).toString(prefix_spaces_ident));

			if(i+1 < weekprofiles.size())
				sb.append(",\n");
		}

		return sb.toString();
	}
}
