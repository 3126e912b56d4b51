/*
 * Holds one date range of a day-profile snapshot, together with its row id in dp_tas_ar_transfers,
 * its owning dp_ar_transfers row and its number within the transfer. ArTransferDp creates, sorts,
 * numbers, compares and writes these ranges. write inserts a row and keeps the returned id,
 * setCurrent_id_in_transfer hands back the next free number, and data_is_same and
 * get_data_comparator look only at the dates and the numbering.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.dayprofiles.DayProfileDate;
import com.zenlelio.app.a1.utils.Log;

import java.util.Comparator;

class ArTransferDpDays {
    private static final String TAG = ArTransferDpDays.class.getSimpleName();
    private DayProfileDate start_date;
    private DayProfileDate end_date;
    /**
     * Row id in dp_tas_ar_transfers; 0 for a range built by ArTransferDp.create until write runs.
     */
    private long id;
    private long ar_dp_id;
    /**
     * Position of the range within the transfer; 0 means it has not been numbered yet.
     */
    private int current_id_in_transfer;

    private ArTransferDpDays() {
    }

    public ArTransferDpDays(long id, long ar_dp_id, DayProfileDate start_date,
                            DayProfileDate end_date, int current_id_in_transfer){
        this.id = id;
        this.ar_dp_id = ar_dp_id;
        this.start_date = start_date;
        this.end_date = end_date;
        this.current_id_in_transfer = current_id_in_transfer;
    }

    /**
     * Inserts the range under owner ar_dp_id, stored in the dp_id column, and keeps the new row
     * id. insert returns -1 when the row cannot be added, and that value is then stored as id.
     */
    public void write(SQLiteDatabase db, long ar_dp_id) throws Exception {
        this.ar_dp_id = ar_dp_id;
        ContentValues cv = new ContentValues();
        cv.put("dp_id", this.ar_dp_id);
        cv.put("start_date", start_date.getDate());
        cv.put("end_date", end_date.getDate());
        cv.put("current_id_in_transfer", current_id_in_transfer);
        try{
            id = db.insert("dp_tas_ar_transfers", null, cv);
        }catch(Exception e){
            java.io.StringWriter sw = new java.io.StringWriter();
            java.io.PrintWriter pw = new java.io.PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(TAG, "write DpDays failed:\n" + sw.toString());
            throw new Exception("write DpDays failed.", e);
        }
    }

    /**
     * Stores the number and returns the next free one: one number for a single-day range and two
     * when start and end differ. For example, 7 yields 8 for 3–3 May and 9 for 3–6 May.
     */
    public int setCurrent_id_in_transfer(int current_id_in_transfer) {
        this.current_id_in_transfer = current_id_in_transfer;
        return (start_date.getDate() == end_date.getDate())?
                current_id_in_transfer + 1 : current_id_in_transfer + 2;
    }

    /**
     * Compares dates and numbering only; row id and owner id are ignored, so a stored copy can
     * match an unsaved snapshot.
     */
    public boolean data_is_same(ArTransferDpDays other){
        if(other == null)
            return false;
        if(this == other)
            return true;
        return DayProfileDate.equals(start_date, other.start_date) &&
                DayProfileDate.equals(end_date, other.end_date) &&
                (current_id_in_transfer == other.current_id_in_transfer);
    }

    /**
     * Orders by start date, then end date, then number, the same fields data_is_same checks, so
     * lists with equal data sort into the same order.
     */
    public static Comparator<? super ArTransferDpDays> get_data_comparator() {
        return new Comparator<ArTransferDpDays>() {
            @Override
            public int compare(ArTransferDpDays lo, ArTransferDpDays ro) {
                int comp_result = DayProfileDate.get_comparator().compare(lo.start_date, ro.start_date);
                if(comp_result == 0) {
                    comp_result = DayProfileDate.get_comparator().compare(lo.end_date, ro.end_date);
                    if(comp_result == 0)
                        comp_result = Integer.compare(lo.current_id_in_transfer, ro.current_id_in_transfer);
                }
                return comp_result;
            }
        };
    }

    @Override
    public String toString() {
        return "ArTransferDpDays{" +
                "id=" + id +
                ", ar_dp_id=" + ar_dp_id +
                ", start_date=" + start_date +
                ", end_date=" + end_date +
                ", curren_id_in_transfer=" + current_id_in_transfer +
                '}';
    }

    /**
     * Multi-line form: fields are indented 16 spaces past the given prefix, and a null prefix
     * counts as empty.
     */
    public String toString(String prefix) {
        if(prefix == null) prefix = "";
        String inner_prefix = prefix + "                "; // add 16 spaces to prefix
        return prefix + "ArTransferDpDays{" + "\n" +
                inner_prefix + "id=" + id + ",\n" +
                inner_prefix + "ar_dp_id=" + ar_dp_id + ",\n" +
                inner_prefix + "start_date=" + start_date + ",\n" +
                inner_prefix + "end_date=" + end_date + ",\n" +
                inner_prefix + "current_id_in_transfer=" + current_id_in_transfer + "\n" +
                inner_prefix + "}";
    }

    public long getAr_dp_id() {
        return ar_dp_id;
    }

    public int getCurrent_id_in_transfer() {
        return current_id_in_transfer;
    }

    public long getId() {
        return id;
    }

    public void setAr_dp_id(long ar_dp_id) {
        this.ar_dp_id = ar_dp_id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
