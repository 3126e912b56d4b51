/*
 * Creates and migrates the SQLite file "mandant_data" at schema version 71 by handing the work to
 * one static helper object per table. On a fresh file, onCreate runs each helper's onCreate inside
 * a single transaction and records the schema version in db_data. When the stored version is
 * older, onUpgrade gives every helper the old and new version inside one transaction, then checks
 * integrity before turning foreign keys back on. onOpen enables foreign-key enforcement on
 * writable connections, and a nested error handler closes the handle when SQLite reports
 * corruption. Package getters hand out the same static helpers, so other provider classes reach
 * the tables through the objects this class maintains.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.I_ArTransfersTable2;
import com.zenlelio.slprovider.Contract.I_BatteryTypeTable;
import com.zenlelio.slprovider.Contract.I_CodeArTransfersTable;
import com.zenlelio.slprovider.Contract.I_CodeListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_CodeStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_DaysProfilesTable;
import com.zenlelio.slprovider.Contract.I_DbDataTable;
import com.zenlelio.slprovider.Contract.I_DeviceInfoTable;
import com.zenlelio.slprovider.Contract.I_DeviceTypesTable;
import com.zenlelio.slprovider.Contract.I_DeviceUsageTable;
import com.zenlelio.slprovider.Contract.I_DpArTransfersTable;
import com.zenlelio.slprovider.Contract.I_DpDaysArTransfersTable;
import com.zenlelio.slprovider.Contract.I_DpDaysTable;
import com.zenlelio.slprovider.Contract.I_DpListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_DpStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_KeyCodeTable;
import com.zenlelio.slprovider.Contract.I_KeyMifareTable;
import com.zenlelio.slprovider.Contract.I_KeyPhabletTable;
import com.zenlelio.slprovider.Contract.I_KeyQrCodePhabletTable;
import com.zenlelio.slprovider.Contract.I_KeySmartcodeTable;
import com.zenlelio.slprovider.Contract.I_KeyTypesTable;
import com.zenlelio.slprovider.Contract.I_L1CnfListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_L1CnfStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_L2CnfListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_L2CnfStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_Level1CnfArTransfersTable;
import com.zenlelio.slprovider.Contract.I_Level2CnfArTransfersTable;
import com.zenlelio.slprovider.Contract.I_LockCpuInfoTable;
import com.zenlelio.slprovider.Contract.I_LockHwInfoRequestTable;
import com.zenlelio.slprovider.Contract.I_LockHwInfoTable;
import com.zenlelio.slprovider.Contract.I_LockLicensesReadedOnTable;
import com.zenlelio.slprovider.Contract.I_LockLicensesTable;
import com.zenlelio.slprovider.Contract.I_LocksTable;
import com.zenlelio.slprovider.Contract.I_MandantDataTable;
import com.zenlelio.slprovider.Contract.I_MandantTable;
import com.zenlelio.slprovider.Contract.I_MfrArTransfersTable;
import com.zenlelio.slprovider.Contract.I_MfrConfigKeysTable;
import com.zenlelio.slprovider.Contract.I_MfrConfigsTable;
import com.zenlelio.slprovider.Contract.I_MfrListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_MfrStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_PermissionsTable;
import com.zenlelio.slprovider.Contract.I_PhblArTransfersTable;
import com.zenlelio.slprovider.Contract.I_PhblListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_PhblStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_SmrtCdArTransfersTable;
import com.zenlelio.slprovider.Contract.I_SmrtCdListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_SmrtCdStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferCodeArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferDpArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferL1CnfArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferL2CnfArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferMfrArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferPhblArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferSmrtCdArTransfersTable;
import com.zenlelio.slprovider.Contract.I_TransferWpArTransfersTable;
import com.zenlelio.slprovider.Contract.I_UserDpTable;
import com.zenlelio.slprovider.Contract.I_UserNotificationWpTable;
import com.zenlelio.slprovider.Contract.I_UserWpTable;
import com.zenlelio.slprovider.Contract.I_UsersHistoryTable;
import com.zenlelio.slprovider.Contract.I_UsersTable;
import com.zenlelio.slprovider.Contract.I_UsrArTransfersTable;
import com.zenlelio.slprovider.Contract.I_WeekProfilesTable;
import com.zenlelio.slprovider.Contract.I_WpArTransfersTable;
import com.zenlelio.slprovider.Contract.I_WpListArTransfersTable;
import com.zenlelio.slprovider.Contract.I_WpStateArTransfersTable;
import com.zenlelio.slprovider.Contract.I_WpTAsArTransfersTable;
import com.zenlelio.slprovider.Contract.I_WpTimeAreasTable;
import com.zenlelio.slprovider.Contract.I_XtrnDpDaysTable;
import com.zenlelio.slprovider.Contract.I_XtrnKeyMifaresTable;
import com.zenlelio.slprovider.Contract.I_XtrnKeyPhabletsTable;
import com.zenlelio.slprovider.Contract.I_XtrnKeySmartcodesTable;
import com.zenlelio.slprovider.Contract.I_XtrnLocksTable;
import com.zenlelio.slprovider.Contract.I_XtrnMandantTable;
import com.zenlelio.slprovider.Contract.I_XtrnNotifikWpTimeAreasTable;
import com.zenlelio.slprovider.Contract.I_XtrnPermissionsTable;
import com.zenlelio.slprovider.Contract.I_XtrnWpTimeAreasTable;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Instances hold only the Context. All table helpers are static and shared by every instance in
 * the process, so creating a second MandantDbHelper adds no second set of helpers.
 */
