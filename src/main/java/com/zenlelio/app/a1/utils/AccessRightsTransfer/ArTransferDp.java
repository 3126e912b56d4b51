/*
 * Builds and stores a snapshot of one day profile's date ranges for an access-rights transfer.
 * create reads the ranges from dp_days, clamped to the owning mandant's creation date, while load
 * rebuilds a snapshot already stored in dp_tas_ar_transfers. assign_current_ids_in_transfer
 * numbers the ranges before write, which reuses a stored snapshot whose id, name and ranges match
 * (data_is_same) and otherwise inserts a new one, then links it to the transfer. Comparing and
 * numbering sort the range lists in place, so range order can change after either call.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.dayprofiles.DayProfileDate;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ListIterator;

class ArTransferDp {
    private static final String TAG = ArTransferDp.class.getSimpleName();
    /**
     * Row id in dp_ar_transfers; zero until write inserts or reuses a row, unless set by load.
     */
    private long ar_dp_id;
    /**
     * Transfer this snapshot is linked to through dp_list_ar_transfers.dp_state_id.
     */
    private long dp_ar_transfers_id;
    private long dp_id;
    private String dp_name = "";
    /**
     * Date ranges, whose order is not fixed because data_is_same and
     * assign_current_ids_in_transfer sort this list in place.
     */
    private final ArrayList<ArTransferDpDays> dpdays = new ArrayList<>();

    private ArTransferDp() {
    }

    /**
     * Starts an unsaved snapshot of day profile dp_id: ids stay zero and every kept range gets
     * current_id_in_transfer 0, so need_numeration is true whenever a range is kept. A missing
     * day_profile row leaves the name empty and mandant_id 0.
     */
    public static ArTransferDp create(SQLiteDatabase db, long dp_id) throws Exception {
        ArTransferDp new_dp = new ArTransferDp();
        new_dp.dp_id = dp_id;
        // Joins a caller's transaction if there is one; a transaction opened here wraps reads only
        // and is ended without being marked successful.
        boolean in_transaction = db.inTransaction();
        if(!in_transaction)db.beginTransaction();
        try{
            Cursor c = db.query("day_profile", new String[]{"name", "mandant_id"}, "_id=?", new String[]{String.valueOf(dp_id)}, null, null, null);
            long mandant_id = 0;
            if(c.moveToFirst()){
                mandant_id = c.getLong(c.getColumnIndexOrThrow("mandant_id"));
                new_dp.dp_name = c.getString(c.getColumnIndexOrThrow("name"));
            }
            if(!c.isClosed())c.close();
            c = db.query("dp_days", new String[]{"dp_date_from", "dp_date_to"}, "dp_id=?", new String[]{String.valueOf(dp_id)}, null, null, "dp_date_from");
            if(c.moveToFirst()){
                do{
                    DayProfileDate dp_date_from = new DayProfileDate(c.getInt(c.getColumnIndexOrThrow("dp_date_from")));
                    DayProfileDate dp_date_to = new DayProfileDate(c.getInt(c.getColumnIndexOrThrow("dp_date_to")));
                    // verify: created_on <= dp_date_from <= dp_date_to
                    DayProfileDate mandant_date = get_mandant_created_on(db, mandant_id);
                    // Clamps each range to the mandant's creation date. With creation on 10 March,
                    // 1–20 March becomes 10–20 March, 1–28 February is dropped, and 12–15 March
                    // stays unchanged.
                    if(DayProfileDate.get_comparator().compare(mandant_date, dp_date_from) > 0 &&         // mandant_created_on > dp_date_from
                            DayProfileDate.get_comparator().compare(mandant_date, dp_date_to) <= 0){      // mandant_created_on <= dp_date_to
                        dp_date_from = mandant_date;
                    }
                    // Ranges that end before the creation date fail this test and are left out of
                    // the snapshot.
                    if(DayProfileDate.get_comparator().compare(mandant_date, dp_date_from) <= 0 && // mandant_created_on <= dp_date_from
                            DayProfileDate.get_comparator().compare(mandant_date, dp_date_to) <= 0){   // mandant_created_on <= dp_date_to
                        new_dp.dpdays.add(new ArTransferDpDays(0,0,dp_date_from,
                                dp_date_to,0));
                    }
                }while (c.moveToNext());
            }
            if(!c.isClosed())c.close();
        }catch (Exception e){
            // Logs the full stack trace, then rethrows it wrapped with the original as cause.
            java.io.StringWriter sw = new java.io.StringWriter();
            java.io.PrintWriter pw = new java.io.PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, "load dayprofiles failed:\n" + sw.toString());
            throw new Exception("load dayprofiles failed.", e);
        }finally{
            // Ends only a transaction this method began; a caller's transaction stays open.
            if(!in_transaction && db.inTransaction())db.endTransaction();
        }
        return new_dp;
    }

    /**
     * Returns the mandant's creation day as a local calendar date. A missing mandant row, a null
     * created_on, or a value of zero or less falls back to today's date.
     */
    private static DayProfileDate get_mandant_created_on(SQLiteDatabase db, long mandant_id) {
        Cursor c = db.query("mandant", new String[]{"created_on"}, "_id=?", new String[]{String.valueOf(mandant_id)}, null, null, null);
        Calendar c_created_on = null;
        if(c != null){
            if(c.moveToFirst()){
                long created_on = -1L;
                if(!c.isNull(c.getColumnIndexOrThrow("created_on"))){
                    created_on = c.getLong(c.getColumnIndexOrThrow("created_on"));
                }
                c_created_on = Calendar.getInstance();
                if(created_on > 0) {
                    c_created_on.setTime(ByteUtils.utc_ms_to_local_date(created_on));
                }
            }
            if(!c.isClosed())c.close();
        }
        if(c_created_on == null)c_created_on = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the +1 gives months 1 to 12.
        return new DayProfileDate(c_created_on.get(Calendar.DAY_OF_MONTH),c_created_on.get(Calendar.MONTH) + 1,c_created_on.get(Calendar.YEAR));
    }

    /**
     * Rebuilds a stored snapshot. The header values come from the caller, and each
     * dp_tas_ar_transfers row whose dp_id equals ar_dp_id becomes a range that keeps its row id
     * and stored numbering.
     */
    public static ArTransferDp load(final SQLiteDatabase db, long ar_dp_id, long dp_ar_transfers_id, long dp_id, String dp_name)
            throws Exception {
        ArTransferDp transfer_dp = new ArTransferDp();
        transfer_dp.ar_dp_id = ar_dp_id;
        transfer_dp.dp_ar_transfers_id = dp_ar_transfers_id;
        transfer_dp.dp_id = dp_id;
        transfer_dp.dp_name = dp_name;
        boolean in_transaction = db.inTransaction();
        if(!in_transaction)db.beginTransaction();
        try{
            Cursor c = db.query("dp_tas_ar_transfers", new String[]{"*"}, "dp_id=?", new String[] {String.valueOf(ar_dp_id)},null, null, null);
            if(c.moveToFirst()){
                do{
                    long tmp_id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    final DayProfileDate start_date = new DayProfileDate(c.getInt(c.getColumnIndexOrThrow("start_date")));
                    final DayProfileDate end_date = new DayProfileDate(c.getInt(c.getColumnIndexOrThrow("end_date")));
                    final int current_id_in_transfer = c.getInt(c.getColumnIndexOrThrow("current_id_in_transfer"));
                    transfer_dp.dpdays.add(new ArTransferDpDays(tmp_id, ar_dp_id, start_date, end_date, current_id_in_transfer));
                }while (c.moveToNext());
            }
            if(!c.isClosed())c.close();
        }catch (Exception e){
            java.io.StringWriter sw = new java.io.StringWriter();
            java.io.PrintWriter pw = new java.io.PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, "load dayprofile failed:\n" + sw.toString());
            throw new Exception("load dayprofile failed.", e);
        }finally{
            if(!in_transaction && db.inTransaction())db.endTransaction();
        }
        return transfer_dp;
    }

    /**
     * Stores this snapshot under the transfer dp_ar_transfers_id. An existing dp_ar_transfers row
     * with equal data is reused instead of duplicated, and the link row in dp_list_ar_transfers is
     * added only if missing. When this method opens the transaction itself, it marks it successful
     * and commits it. Inside a caller's transaction, persisting depends on that transaction being
     * committed.
     */
    public void write(SQLiteDatabase db, long dp_ar_transfers_id) throws Exception {
        this.dp_ar_transfers_id = dp_ar_transfers_id;
        ContentValues cv = new ContentValues();
        boolean is_new = true, in_transaction = db.inTransaction(), is_listed = false;
        if(!in_transaction) db.beginTransaction();
        try{
            // Candidate rows share dp_id and dp_name. Each is loaded with its ranges and compared,
            // and the loop stops at the first one whose ranges also match.
            Cursor c = db.query("dp_ar_transfers", new String[]{"_id"}, "dp_id=? AND dp_name=?",
                    new String[]{String.valueOf(dp_id), dp_name}, null, null, null);
            if(c.moveToFirst()){
                do{
                    long _id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    ArTransferDp new_dp = ArTransferDp.load(db, _id, dp_ar_transfers_id, dp_id, dp_name);
                    if (data_is_same(new_dp)) {
                        is_new = false;
                        ar_dp_id = new_dp.getAr_dp_id();
                        // data_is_same has just sorted both range lists the same way, so copying
                        // ids by index pairs equal ranges.
                        this.copy_dpdays_ids(new_dp);
                    }
                }while(c.moveToNext() && is_new);
            }
            if(!c.isClosed())c.close();
            if(!is_new){
                // A reused row may already be linked to this transfer; checking first avoids
                // adding a second identical link row.
                c = db.query("dp_list_ar_transfers", new String[]{"ar_dp_id"}, "ar_dp_id=? AND dp_state_id=?",
                        new String[]{String.valueOf(ar_dp_id),String.valueOf(dp_ar_transfers_id)},null, null, null);
                if(c.moveToFirst()){
                    is_listed = true;
                }else{
                    is_listed = false;
                }
                if(!c.isClosed())c.close();
            }
            if(is_new){
                cv.put("dp_id", dp_id);
                cv.put("dp_name", dp_name);
                // insert returns the new row id, or -1 on failure, and that id becomes the owner
                // key of every range row written next.
                ar_dp_id = db.insert("dp_ar_transfers", null, cv);
                if(dpdays.size() > 0){
                    for(ArTransferDpDays entry: dpdays){
                        // Each range write stores its new row id and this ar_dp_id in the range
                        // object.
                        entry.write(db, ar_dp_id);
                    }
                }
            }
            // A newly inserted row cannot be listed yet, so is_listed is still false for it here.
            if(!is_listed){
                cv.clear();
                cv.put("dp_state_id", dp_ar_transfers_id);
                cv.put("ar_dp_id", ar_dp_id);
                db.insert("dp_list_ar_transfers", null, cv);
            }
            if(!in_transaction) db.setTransactionSuccessful();
        } catch (Exception e){
            java.io.StringWriter sw = new java.io.StringWriter();
            java.io.PrintWriter pw = new java.io.PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, "write dayprofile failed:\n" + sw.toString());
            throw new Exception("write dayprofile failed.", e);
        }finally{
            if(!in_transaction && db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * Numbers ranges in sorted order starting at first_id_in_transfer and returns the next free
     * number, so calls for several profiles can be chained. A single-day range takes one number
     * and a longer range takes two: starting at 5 with 1–1 March and 5–9 March gives them 5 and 6
     * and returns 8. With no ranges the input is returned unchanged.
     */
    public int assign_current_ids_in_transfer(int first_id_in_transfer) {
        if(dpdays.size() == 0) return first_id_in_transfer;
        if(dpdays.size() > 1)Collections.sort(dpdays, ArTransferDpDays.get_data_comparator());
        int new_id = first_id_in_transfer;
        for(ArTransferDpDays days: dpdays){
            new_id = days.setCurrent_id_in_transfer(new_id);
        }
        return new_id;
    }

    /**
     * Copies row ids and owner ids index by index from a snapshot with equal data, and throws
     * ArrayIndexOutOfBoundsException if the sizes differ. The pairs are correct only when both
     * lists are in the same sorted order, as data_is_same leaves them.
     */
    public void copy_dpdays_ids(ArTransferDp other_dp) {
        if(this.dpdays.size() != other_dp.dpdays.size()) {
            throw new ArrayIndexOutOfBoundsException("dpdays.size()=" + this.dpdays.size() +
                    " != dp.dpdays.size()=" + other_dp.dpdays.size());
        }
        for(int i = 0; i < dpdays.size(); i++) {
            this.dpdays.get(i).setId(other_dp.dpdays.get(i).getId());
            this.dpdays.get(i).setAr_dp_id(other_dp.dpdays.get(i).getAr_dp_id());
        }
    }

    public boolean is_empty() {
        return dpdays.isEmpty();
    }

    /**
     * Equal when dp_id, dp_name and all ranges match; row ids are not compared. Sorts both range
     * lists as a side effect.
     */
    public boolean data_is_same(ArTransferDp other_dp) {
        if(other_dp == null) return false;
        if(this == other_dp) return true;
        if(getDp_id() != other_dp.getDp_id()) return false;
        if(!getDp_name().equals(other_dp.getDp_name())) return false;
        // check data of dpdays
        return data_is_same(this.dpdays, other_dp.dpdays);
    }

    /**
     * Sorting first makes the result independent of the original order, so the same ranges loaded
     * in a different order still compare equal.
     */
    private static boolean data_is_same(final ArrayList<ArTransferDpDays> dpdays1, final ArrayList<ArTransferDpDays> dpdays2) {
        if(dpdays1 == dpdays2) return true;
        if(dpdays1 == null || dpdays2 == null) return false;
        // sort dp days
        if(dpdays1.size() > 1) Collections.sort(dpdays1, ArTransferDpDays.get_data_comparator());
        if(dpdays2.size() > 1) Collections.sort(dpdays2, ArTransferDpDays.get_data_comparator());
        // compare elements in arrays sequentially
        ListIterator<ArTransferDpDays> iter1 = dpdays1.listIterator();
        ListIterator<ArTransferDpDays> iter2 = dpdays2.listIterator();
        while (iter1.hasNext() && iter2.hasNext()) {
            ArTransferDpDays o1 = iter1.next();
            ArTransferDpDays o2 = iter2.next();
            if (!(o1 == null ? o2 == null : o1.data_is_same(o2)))
                return false;
        }
        // Ensure both iterators have been exhausted
        return !(iter1.hasNext() || iter2.hasNext());
    }

    /**
     * Only the first range is checked. A snapshot from create has all numbers at zero, while
     * numbering gives the first range first_id_in_transfer, which is nonzero unless numbering
     * started at 0.
     */
    public boolean need_numeration() {
        return (dpdays.size() > 0 && dpdays.get(0).getCurrent_id_in_transfer() == 0);
    }


    @Override
    public String toString() {
        return "ArTransferDp{" +
                "ar_dp_id=" + ar_dp_id +
                ", dp_ar_transfers_id=" + dp_ar_transfers_id +
                ", dp_id=" + dp_id +
                ", dp_name=" + dp_name +
                ", dpdays=" + dpdays +
                '}';
    }

    /**
     * Multi-line form for nested logging; each range is printed with the widened prefix.
     */
    public String toString(String prefix) {
        if(prefix == null) prefix = "";
        prefix = prefix + "              "; // add 14 spaces to prefix
        return "ArTransferDp{" + "\n" +
                prefix + "ar_dp_id=" + ar_dp_id + ",\n" +
                prefix + "dp_ar_transfers_id=" + dp_ar_transfers_id + ",\n" +
                prefix + "dp_id=" + dp_id + ",\n" +
                prefix + "dp_name=" + dp_name + ",\n" +
                prefix + "dpdays=\n" + dpdaysToString(prefix) + "\n" +
                prefix + "}";
    }

    private String dpdaysToString(String prefix) {
        // An empty list prints as the prefix followed by [].
        if(dpdays.size() == 0) return prefix + dpdays.toString();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < dpdays.size(); i++) {
            sb.append(dpdays.get(i).toString(prefix));
            sb.append(i + 1 < dpdays.size() ? ",\n" : "");
        }
        return sb.toString();
    }

    public long getAr_dp_id() {
        return ar_dp_id;
    }

    public long getDp_ar_transfers_id() {
        return dp_ar_transfers_id;
    }

    public long getDp_id() {
        return dp_id;
    }

    public String getDp_name() {
        return dp_name;
    }

    public void setAr_dp_id(long ar_dp_id) {
        this.ar_dp_id = ar_dp_id;
    }

    public void setDp_ar_transfers_id(long dp_ar_transfers_id) {
        this.dp_ar_transfers_id = dp_ar_transfers_id;
    }
}
