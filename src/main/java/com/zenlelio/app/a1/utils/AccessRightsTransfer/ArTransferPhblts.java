/*
 * Holds the phablets of one access-rights transfer in medias_list, keyed by medium random id, and
 * stores them as numbered states. A state is a phbl_state_ar_transfers row identified by
 * data_state_id and lock_id. It is linked to the transfer through transfer_phbl_ar_transfers and
 * to its phablet rows through phbl_list_ar_transfers. load rebuilds the list from these tables.
 * write reuses the state for the current data_state_id when its rows still match the list;
 * otherwise it inserts a new state and writes every phablet into it. diff_and_write first compares
 * with another phablet list and decides whether data_state_id must grow before it calls write.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class ArTransferPhblts
		extends ArTransferMedias
		implements I_ArTransferPhablets {
	private static final String TAG = ArTransferPhblts.class.getSimpleName();

	@Override
	public void load(Context context,
					 SQLiteDatabase db,
					 long ar_transfer_id,
					 long lock_id,
					 ArTransferMediumData data) throws Exception {
		// load only reads and never calls setTransactionSuccessful. Ending a transaction it opened
		// itself therefore changes nothing.
		boolean open_ta_here = !db.inTransaction();
		if(open_ta_here) {
			db.beginTransaction();
		}

		try {
			// Only the first link row for the transfer is used. Its state id goes into id, and the
			// receive time is converted from UTC milliseconds, or set to null when the column is
			// empty.
			Cursor c = db.query("transfer_phbl_ar_transfers",
					new String[] {"phbl_state_id", "received_on_ts"},
					"ar_transfer_id=?",
					new String[] {String.valueOf(ar_transfer_id)},
					null,
					null,
					null);
			if(c.moveToFirst()) {
				id = c.getLong(c.getColumnIndexOrThrow("phbl_state_id"));
				if (!c.isNull(c.getColumnIndexOrThrow("received_on_ts"))) {
					transfer_received = ByteUtils.utc_ms_to_local_date(c.getLong(c.getColumnIndexOrThrow("received_on_ts")));
				} else {
					transfer_received = null;
				}
			}
			if(!c.isClosed()) {
				c.close();
			}

			if(id == 0) {
				// no phablet state for this transfer
				return;
			}

			// If the state does not belong to lock_id, data_state_id keeps its prior value. The
			// phablet rows below are still read for this state id.
			c = db.query("phbl_state_ar_transfers",
					new String[] { "data_state_id" },
					"_id=? AND lock_id=?",
					new String[] {String.valueOf(id), String.valueOf(lock_id)},
					null,
					null,
					null);
			if(c.moveToFirst()) {
				data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
			}
			if(!c.isClosed()) {
				c.close();
			}

			// load media entries for this media state
			c = db.query("phbl_ar_transfers",
					new String[] {"*"},
					"_id IN (SELECT phbl_id FROM phbl_list_ar_transfers WHERE phbl_state_id=?)",
					new String[] {String.valueOf(id)},
					null,
					null,
					null);
			if(c.moveToFirst()) {
				ArTransferPhablet phablet;

				// The list is cleared only once at least one row exists. With no rows, phablets
				// held before the call remain.
				medias_list.clear();
				do {
					long user_ar_transfers_id = c.getLong(c.getColumnIndexOrThrow("user_ar_transfers_id"));
					ArTransferUser user = data.load_user(db, user_ar_transfers_id);
					// A user that cannot be loaded aborts the whole load. The cursor is closed
					// first, then the exception is thrown.
					if (user == null) {
						if (!c.isClosed()) {
							c.close();
						}
						throw new IllegalStateException("load user with user_ar_transfers_id = " + user_ar_transfers_id + " returned null.");
					}

					ArTransferLevel1Cnf level_1_cnf = data.get_level_1_cnf(c.getLong(c.getColumnIndexOrThrow("level_1_id")));
					ArTransferLevel2Cnf level_2_cnf = data.get_level_2_cnf(c.getLong(c.getColumnIndexOrThrow("level_2_id")));

					phablet = new ArTransferPhablet(c.getLong(c.getColumnIndexOrThrow("_id")),
													c.getLong(c.getColumnIndexOrThrow("medium_id")),
													id,
													user,
													c.getInt(c.getColumnIndexOrThrow("medium_random_id")),
													level_1_cnf,
													level_2_cnf,
													c.getString(c.getColumnIndexOrThrow("phone_nr")),
													c.getString(c.getColumnIndexOrThrow("installation_id")));

					// Rows that share a medium_random_id overwrite each other, and the last one
					// read stays.
					medias_list.put(phablet.getMedium_random_id(), phablet);
				} while (c.moveToNext());
			}
			if(!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			Log.e(TAG, "load phablets list failed:\n" + stringWriter.toString());

			throw new Exception("load phablets list failed.", e);
		} finally {
			if (open_ta_here) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	@Override
	public void write(SQLiteDatabase db,
					  final long ar_transfer_id,
					  long lock_id) throws Exception {
		boolean entry_found = false;
		boolean open_ta_here = !db.inTransaction();
		if(open_ta_here) {
			db.beginTransaction();
		}

		try {
			// Looks for a state already stored under this data_state_id and lock_id. If one
			// exists, its _id becomes id.
			Cursor c = db.query("phbl_state_ar_transfers",
								new String[] { "_id" },
								"data_state_id=? AND lock_id=?",
								new String[] {String.valueOf(data_state_id), String.valueOf(lock_id)},
								null,
								null,
								null);
			if(c.moveToFirst()) {
				id = c.getLong(c.getColumnIndexOrThrow("_id"));
				entry_found = true;
			} else {
				if(!c.isClosed()) {
					c.close();
				}
			}

			boolean new_state_required = true;
			if (entry_found) {
				// load data of state id
				c = db.query("phbl_ar_transfers",
							 new String[]{"*"},
							 "_id IN (SELECT phbl_id FROM phbl_list_ar_transfers WHERE phbl_state_id=?)",
							 new String[]{String.valueOf(id)},
							 null,
							 null,
							 null);
				// A count mismatch leaves new_state_required true. A random id missing from the
				// list also forces a new state.
				if (c.getCount() == medias_list.size()) {
					new_state_required = false;
					if (c.getCount() > 0) {
						c.moveToFirst();

						I_ArTransferPhablet phablet;
						int phablet_random_id;

						do {
							phablet_random_id = c.getInt(c.getColumnIndexOrThrow("medium_random_id"));
							phablet = (I_ArTransferPhablet)medias_list.get(phablet_random_id);

							if (phablet != null) {
								// Example: the list holds random ids 5 and 7 and the state has two
								// rows. If row 7 stores a different phone number, this expression
								// becomes true and the loop stops. The & operators evaluate every
								// comparison, and a null user or level configuration counts as 0,
								// matching how rows are written.
								new_state_required = !(
										(phablet.getUser() == null ? 0 : phablet.getUser().get_id())
												== c.getLong(c.getColumnIndexOrThrow("user_ar_transfers_id"))
										& (phablet.getLevel_1_cnf() == null ? 0 : phablet.getLevel_1_cnf().getId())
												== c.getLong(c.getColumnIndexOrThrow("level_1_id"))
										& (phablet.getLevel_2_cnf() == null ? 0 : phablet.getLevel_2_cnf().getId())
												== c.getLong(c.getColumnIndexOrThrow("level_2_id"))
										& phablet.getPhone_nr().equals(c.getString(c.getColumnIndexOrThrow("phone_nr")))
										& phablet.getInstallation_id().equals(c.getString(c.getColumnIndexOrThrow("installation_id"))));
							} else {
								new_state_required = true;
							}
						} while(!new_state_required && c.moveToNext());
					}
				}
			}

			if(!c.isClosed()) {
				c.close();
			}

			ContentValues cv = new ContentValues();
			if(new_state_required) {
				// Reaching here with entry_found means the current data_state_id already names a
				// state whose rows differ. A fresh number is therefore taken before the insert.
				if(entry_found) {
					// workaround: increase data_state_id if a state with this data_state_id and lock_id already exists
					long old_data_state_id = data_state_id;
					inc_datastate_id(db, lock_id);
					Log.e(TAG, "Something is wrong with data_state_id... Workaround used: old = " + old_data_state_id + " new = " + data_state_id);
				}
				cv.put("data_state_id", data_state_id);
				cv.put("lock_id", lock_id);
				// id becomes the new state row. The transfer is linked to it, then each phablet is
				// written under it, reusing identical phablet rows.
				id = db.insert("phbl_state_ar_transfers", null, cv);

				cv.clear();
				cv.put("ar_transfer_id", ar_transfer_id);
				cv.put("phbl_state_id", id);
				db.insert("transfer_phbl_ar_transfers", null, cv);

				if (medias_list.size() > 0) {
					for (int i = 0; i < medias_list.size(); ++i) {
						medias_list.valueAt(i).write(db, id);
					}
				}
			} else {
				// The matching state is reused as it is, so only the transfer-to-state link is
				// added, and only when it is missing.
				c = db.query("transfer_phbl_ar_transfers",
						new String[] { "*" },
						"ar_transfer_id=? AND phbl_state_id=?",
						new String[] { String.valueOf(ar_transfer_id), String.valueOf(id) },
						null,
						null,
						null);
				if(c.getCount() > 0) {
					// already exists, should not happen, just to prevent duplicate db entries
					Log.w(TAG, "write(), WARNING: entry with transfer_id=" + ar_transfer_id +
									" and phablets_transfer_id=" + id + " already exists !");
				} else {
					cv.clear();
					cv.put("ar_transfer_id", ar_transfer_id);
					cv.put("phbl_state_id", id);
					db.insert("transfer_phbl_ar_transfers", null, cv);
				}

				if(!c.isClosed()) {
					c.close();
				}

				// no modification to the data itself:
				// set medium_state_id for each phablet manually.
				if (medias_list.size() > 0) {
					for (int i = 0; i < medias_list.size(); ++i) {
						medias_list.valueAt(i).setMedium_state_ar_transfers_id(id);
					}
				}
			}
			if (open_ta_here) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			Log.e(TAG, "write phablets failed:\n" + stringWriter.toString());

			throw new Exception("write phablets failed.", e);
		} finally {
			if (open_ta_here) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	@Override
	public boolean diff_and_write(SQLiteDatabase db,
								  long ar_transfer_id,
								  long lock_id,
								  I_ArTransferMedias medias) throws Exception {
		boolean insert_new_data_state = false;

		// Only another phablet list can be compared. Anything else is rejected before a
		// transaction begins.
		if (!(medias instanceof I_ArTransferPhablets)) {
			throw new AssertionError();
		}

		boolean open_ta_here = !db.inTransaction();
		if(open_ta_here) {
			db.beginTransaction();
		}

		try {
			// A different number of phablets always needs a new data state.
			if(medias_list.size() != medias.getMedias_list().size()) {
				insert_new_data_state = true;
			}

			if(medias_list.size() > 0) {
				if (insert_new_data_state) {
					long old_data_state_id = data_state_id;
					inc_datastate_id(db, lock_id);
					long diff = data_state_id - old_data_state_id;
					if(diff != 1) {
						Log.w(TAG, "Something is wrong with data_state_id... old = " + old_data_state_id + " new = " + data_state_id + " (1)");
					}
					write(db, ar_transfer_id, lock_id);
				} else {
					ArTransferPhablet this_media, given_media;

					// Phablets are matched by medium_random_id. A match copies the given phablet's
					// row id; the first missing or differing phablet stops the loop and forces a
					// new data state.
					for (int i = 0; i < medias_list.size(); ++i) {
						this_media = (ArTransferPhablet) medias_list.valueAt(i);
						given_media = (ArTransferPhablet)medias.getMedias_list().get(this_media.getMedium_random_id());

						if(given_media == null || !this_media.data_is_same(given_media)) {
							insert_new_data_state = true;
							break;
						}
						else {
							this_media.setId(given_media.getId());
						}
					}

					if (insert_new_data_state) {
						long old_data_state_id = data_state_id;
						inc_datastate_id(db, lock_id);
						long diff = data_state_id - old_data_state_id;
						if(diff != 1) {
							Log.w(TAG, "Something is wrong with data_state_id... old = " + old_data_state_id + " new = " + data_state_id + " (2)");
						}
					} else {
						// With no difference, taking the given list's data_state_id lets write
						// find and reuse that existing state instead of inserting one.
						data_state_id = medias.getData_state_id();
					}

					write(db, ar_transfer_id, lock_id);
				}
			} else {
				// This list is empty here. A non-empty given list means the sizes differed, so a
				// new number is taken, and write stores a state with no phablet rows.
				if (insert_new_data_state) {
					long old_data_state_id = data_state_id;
					inc_datastate_id(db, lock_id);
					long diff = data_state_id - old_data_state_id;
					if(diff != 1) {
						Log.w(TAG, "Something is wrong with data_state_id... old = " + old_data_state_id + " new = " + data_state_id + " (3)");
					}
				} else {
					data_state_id = medias.getData_state_id();
				}

				write(db, ar_transfer_id, lock_id);
			}
			if (open_ta_here) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			Log.e(TAG, "diff_and_write phablets failed:\n" + stringWriter.toString());

			throw new Exception("diff_and_write phablests failed.", e);
		} finally {
			if (open_ta_here) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}

		// true means a new data_state_id was taken for this write.
		return insert_new_data_state;
	}

	/**
	 * Sets data_state_id to one more than the highest value stored for lock_id, or to 1 when the
	 * lock has no state yet. Example: with stored states 2 and 3 the result is 4. If data_state_id
	 * was 2 before the call, the caller's diff is 2 and a warning is logged.
	 */
	private void inc_datastate_id(SQLiteDatabase db, long lock_id) {
		long old_data_state_id = 0;
		Cursor c = db.query("phbl_state_ar_transfers",
				new String[] { "data_state_id" },
				"lock_id=?",
				new String[] { String.valueOf(lock_id) },
				null, null, "data_state_id DESC",
				"1");
		if(c.moveToFirst()) {
			old_data_state_id = c.getLong(c.getColumnIndexOrThrow("data_state_id"));
		}
		if(!c.isClosed()) {
			c.close();
		}
		data_state_id = old_data_state_id + 1;
	}
}