class MandantDbHelper extends SQLiteOpenHelper
{
	/**
	 * Passed into every table helper's onCreate and onUpgrade call; it is the only per-instance
	 * state.
	 */
	private final Context context;

	/**
	 * File name given to SQLiteOpenHelper. Changing it makes the platform create a new, empty
	 * database under the new name and leaves the old file where it is.
	 */
	static final String DATABASE_NAME = "mandant_data";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file on open: no file runs
	 * onCreate, a lower stored value runs onUpgrade, and a higher one runs onDowngrade. If this is
	 * raised to 72, a device still at 70 calls every helper's onUpgrade with oldVersion 70 and
	 * newVersion 72, so each helper must handle skipped versions.
	 */
	static final int DATABASE_VERSION = 71;


	/**
	 * Does not open the database. The file is created, upgraded or opened on the first
	 * getWritableDatabase or getReadableDatabase call, which is when the callbacks below run.
	 */
	MandantDbHelper(Context context)
	{
		// A null CursorFactory selects the default cursors. The custom handler replaces the
		// platform default, which would delete a corrupt file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, new DbErrorHandler());

		this.context = context;
	}


	/**
	 * Builds the whole schema in one transaction, so a failure part way leaves no half-created
	 * tables. setTransactionSuccessful is reached only after the last helper returns, and any
	 * exception skips it, so endTransaction in the finally block rolls everything back.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.beginTransaction();

		try {
			// db_data has to exist before the next statement writes into it, which is why it is
			// created first.
			db_data_table.onCreate(db, context);
			// Records the schema version as text. With DATABASE_VERSION 71 the row is _key
			// 'database_version', _value '71'. The value is concatenated from a compile-time int,
			// so no outside text enters the SQL.
			db.execSQL("insert into db_data(_key, _value) values ('database_version', '" + DATABASE_VERSION + "')");

			// Type and lookup tables are created before the mandant, profile, lock, user and key
			// tables. Any helper that seeds rows pointing at another table relies on that table
			// having been created above it.
			key_types_table.onCreate(db, context);

			dev_types_table.onCreate(db, context);
			dev_usage_table.onCreate(db, context);
	    	battery_type_table.onCreate(db, context);

			// The mandant tables come before the week profile (wp) and day profile (dp) tables and
			// their time-area and day sub-tables, each parent ahead of its child.
			mandant_table.onCreate(db, context);
			mandant_data_table.onCreate(db, context);
			wp_table.onCreate(db, context);
			wp_ta_table.onCreate(db, context);

			dp_table.onCreate(db, context);
			dp_days_table.onCreate(db, context);

			// Lock tables, and the license, hardware and CPU info tables named after locks, are
			// created together before the user tables.
			locks_table.onCreate(db, context);
			lock_licenses_readed_on_table.onCreate(db, context);
			lock_licenses_table.onCreate(db, context);
			lock_hw_info_request_table.onCreate(db, context);
			lock_hw_info_table.onCreate(db, context);
			lock_cpu_info_table.onCreate(db, context);
        	device_info_table.onCreate(db, context);

        	// users_table comes before permissions and the user_wp, user_notification_wp and
        	// user_dp link tables, which are created after both users and the profile tables
        	// exist.
        	users_table.onCreate(db, context);
        	permissions_table.onCreate(db, context);
        	user_wp_table.onCreate(db, context);
        	user_notification_wp_table.onCreate(db, context);
        	user_dp_table.onCreate(db, context);

        	// Key tables per key kind follow the user tables; key_smartcode is set apart from the
        	// other four but still precedes users_history.
        	key_mifare_table.onCreate(db, context);
        	key_phablet_table.onCreate(db, context);
        	key_qr_cd_phablet_table.onCreate(db, context);
        	key_code_table.onCreate(db, context);

			key_smartcode_table.onCreate(db, context);

        	users_history_table.onCreate(db, context);

			mfr_config_keys.onCreate(db, context);
			mfr_configs.onCreate(db, context);
        	ar_transfers_table2.onCreate(db, context);
        	// Transfer tables follow in families (wp, dp, l1_cnf, l2_cnf, usr, mfr, phbl, smrt_cd,
        	// code). Within a family the order is state, transfer, data, extra, then list.
        	wp_state_ar_transfers_table.onCreate(db, context);
        	transfer_wp_ar_transfers_table.onCreate(db, context);
        	wp_ar_transfers_table.onCreate(db, context);
        	wp_tas_ar_transfers_table.onCreate(db, context);
        	wp_list_ar_transfers_table.onCreate(db, context);
        	dp_state_ar_transfers_table.onCreate(db, context);
        	transfer_dp_ar_transfers_table.onCreate(db, context);
        	dp_ar_transfers_table.onCreate(db, context);
        	dp_days_ar_transfers_table.onCreate(db, context);
        	dp_list_ar_transfers_table.onCreate(db, context);

        	l1_cnf_state_ar_transfers_table.onCreate(db, context);
        	transfer_l1_cnf_ar_transfers_table.onCreate(db, context);
        	level_1_cnf_ar_transfers_table.onCreate(db, context);
        	l1_cnf_list_ar_transfers_table.onCreate(db, context);

        	l2_cnf_state_ar_transfers_table.onCreate(db, context);
        	transfer_l2_cnf_ar_transfers_table.onCreate(db, context);
        	level_2_cnf_ar_transfers_table.onCreate(db, context);
        	l2_cnf_list_ar_transfers_table.onCreate(db, context);

        	usr_ar_transfers_table.onCreate(db, context);

        	mfr_state_ar_transfers_table.onCreate(db, context);
        	transfer_mfr_ar_transfers_table.onCreate(db, context);
        	mfr_ar_transfers_table.onCreate(db, context);
        	mfr_list_ar_transfers_table.onCreate(db, context);

        	phbl_state_ar_transfers_table.onCreate(db, context);
        	transfer_phbl_ar_transfers_table.onCreate(db, context);
        	phbl_ar_transfers_table.onCreate(db, context);
        	phbl_list_ar_transfers_table.onCreate(db, context);

        	smrt_cd_state_ar_transfers_table.onCreate(db, context);
        	transfer_smrt_cd_ar_transfers_table.onCreate(db, context);
        	smrt_cd_ar_transfers_table.onCreate(db, context);
        	smrt_cd_list_ar_transfers_table.onCreate(db, context);

        	code_state_ar_transfers_table.onCreate(db, context);
        	transfer_code_ar_transfers_table.onCreate(db, context);
        	code_ar_transfers_table.onCreate(db, context);
        	code_list_ar_transfers_table.onCreate(db, context);


			// The xtrn group is created after every other table, so anything it refers to among
			// the earlier tables already exists.
			xtrn_mandant_table.onCreate(db, context);
			xtrn_locks_table.onCreate(db, context);
			xtrn_key_phablets_table.onCreate(db, context);
        	xtrn_key_smartcodes_table.onCreate(db, context);
			xtrn_key_mifares_table.onCreate(db, context);
			xtrn_permissions_table.onCreate(db, context);

			xtrn_wp_ta_table.onCreate(db, context);
			xtrn_notifik_wp_ta_table.onCreate(db, context);
			xtrn_dp_days_table.onCreate(db, context);

			// Marks the work for commit. Nothing becomes permanent until endTransaction runs in
			// the finally block.
			db.setTransactionSuccessful();

		} catch (Exception e)
		{
			// The full stack trace is rendered into one string so it goes out as a single log
			// entry.
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			Log.e(TAG, "onCreate() failed:\n" + w);
			// Rethrown unchecked with the original as cause. SQLiteOpenHelper then fails the open
			// call that triggered creation and does not store version 71, so the next open runs
			// onCreate again from an empty file.
			throw new IllegalStateException("onCreate() failed", e);

		} finally {
			// endTransaction throws if no transaction is open, hence the guard. Ending without
			// setTransactionSuccessful discards the work.
			if (db.inTransaction()) db.endTransaction();
		}
	}


	/**
	 * Every helper receives the same oldVersion and newVersion and decides for itself which steps
	 * apply. This method only fixes their order and wraps them in one transaction, so a failing
	 * helper undoes the changes of those before it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Foreign-key enforcement is switched off before the upgrade steps run. It is switched
		// back on only after the integrity check below passes.
		db.execSQL("PRAGMA foreign_keys=OFF");
		db.beginTransaction();

		try
		{
			// db_data is upgraded first, matching its place in onCreate, and the helpers below
			// follow the same grouping.
			db_data_table.onUpgrade(db, oldVersion, newVersion, context);

			key_types_table.onUpgrade(db, oldVersion, newVersion, context);

			dev_types_table.onUpgrade(db, oldVersion, newVersion, context);
			dev_usage_table.onUpgrade(db, oldVersion, newVersion, context);
	    	battery_type_table.onUpgrade(db, oldVersion, newVersion, context);

			mandant_table.onUpgrade(db, oldVersion, newVersion, context);
			mandant_data_table.onUpgrade(db, oldVersion, newVersion, context);
			wp_table.onUpgrade(db, oldVersion, newVersion, context);
			wp_ta_table.onUpgrade(db, oldVersion, newVersion, context);

			dp_table.onUpgrade(db, oldVersion, newVersion, context);
			dp_days_table.onUpgrade(db, oldVersion, newVersion, context);

			locks_table.onUpgrade(db, oldVersion, newVersion, context);
			lock_licenses_readed_on_table.onUpgrade(db, oldVersion, newVersion, context);
			lock_licenses_table.onUpgrade(db, oldVersion, newVersion, context);
			lock_hw_info_request_table.onUpgrade(db, oldVersion, newVersion, context);
			lock_hw_info_table.onUpgrade(db, oldVersion, newVersion, context);
			lock_cpu_info_table.onUpgrade(db, oldVersion, newVersion, context);
        	device_info_table.onUpgrade(db, oldVersion, newVersion, context);

			users_table.onUpgrade(db, oldVersion, newVersion, context);
			permissions_table.onUpgrade(db, oldVersion, newVersion, context);
			user_wp_table.onUpgrade(db, oldVersion, newVersion, context);
			user_notification_wp_table.onUpgrade(db, oldVersion, newVersion, context);
			user_dp_table.onUpgrade(db, oldVersion, newVersion, context);

			key_mifare_table.onUpgrade(db, oldVersion, newVersion, context);
			key_phablet_table.onUpgrade(db, oldVersion, newVersion, context);
			key_qr_cd_phablet_table.onUpgrade(db, oldVersion, newVersion, context);
			key_code_table.onUpgrade(db, oldVersion, newVersion, context);

			key_smartcode_table.onUpgrade(db, oldVersion, newVersion, context);

			users_history_table.onUpgrade(db, oldVersion, newVersion, context);

			mfr_config_keys.onUpgrade(db, oldVersion, newVersion, context);
			mfr_configs.onUpgrade(db, oldVersion, newVersion, context);
			ar_transfers_table2.onUpgrade(db, oldVersion, newVersion, context);
			wp_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
			transfer_wp_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
			wp_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
			wp_tas_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
			wp_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
			dp_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_dp_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	dp_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	dp_days_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	dp_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	l1_cnf_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_l1_cnf_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	level_1_cnf_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	l1_cnf_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	l2_cnf_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_l2_cnf_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	level_2_cnf_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	l2_cnf_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	usr_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	mfr_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_mfr_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	mfr_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	mfr_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	phbl_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_phbl_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	phbl_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	phbl_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	smrt_cd_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_smrt_cd_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	smrt_cd_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	smrt_cd_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);

        	code_state_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	transfer_code_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	code_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);
        	code_list_ar_transfers_table.onUpgrade(db, oldVersion, newVersion, context);


			// The xtrn helpers run last here, as in onCreate, after every table they sit beside
			// has been migrated.
			xtrn_mandant_table.onUpgrade(db, oldVersion, newVersion, context);
			xtrn_locks_table.onUpgrade(db, oldVersion, newVersion, context);
			xtrn_key_phablets_table.onUpgrade(db, oldVersion, newVersion, context);
			xtrn_key_mifares_table.onUpgrade(db, oldVersion, newVersion, context);
        	xtrn_key_smartcodes_table.onUpgrade(db, oldVersion, newVersion, context);
			xtrn_permissions_table.onUpgrade(db, oldVersion, newVersion, context);

			xtrn_wp_ta_table.onUpgrade(db, oldVersion, newVersion, context);
			xtrn_notifik_wp_ta_table.onUpgrade(db, oldVersion, newVersion, context);
			xtrn_dp_days_table.onUpgrade(db, oldVersion, newVersion, context);

			// Reached only when every helper returned normally.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			Log.e(TAG, "onUpgrade() failed:\n" + w);
			// Any helper failure aborts the whole upgrade. SQLiteOpenHelper stores the new version
			// only after onUpgrade returns, so the file keeps oldVersion and the next open retries
			// the full migration from the same start.
			throw new IllegalStateException("onUpgrade() failed", e);

		} finally {
			// Debug trace of whether a transaction is still open just before it is ended.
			Log.d(TAG, "In finally: db.inTransaction() = " + db.inTransaction());

        	// Without setTransactionSuccessful this ends in rollback; with it, the helpers'
        	// changes are kept.
        	if (db.inTransaction()) db.endTransaction();
		}

		// Reached only when no exception escaped above. isDatabaseIntegrityOk runs SQLite's
		// integrity_check on the main and any attached databases. A failing check throws before
		// foreign keys are re-enabled, which fails the open.
		if (!db.isDatabaseIntegrityOk())
		{
			Log.e(TAG, "Database integrity is NOT OK !!! -> foreign keys KAN'T BE TURN ON after DB update !!!");
			throw new IllegalStateException("Database integrity is NOT OK !!! -> foreign keys KAN'T BE TURN ON after DB update !!!");

		} else {
			Log.d(TAG, "Database integrity ok.");
			// Restores enforcement for this connection. onOpen also turns it on for writable
			// opens, so later connections do not depend on this line.
			db.execSQL("PRAGMA foreign_keys=ON");
		}
	}


	/**
	 * Runs on every open, after onCreate or onUpgrade when either ran. Foreign-key enforcement
	 * therefore holds on each writable connection, whichever path led here.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		// Read-only handles are skipped; constraints are checked only when rows change, which such
		// a handle cannot do.
		if (!db.isReadOnly())
		{
			// Enable foreign key constraints
			db.setForeignKeyConstraintsEnabled(true);
		}
	}


	/**
	 * Delegates to SQLiteOpenHelper, whose default throws SQLiteException. A file whose stored
	 * version is above 71 therefore cannot be opened through this helper.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}


	/**
	 * Unlike the platform's default handler, which deletes the corrupt file, this one logs the
	 * path and closes the handle, so the file stays on disk.
	 */
	private static class DbErrorHandler implements DatabaseErrorHandler
    {
        private static final String TAG;

