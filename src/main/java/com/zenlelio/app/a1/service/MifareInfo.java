/*
 * Plain mutable holder for I_MifareInfo: all five values come from the constructor, and afterwards
 * only the id and uid can change through the setters.
 */
package com.zenlelio.app.a1.service;

@SuppressWarnings("unused")
public class MifareInfo implements I_MifareInfo {

	   
	   private long id;
	   private int random_id;
	   private String uid;
	   private String name;
	   private long user_id;
       
	   /**
	    * Stores the arguments without checks, so uid and name may be null.
	    */
	   public MifareInfo(long id, int random_id, String uid, String name, long user_id) {
		   super();
		   this.id= id;
		   this.random_id= random_id;
		   this.uid= uid;
		   this.name= name;
		   this.user_id= user_id;
	   }    

	   @Override
	   public long get_id() { return this.id; }

	   @Override
	   public String get_name() { return this.name; }

	   @Override
	   public int get_random_id() { return this.random_id; }

	   @Override
	   public String get_uid() { return this.uid; }

	   @Override
	   public long get_user_id() { return this.user_id; }

	   /**
	    * No validation here; a zero or negative id is stored as given.
	    */
	   @Override
	   public void set_id(long id) { this.id= id; }

	   @Override
	   public void set_uid(String uid) { this.uid= uid; }
	   
	   
	   
}
