/*
 * Base for a transfer's media set, holding a state record id, a data_state_id version starting at
 * 1, a receive time and media keyed by each medium's random id. Subclasses supply load, write and
 * diff_and_write against SQLite, add fills the map, and toString(offset) renders it with
 * indentation.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.Date;

abstract class ArTransferMedias implements I_ArTransferMedias {
    /**
     * id is 0 until setId is called, and data_state_id starts at 1.
     */
    protected long id = 0L, data_state_id = 1L;

    protected Date transfer_received = null;

    protected SparseArray<I_ArTransferMedium> medias_list = new SparseArray<>();

    public abstract void load(Context context, SQLiteDatabase db, long transfer_id, long lock_id, ArTransferMediumData medium_data) throws Exception;

    public abstract void write(SQLiteDatabase db, long transfer_id, long lock_id) throws Exception;

    public abstract boolean diff_and_write(SQLiteDatabase db, long transfer_id, long lock_id, I_ArTransferMedias src) throws Exception;

    /**
     * Ignores null, and keeps the first medium stored for a random id: a later medium with the
     * same id is dropped, not swapped in.
     */
    public void add(I_ArTransferMedium medium) {
        if(medium != null) {
            if(this.medias_list.indexOfKey(medium.getMedium_random_id()) < 0) {
                this.medias_list.put(medium.getMedium_random_id(), medium);
            }
        }
    }

    @Override
    public long getData_state_id() {
        return data_state_id;
    }

    public long getId() {
        return id;
    }

    @Override
    public SparseArray<I_ArTransferMedium> getMedias_list() {
        return medias_list;
    }

    public void setData_state_id(long data_state_id) {
        this.data_state_id = data_state_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ArTransferMedias{" +
                "id=" + id +
                ", data_state_id=" + data_state_id +
                ", transfer_received=" + transfer_received +
                ", medias_list=" + medias_list +
                '}';
    }

    /**
     * The header is not prefixed with the offset; fields are indented 22 spaces beyond it.
     */
    public String toString(String offset) {
        final String pad_offset = offset == null ? "" : offset;
        final String ofst = pad_offset + "                      ";

        return  "ArTransferMedias{\n" +
                ofst + "id=" + id + ",\n" +
                ofst + "data_state_id=" + data_state_id + ",\n" +
                ofst + "transfer_received=" + transfer_received + ",\n" +
                ofst + "medias_list=\n" + mediasToString(ofst) + "\n" +
                ofst + "}";
    }

    /**
     * Each entry is printed as the offset, the key, "=" and the medium rendered with the offset,
     * with entries joined by ",\n".
     */
    private String mediasToString(String offset) {
        String result;

        if(this.medias_list.size() == 0) {
            result = offset + medias_list.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < this.medias_list.size(); i++) {
                sb
                        .append(offset)
                        .append(this.medias_list.keyAt(i))
                        .append("=")
                        .append(this.medias_list.valueAt(i).toString(offset));
                sb.append(i + 1 < this.medias_list.size() ? ",\n" : "");
            }

            result = sb.toString();
        }

        return result;
    }
}