        static
        {
            // getName gives the binary name of the nested class,
            // "com.zenlelio.app.a1.db_provider.MandantDbHelper$DbErrorHandler", whereas the outer
            // TAG uses the simple name.
            TAG = DbErrorHandler.class.getName();
        }

        @Override
        public void onCorruption(SQLiteDatabase db)
        {
            Log.e(TAG, "Corruption reported by sqlite on database: " + db.getPath());

        	// An already closed handle needs no further action.
        	if (!db.isOpen()) return;

            try
            {
                // A SQLiteException from close is swallowed so the corruption callback itself does
                // not throw.
                db.close();

            } catch (SQLiteException e) {

                // ignore
            }
        }
    }


    /**
     * The simple name is "MandantDbHelper". onCreate and onUpgrade use it although it is declared
     * below them; static fields are set before any instance method can run.
     */
    private static final String TAG = MandantDbHelper.class.getSimpleName();

    /**
     * Each helper is a static final instance created once when the class loads. It is shared by
     * every MandantDbHelper and every caller of the getters below. This class passes the
     * SQLiteDatabase on each call, so it ties no helper to one connection.
     */
    private final static I_DbDataTable db_data_table = new DbDataTable();
    private final static I_MandantTable mandant_table = new MandantTable();
    private final static I_MandantDataTable mandant_data_table = new MandantDataTable();
    private final static I_WeekProfilesTable wp_table = new WeekProfilesTable();
	private final static I_WpTimeAreasTable wp_ta_table = new WpTimeAreasTable();
    private final static I_DaysProfilesTable dp_table = new DaysProfilesTable();
	private final static I_DpDaysTable dp_days_table = new DpDaysTable();

