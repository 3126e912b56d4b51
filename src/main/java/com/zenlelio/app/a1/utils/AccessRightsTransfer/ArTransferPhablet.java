/*
 * Models one phablet in an access-rights transfer: the medium fields kept by ArTransferMedium,
 * plus a phone number and an installation id. Objects come from create_phablet, which fills a
 * blank instance through ArTransferMedium.create_medium and then sets both strings, or from the
 * full constructor when rows are loaded. write stores the phablet in phbl_ar_transfers and links
 * it to a phablet state through phbl_list_ar_transfers. A row that already holds identical values
 * is reused rather than duplicated.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.users.I_User;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

class ArTransferPhablet
		extends ArTransferMedium
		implements I_ArTransferPhablet {
	private static final String TAG = ArTransferPhablet.class.getSimpleName();

	private String phone_nr;
	private String installation_id;

	/**
	 * Used only by create_phablet. Empty strings keep both string fields non-null until the
	 * setters run.
	 */
	private ArTransferPhablet() {
		super();

		phone_nr = "";
		installation_id = "";
	}

	ArTransferPhablet(long id,
					  long medium_id,
					  long ar_transfer_id,
					  ArTransferUser user,
					  int medium_random_id,
					  ArTransferLevel1Cnf level_1_cnf,
					  ArTransferLevel2Cnf level_2_cnf,
					  String phone_nr,
					  String installation_id) {
		super(id, medium_id, ar_transfer_id, user, medium_random_id, level_1_cnf, level_2_cnf);

		this.phone_nr = phone_nr;
		this.installation_id = installation_id;
	}

	/**
	 * The blank phablet goes to create_medium, and the result is cast back to I_ArTransferPhablet.
	 * Phone number and installation id are then set on that returned object, not on the blank one.
	 */
	static I_ArTransferPhablet create_phablet(SQLiteDatabase db,
											  ArTransferMediumData data,
											  final I_User org_user,
											  long medium_id,
											  int medium_random_id,
											  byte medium_state,
											  String phone_nr,
											  String installation_id) {
		I_ArTransferPhablet phablet = (I_ArTransferPhablet)ArTransferMedium.create_medium(new ArTransferPhablet(),
																	db,
																	data,
																	org_user,
																	medium_id,
																	medium_random_id,
																	medium_state);
		phablet.setPhone_nr(phone_nr);
		phablet.setInstallation_id(installation_id);
		return phablet;
	}

	@Override
	public String getPhone_nr() {
		return phone_nr;
	}

	@Override
	public String getInstallation_id() {
		return installation_id;
	}

	@Override
	public void setPhone_nr(String phone_nr) {
		this.phone_nr = phone_nr;
	}

	@Override
	public void setInstallation_id(String installation_id) {
		this.installation_id = installation_id;
	}

	@Override
	public void write(SQLiteDatabase db,
					  long medium_state_id) throws Exception {
		medium_state_ar_transfers_id = medium_state_id;

		boolean entry_found = false;
		boolean ar_transfer_entry_found = false;

		// A transaction is opened only when the caller has none. Inside a caller's transaction
		// this write joins it and leaves commit or rollback to the caller.
		boolean open_ta_here = !db.inTransaction();
		if(open_ta_here) {
			db.beginTransaction();
		}

		try {
			// Matches a row with exactly the same values, so identical phablets share one row
			// across states. A missing user or level configuration is matched as id 0, the value
			// the insert below stores.
			Cursor c = db.query("phbl_ar_transfers",
								new String[] {"_id"},
								"medium_id=? AND user_ar_transfers_id=? AND medium_random_id=? " +
										"AND level_1_id=? AND level_2_id=? " +
										"AND phone_nr=? AND installation_id=?",
								new String[] {
										String.valueOf(medium_id),
										String.valueOf(getUser() == null ? 0 : getUser().get_id()),
										String.valueOf(getMedium_random_id()),
										String.valueOf(getLevel_1_cnf() == null ? 0 : getLevel_1_cnf().getId()),
										String.valueOf(getLevel_2_cnf() == null ? 0 : getLevel_2_cnf().getId()),
										getPhone_nr(), getInstallation_id()
								},
								null,
								null,
								null);
			if (c.moveToFirst()) {
				id = c.getLong(c.getColumnIndexOrThrow("_id"));
				entry_found = true;
			}
			if (!c.isClosed()) {
				c.close();
			}

			// When several identical rows exist, the second query may settle on another of them,
			// the one already linked to this state, and id is overwritten with that row.
			if (entry_found) {
				// check if entry is referenced by medium_state_ar_transfers_id as well
				c = db.query("phbl_ar_transfers",
							 new String[]{"_id"},
							 "medium_id=? AND user_ar_transfers_id=? AND medium_random_id=? AND " +
							 	  "level_1_id=? AND level_2_id=? AND " +
								  "phone_nr=? AND installation_id=? AND " +
								  "_id IN (SELECT phbl_id FROM phbl_list_ar_transfers WHERE phbl_state_id=?)",
							 new String[]{
									 String.valueOf(medium_id),
									 String.valueOf(getUser() == null ? 0 : getUser().get_id()),
									 String.valueOf(getMedium_random_id()),
									 String.valueOf(getLevel_1_cnf() == null ? 0 : getLevel_1_cnf().getId()),
									 String.valueOf(getLevel_2_cnf() == null ? 0 : getLevel_2_cnf().getId()),
									 getPhone_nr(), getInstallation_id(),
									 String.valueOf(medium_state_id)
							 },
							 null,
							 null,
							 null);
				if (c.moveToFirst()) {
					id = c.getLong(c.getColumnIndexOrThrow("_id"));
					ar_transfer_entry_found = true;
				}
				if (!c.isClosed()) {
					c.close();
				}
			}

			ContentValues cv = new ContentValues();

			// The insert sets id to the new row, which the link insert below uses. level_3_id and
			// level_4_id are stored as 0.
			if (!entry_found) {
				cv.put("medium_id", medium_id);
				cv.put("user_ar_transfers_id", user != null ? user.get_id() : 0);
				cv.put("medium_random_id", medium_random_id);
				cv.put("level_1_id", level_1_cnf != null ? level_1_cnf.getId() : 0);
				cv.put("level_2_id", level_2_cnf != null ? level_2_cnf.getId() : 0);
				cv.put("level_3_id", 0);
				cv.put("level_4_id", 0);
				cv.put("phone_nr", phone_nr);
				cv.put("installation_id", installation_id);
				id = db.insert("phbl_ar_transfers", null, cv);
			}

			// A freshly inserted row always gets linked, because ar_transfer_entry_found stays
			// false. An existing row is linked only if this state does not list it yet, so a
			// repeated write adds no duplicate link.
			if (!ar_transfer_entry_found) {
				cv.clear();
				cv.put("phbl_id", id);
				cv.put("phbl_state_id", medium_state_id);
				db.insert("phbl_list_ar_transfers", null, cv);
			}

			if (open_ta_here) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// The stack trace is logged before rethrowing. Because the exception escapes before
			// setTransactionSuccessful, a transaction this method opened is rolled back in
			// finally.
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			Log.e(TAG, "write phablet failed:\n" + stringWriter.toString());

			throw new Exception("write phablet failed.", e);
		} finally {
			// A transaction opened by this method commits here only if the try block marked it
			// successful.
			if (open_ta_here) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * A null argument gives false. The strings are compared with Objects.equals, so two null
	 * values count as equal.
	 */
	public boolean data_is_same(ArTransferPhablet phablet) {
		return phablet != null &&
			super.data_is_same(phablet) &&
			Objects.equals(phone_nr, phablet.phone_nr) &&
			Objects.equals(installation_id, phablet.installation_id);
	}

	@Override
	public String toString() {
		return "ArTransferPhablet{" +
			"{" + super.toString() + "}" +
			"phone_nr='" + phone_nr + '\'' +
			", installation_id='" + installation_id + '\'' +
			'}';
	}

	/**
	 * A null prefix counts as empty. Nested lines get the prefix plus 18 spaces, the width of
	 * "ArTransferPhablet{". With prefix "  ", for example, they start after 20 spaces.
	 */
	@Override
	public String toString(String prefix) {
		if (prefix == null) {
			prefix = "";
		}

		final String new_prefix = prefix + "                  ";

		final StringBuilder sb = new StringBuilder();
		sb.append("ArTransferPhablet{\n")
			.append(new_prefix).append("{\n")
			.append(super.toString(new_prefix)).append("\n")
			.append(new_prefix).append("}\n")
			.append(new_prefix).append("phone_nr='").append(phone_nr).append("',").append("\n")
			.append(new_prefix).append("installation_id='").append(installation_id).append("'\n")
			.append(new_prefix).append('}');

		return sb.toString();
	}
}
