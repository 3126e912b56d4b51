/*
 * Read access to a record, of which only the id and the uid can be reassigned.
 */
package com.zenlelio.app.a1.service;

public interface I_MifareInfo {

	
	public long get_id();
	public String get_uid();
	public int get_random_id();
	public String get_name();
	public long get_user_id();
	public void set_id(long id);
	public void set_uid(String uid);
	
}// I_MifareInfo