	/**
	 * Device, battery and lock related helpers; their order here does not affect the creation
	 * order, which onCreate fixes on its own.
	 */
	private final static I_DeviceTypesTable dev_types_table = new DeviceTypesTable();
	private final static I_DeviceUsageTable dev_usage_table = new DeviceUsageTable();
	private final static I_BatteryTypeTable battery_type_table = new BatteryTypeTable();
	private final static I_LocksTable locks_table = new LocksTable();
    private final static I_DeviceInfoTable device_info_table = new DeviceInfoTable();
	private final static I_LockLicensesReadedOnTable lock_licenses_readed_on_table = new LockLicensesReadedOnTable();
	private final static I_LockLicensesTable lock_licenses_table = new LockLicensesTable();
	private final static I_LockHwInfoRequestTable lock_hw_info_request_table = new LockHwInfoRequestTable();
	private final static I_LockHwInfoTable lock_hw_info_table = new LockHwInfoTable();
	private final static I_LockCpuInfoTable lock_cpu_info_table = new LockCpuInfoTable();

	private final static I_UsersTable users_table = new UsersTable();
    private final static I_UsersHistoryTable users_history_table = new UsersHistoryTable();
	private final static I_PermissionsTable permissions_table = new PermissionsTable();
	private final static I_UserWpTable user_wp_table = new UserWpTable();
	private final static I_UserNotificationWpTable user_notification_wp_table = new UserNotificationWpTable();
	private final static I_UserDpTable user_dp_table = new UserDpTable();

