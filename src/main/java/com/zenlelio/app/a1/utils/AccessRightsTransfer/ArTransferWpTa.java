/*
 * Holds one time area of a weekprofile in a transfer: its start and end time, its weekdays and a
 * position number within the transfer. It is stored as a row of wp_tas_ar_transfers. The owning
 * ArTransferWp builds these areas, numbers them after sorting with get_data_comparator, compares
 * them with data_is_same and calls write once the profile's row id is known.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.app.a1.weekprofiles.TimeAreaTime;
import com.zenlelio.app.a1.weekprofiles.WeekDaysByte;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Comparator;

public class ArTransferWpTa
{
	private static final String TAG = ArTransferWpTa.class.getSimpleName();

	/**
	 * Row _id in wp_tas_ar_transfers.
	 */
	private long id;
	/**
	 * Row _id of the owning profile in wp_ar_transfers.
	 */
	private long ar_wp_id;
	private TimeAreaTime from, to;
	private WeekDaysByte weekdays;
	/**
	 * Position given during numbering; it takes part in both comparison and ordering.
	 */
	private int current_id_in_transfer;
	
	
	
	private ArTransferWpTa()
	{
		
	}
	
	
	
	public ArTransferWpTa(long _id, long _ar_wp_id, TimeAreaTime _from, TimeAreaTime _to, WeekDaysByte _weekdays,
						  int _current_id_in_transfer)
	{
		this.id = _id;
		this.ar_wp_id = _ar_wp_id;
		this.from = _from;
		this.to = _to;
		this.weekdays = _weekdays;
		this.current_id_in_transfer = _current_id_in_transfer;
	}
	
	
	
	/**
	 * Always inserts and never looks for an existing row; the owner calls it only for a profile
	 * row it has just inserted. The profile row id goes into the wp_id column, which
	 * ArTransferWp.load queries by.
	 */
	public void write(SQLiteDatabase dbm, long _ar_wp_id) throws Exception
	{
		ar_wp_id = _ar_wp_id;
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("wp_id",
				ar_wp_id);
		contentValues.put("start_time",
				from.getTime());
		contentValues.put("end_time",
				to.getTime());
		contentValues.put("weekdays",
				weekdays.getData());
		contentValues.put("current_id_in_transfer",
				current_id_in_transfer);
		
		try {		
			id = dbm.insert("wp_tas_ar_transfers", null, contentValues);
		} catch (Exception e) {
			{
				final Writer writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer);
				e.printStackTrace(printWriter);
				
				Log.e(TAG, "write ArTransferWpTa failed:\n" + writer.toString());
			}
			
			throw new Exception("write ArTransferWpTa failed.", e);
		}
		
	}
	
	
	
	/**
	 * Ignores id and ar_wp_id, so an unsaved area equals its stored copy when the times, weekdays
	 * and number agree.
	 */
	public boolean data_is_same(ArTransferWpTa wpta)
	{
		if (wpta == null)
			return false;
		
		if (this == wpta)
			return true;
		
		return TimeAreaTime.equals(from, wpta.from) && TimeAreaTime.equals(to, wpta.to) &&
				WeekDaysByte.equals(weekdays,wpta.weekdays) &&
				current_id_in_transfer == wpta.current_id_in_transfer;
	}
	


	/**
	 * Orders by start time, then end time, then weekdays, and last by number. Because create gives
	 * every area 0, the sort done before numbering depends on the data alone.
	 */
	public static Comparator<? super ArTransferWpTa> get_data_comparator()
	{
		return new Comparator<ArTransferWpTa>()
		{
			@Override
			public int compare(ArTransferWpTa wpta1, ArTransferWpTa wpta2)
			{
				int same_start_time = TimeAreaTime.get_comparator().compare(wpta1.from, wpta2.from);
				if (same_start_time == 0)
				{
					int same_end_time = TimeAreaTime.get_comparator().compare(wpta1.to, wpta2.to);
					if (same_end_time == 0)
					{
						int same_weekdays = WeekDaysByte.get_comparator().compare(wpta1.weekdays, wpta2.weekdays);
						if (same_weekdays == 0)
						{
							return Integer.compare(wpta1.current_id_in_transfer, wpta2.current_id_in_transfer);
						} else {
							return same_weekdays;
						}
					} else {
						return same_end_time;
					}
				} else {
					return same_start_time;
				} 
			}
		};
	}


	
	@Override
	public String toString()
	{
		return "ArTransferWpTa{" +
				"id=" + id +
				", ar_wp_id=" + ar_wp_id +
				", from=" + from +
				", to=" + to +
				", weekdays=" + weekdays +
				", curren_id_in_transfer=" + current_id_in_transfer +
				'}';
	}

	
	
	public String toString(String _indent)
	{
		// Field lines get the caller's indent plus sixteen spaces.
		String indent = (_indent == null ? "" : _indent) + "                ";
		return (_indent == null ? "" : _indent) + "    ArTransferWpTa{\n" +
				indent + "id=" + id + ",\n" +
				indent + "ar_wp_id=" + ar_wp_id + ",\n" +
				indent + "from=" + from + ",\n" +
				indent + "to=" + to + ",\n" +
				indent + "weekdays=" + weekdays + ",\n" +
				indent + "current_id_in_transfer=" + current_id_in_transfer + "\n" +
				indent + "}";
	}
	
	
	
	public long getAr_wp_id() {
		return ar_wp_id;
	}
	
	public int getCurrent_id_in_transfer() {
		return current_id_in_transfer;
	}

	public long getId() {
		return id;
	}
	
	public void setAr_wp_id(long _ar_wp_id) {
		ar_wp_id = _ar_wp_id;
	}

	public void setCurrent_id_in_transfer(int _current_id_in_transfer) {
		current_id_in_transfer = _current_id_in_transfer;
	}

	public void setId(long _id) {
		id = _id;
	}
	
}