	/**
	 * key_types_table is created right after db_data in onCreate, ahead of the other key helpers
	 * declared beside it here.
	 */
	private final static I_KeyTypesTable key_types_table = new KeyTypesTable();
	private final static I_KeyMifareTable key_mifare_table = new KeyMifareTable();
	private final static I_KeyPhabletTable key_phablet_table = new KeyPhabletTable();
	private final static I_KeyQrCodePhabletTable key_qr_cd_phablet_table = new KeyQrCodePhabletTable();
	private final static I_KeyCodeTable key_code_table = new KeyCodeTable();
	private final static I_KeySmartcodeTable key_smartcode_table = new KeySmartcodeTable();

	/**
	 * These two fields drop the _table suffix the others carry, but their getters below add it
	 * back.
	 */
	private final static I_MfrConfigKeysTable mfr_config_keys = new MfrConfigKeysTable();
	private final static I_MfrConfigsTable mfr_configs = new MfrConfigsTable();

	/**
	 * Transfer helpers grouped by family, each with state, transfer, data and list helpers. The wp
	 * and dp families add one more (tas and days), and usr has only the single helper.
	 */
	private final static I_ArTransfersTable2 ar_transfers_table2 = new ArTransfersTable2();
	private final static I_WpStateArTransfersTable wp_state_ar_transfers_table = new WpStateArTransfersTable();
	private final static I_TransferWpArTransfersTable transfer_wp_ar_transfers_table = new TransferWpArTransfersTable();
	private final static I_WpArTransfersTable wp_ar_transfers_table = new WpArTransfersTable();
	private final static I_WpTAsArTransfersTable wp_tas_ar_transfers_table = new WpTAsArTransfersTable();
	private final static I_WpListArTransfersTable wp_list_ar_transfers_table = new WpListArTransfersTable();
	private final static I_DpStateArTransfersTable dp_state_ar_transfers_table = new DpStateArTransfersTable();
	private final static I_TransferDpArTransfersTable transfer_dp_ar_transfers_table = new TransferDpArTransfersTable();
	private final static I_DpArTransfersTable dp_ar_transfers_table = new DpArTransfersTable();
	private final static I_DpDaysArTransfersTable dp_days_ar_transfers_table = new DpDaysArTransfersTable();
	private final static I_DpListArTransfersTable dp_list_ar_transfers_table = new DpListArTransfersTable();

	private final static I_L1CnfStateArTransfersTable l1_cnf_state_ar_transfers_table = new L1CnfStateArTransfersTable();
	private final static I_TransferL1CnfArTransfersTable transfer_l1_cnf_ar_transfers_table = new TransferL1CnfArTransfersTable();
	private final static I_Level1CnfArTransfersTable level_1_cnf_ar_transfers_table = new Level1CnfArTransfersTable();
	private final static I_L1CnfListArTransfersTable l1_cnf_list_ar_transfers_table = new L1CnfListArTransfersTable();

	private final static I_L2CnfStateArTransfersTable l2_cnf_state_ar_transfers_table = new L2CnfStateArTransfersTable();
	private final static I_TransferL2CnfArTransfersTable transfer_l2_cnf_ar_transfers_table = new TransferL2CnfArTransfersTable();
	private final static I_Level2CnfArTransfersTable level_2_cnf_ar_transfers_table = new Level2CnfArTransfersTable();
	private final static I_L2CnfListArTransfersTable l2_cnf_list_ar_transfers_table = new L2CnfListArTransfersTable();

	private final static I_UsrArTransfersTable usr_ar_transfers_table = new UsrArTransfersTable();

	private final static I_MfrStateArTransfersTable mfr_state_ar_transfers_table = new MfrStateArTransfersTable();
	private final static I_TransferMfrArTransfersTable transfer_mfr_ar_transfers_table = new TransferMfrArTransfersTable();
	private final static I_MfrArTransfersTable mfr_ar_transfers_table = new MfrArTransfersTable();
	private final static I_MfrListArTransfersTable mfr_list_ar_transfers_table = new MfrListArTransfersTable();

	private final static I_PhblStateArTransfersTable phbl_state_ar_transfers_table = new PhblStateArTransfersTable();
	private final static I_TransferPhblArTransfersTable transfer_phbl_ar_transfers_table = new TransferPhblArTransfersTable();
	private final static I_PhblArTransfersTable phbl_ar_transfers_table = new PhblArTransfersTable();
	private final static I_PhblListArTransfersTable phbl_list_ar_transfers_table = new PhblListArTransfersTable();

	private final static I_SmrtCdStateArTransfersTable smrt_cd_state_ar_transfers_table = new SmrtCdStateArTransfersTable();
	private final static I_TransferSmrtCdArTransfersTable transfer_smrt_cd_ar_transfers_table = new TransferSmrtCdArTransfersTable();
	private final static I_SmrtCdArTransfersTable smrt_cd_ar_transfers_table = new SmrtCdArTransfersTable();
	private final static I_SmrtCdListArTransfersTable smrt_cd_list_ar_transfers_table = new SmrtCdListArTransfersTable();

	private final static I_CodeStateArTransfersTable code_state_ar_transfers_table = new CodeStateArTransfersTable();
	private final static I_TransferCodeArTransfersTable transfer_code_ar_transfers_table = new TransferCodeArTransfersTable();
	private final static I_CodeArTransfersTable code_ar_transfers_table = new CodeArTransfersTable();
	private final static I_CodeListArTransfersTable code_list_ar_transfers_table = new CodeListArTransfersTable();

	/**
	 * Helpers for the xtrn tables, which both onCreate and onUpgrade handle after every other
	 * table.
	 */
	private final static I_XtrnMandantTable xtrn_mandant_table = new XtrnMandantTable();
	private final static I_XtrnLocksTable xtrn_locks_table = new XtrnLocksTable();
	private final static I_XtrnKeyPhabletsTable xtrn_key_phablets_table = new XtrnKeyPhabletsTable();
	private final static I_XtrnKeySmartcodesTable xtrn_key_smartcodes_table = new XtrnKeySmartcodesTable();
	private final static I_XtrnKeyMifaresTable xtrn_key_mifares_table = new XtrnKeyMifaresTable();
	private final static I_XtrnPermissionsTable xtrn_permissions_table = new XtrnPermissionsTable();

	/**
	 * The xtrn time-area and days helpers close both the creation and the upgrade sequence.
	 */
	private final static I_XtrnWpTimeAreasTable xtrn_wp_ta_table = new XtrnWpTimeAreasTable();
	private final static I_XtrnNotifikWpTimeAreasTable xtrn_notifik_wp_ta_table = new XtrnNotifikWpTimeAreasTable();
	private final static I_XtrnDpDaysTable xtrn_dp_days_table = new XtrnDpDaysTable();


	/**
	 * Getters hand out the same static instances that onCreate and onUpgrade use, so callers
	 * always reach the helper whose schema this class built. All are package-private except the
	 * next one.
	 */
	static I_DbDataTable getDb_data_table() {
        return db_data_table;
    }

	static I_MandantDataTable getMandant_data_table() {
		return mandant_data_table;
	}

	/**
	 * The only public getter, so code outside this package can also reach the key types helper.
	 */
	public static I_KeyTypesTable getKey_types_table() {
        return key_types_table;
    }

	static I_DeviceTypesTable getDev_types_table() {
		return dev_types_table;
	}

    static I_DeviceUsageTable getDev_usage_table() {
		return dev_usage_table;
	}

	static I_BatteryTypeTable getBattery_type_table() {
		return battery_type_table;
	}

	static I_MandantTable getMandant_table() {
		return mandant_table;
	}

	static I_WeekProfilesTable getWp_table() {
        return wp_table;
    }

    static I_WpTimeAreasTable getWp_ta_table() {
		return wp_ta_table;
	}

	static I_DaysProfilesTable getDp_table() {
		return dp_table;
	}

	static I_DpDaysTable getDp_days_table() {
		return dp_days_table;
	}


    /**
     * Lock group getters, in the same order as the field declarations rather than the onCreate
     * order.
     */
    static I_LocksTable getLocks_table() {
		return locks_table;
	}

	static I_DeviceInfoTable getDevice_info_table() {
		return device_info_table;
	}

	static I_LockLicensesReadedOnTable getLock_licenses_readed_on_table() {
		return lock_licenses_readed_on_table;
	}

	static I_LockLicensesTable getLock_licenses_table() {
		return lock_licenses_table;
	}

	static I_LockHwInfoRequestTable getLock_hw_info_request_table() {
		return lock_hw_info_request_table;
	}

	static I_LockHwInfoTable getLock_hw_info_table() {
		return lock_hw_info_table;
	}

	static I_LockCpuInfoTable getLock_cpu_info_table() {
		return lock_cpu_info_table;
	}

	/**
	 * User group getters; each returns a shared helper, so state a helper keeps in its own fields
	 * would be seen by every caller.
	 */
	static I_UsersTable getUsers_table() {
		return users_table;
	}

	static I_PermissionsTable getPermissions_table() {
		return permissions_table;
	}

	static I_UserWpTable getUser_wp_table() {
		return user_wp_table;
	}

	static I_UserNotificationWpTable getUser_notification_wp_table() {
		return user_notification_wp_table;
	}

	static I_UserDpTable getUser_dp_table() {
		return user_dp_table;
	}

	static I_KeyMifareTable getKey_mifare_table() {
		return key_mifare_table;
	}

	static I_KeyPhabletTable getKey_phablet_table() {
		return key_phablet_table;
	}

	static I_KeyQrCodePhabletTable getKey_qr_cd_phablet_table() {
		return key_qr_cd_phablet_table;
	}

	static I_KeyCodeTable getKey_code_table() {
		return key_code_table;
	}

	static I_KeySmartcodeTable getKey_smartcode_table() {
		return key_smartcode_table;
	}


	static I_UsersHistoryTable getUsers_history_table() {
        return users_history_table;
    }

	/**
	 * Returns the field named mfr_config_keys; only the getter adds the _table suffix.
	 */
	static I_MfrConfigKeysTable getMfr_config_keys_table() {
		return mfr_config_keys;
	}

	static I_MfrConfigsTable getMfr_configs_table() {
		return mfr_configs;
	}

    /**
     * From here the getters follow the transfer families in the same order as the fields and the
     * onCreate sequence.
     */
    static I_ArTransfersTable2 getAr_transfers_table2() {
		return ar_transfers_table2;
	}

	static I_WpStateArTransfersTable getWp_state_ar_transfers_table() {
		return wp_state_ar_transfers_table;
	}

	static I_TransferWpArTransfersTable getTransfer_wp_ar_transfers_table() {
		return transfer_wp_ar_transfers_table;
	}

	static I_WpArTransfersTable getWp_ar_transfers_table() {
		return wp_ar_transfers_table;
	}

    static I_WpTAsArTransfersTable getWp_tas_ar_transfers_table() {
        return wp_tas_ar_transfers_table;
    }

	static I_WpListArTransfersTable getWp_list_ar_transfers_table() {
		return wp_list_ar_transfers_table;
	}

	static I_DpStateArTransfersTable getDp_state_ar_transfers_table() {
		return dp_state_ar_transfers_table;
	}

    static I_TransferDpArTransfersTable getTransfer_dp_ar_transfers_table() {
        return transfer_dp_ar_transfers_table;
    }

    static I_DpArTransfersTable getDp_ar_transfers_table() {
        return dp_ar_transfers_table;
    }

    static I_DpDaysArTransfersTable getDp_days_ar_transfers_table() {
		return dp_days_ar_transfers_table;
	}

	static I_DpListArTransfersTable getDp_list_ar_transfers_table() {
		return dp_list_ar_transfers_table;
	}


	/**
	 * l1_cnf family getters: state, transfer, level 1 data and list, matching the four helpers
	 * created in that order.
	 */
	static I_L1CnfStateArTransfersTable getL1_cnf_state_ar_transfers_table() {
		return l1_cnf_state_ar_transfers_table;
	}

	static I_TransferL1CnfArTransfersTable getTransfer_l1_cnf_ar_transfers_table() {
		return transfer_l1_cnf_ar_transfers_table;
	}

	static I_Level1CnfArTransfersTable getLevel_1_cnf_ar_transfers_table() {
		return level_1_cnf_ar_transfers_table;
	}

	static I_L1CnfListArTransfersTable getL1_cnf_list_ar_transfers_table() {
		return l1_cnf_list_ar_transfers_table;
	}


	static I_L2CnfStateArTransfersTable getL2_cnf_state_ar_transfers_table() {
		return l2_cnf_state_ar_transfers_table;
	}

	static I_TransferL2CnfArTransfersTable getTransfer_l2_cnf_ar_transfers_table() {
		return transfer_l2_cnf_ar_transfers_table;
	}

	static I_Level2CnfArTransfersTable getLevel_2_cnf_ar_transfers_table() {
		return level_2_cnf_ar_transfers_table;
	}

	static I_L2CnfListArTransfersTable getL2_cnf_list_ar_transfers_table() {
		return l2_cnf_list_ar_transfers_table;
	}


	/**
	 * usr is the one family with a single transfer helper and so a single getter.
	 */
	static I_UsrArTransfersTable getUsr_ar_transfers_table() {
		return usr_ar_transfers_table;
	}


	static I_MfrStateArTransfersTable getMfr_state_ar_transfers_table() {
		return mfr_state_ar_transfers_table;
	}

	static I_TransferMfrArTransfersTable getTransfer_mfr_ar_transfers_table() {
		return transfer_mfr_ar_transfers_table;
	}

	static I_MfrArTransfersTable getMfr_ar_transfers_table() {
		return mfr_ar_transfers_table;
	}

	static I_MfrListArTransfersTable getMfr_list_ar_transfers_table() {
		return mfr_list_ar_transfers_table;
	}


	static I_PhblStateArTransfersTable getPhbl_state_ar_transfers_table() {
		return phbl_state_ar_transfers_table;
	}

	static I_TransferPhblArTransfersTable getTransfer_phbl_ar_transfers_table() {
		return transfer_phbl_ar_transfers_table;
	}

	static I_PhblArTransfersTable getPhbl_ar_transfers_table() {
		return phbl_ar_transfers_table;
	}

	static I_PhblListArTransfersTable getPhbl_list_ar_transfers_table() {
		return phbl_list_ar_transfers_table;
	}


	static I_SmrtCdStateArTransfersTable getSmrt_cd_state_ar_transfers_table() {
		return smrt_cd_state_ar_transfers_table;
	}

	static I_TransferSmrtCdArTransfersTable getTransfer_smrt_cd_ar_transfers_table() {
		return transfer_smrt_cd_ar_transfers_table;
	}

	static I_SmrtCdArTransfersTable getSmrt_cd_ar_transfers_table() {
		return smrt_cd_ar_transfers_table;
	}

	static I_SmrtCdListArTransfersTable getSmrt_cd_list_ar_transfers_table() {
		return smrt_cd_list_ar_transfers_table;
	}


	static I_CodeStateArTransfersTable getCode_state_ar_transfers_table() {
		return code_state_ar_transfers_table;
	}

	static I_TransferCodeArTransfersTable getTransfer_code_ar_transfers_table() {
		return transfer_code_ar_transfers_table;
	}

	static I_CodeArTransfersTable getCode_ar_transfers_table() {
		return code_ar_transfers_table;
	}

	static I_CodeListArTransfersTable getCode_list_ar_transfers_table() {
		return code_list_ar_transfers_table;
	}


	/**
	 * xtrn getters. Like the others, each returns a helper that exists before any database is
	 * opened, because the fields are set at class load.
	 */
	static I_XtrnMandantTable getXtrn_mandant_table() {
		return xtrn_mandant_table;
	}

	static I_XtrnLocksTable getXtrn_locks_table() {
		return xtrn_locks_table;
	}

	static I_XtrnKeyPhabletsTable getXtrn_key_phablets_table() {
		return xtrn_key_phablets_table;
	}

	static I_XtrnKeySmartcodesTable getXtrn_key_smartcodes_table() {
		return xtrn_key_smartcodes_table;
	}

	static I_XtrnKeyMifaresTable getXtrn_key_mifares_table() {
		return xtrn_key_mifares_table;
	}

	static I_XtrnPermissionsTable getXtrn_permissions_table() {
		return xtrn_permissions_table;
	}


	static I_XtrnWpTimeAreasTable getXtrn_wp_ta_table() {
		return xtrn_wp_ta_table;
	}

	static I_XtrnNotifikWpTimeAreasTable getXtrn_notifik_wp_ta_table() {
		return xtrn_notifik_wp_ta_table;
	}

	/**
	 * A new table needs a field, a call in both onCreate and onUpgrade, and a getter like this one
	 * if other classes must reach it.
	 */
	static I_XtrnDpDaysTable getXtrn_dp_days_table() {
		return xtrn_dp_days_table;
	}
}
