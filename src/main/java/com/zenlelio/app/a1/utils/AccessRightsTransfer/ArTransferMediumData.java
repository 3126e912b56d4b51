package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This is a container for all data that are transferred from one medium to another to transfer
 * access rights.
 */
/*package*/ class ArTransferMediumData
{
  private static final String   TAG = ArTransferMediumData.class.getSimpleName();

  private final ArTransferWps                 weekprofiles;
  private final ArTransferDps                 dayprofiles;
  private final ArTransferLevel1Configs       level_1_configs;
  private final ArTransferLevel2Configs       level_2_configs;
  private final ArrayList<ArTransferUser>     users;

  public ArTransferMediumData()
  {
    weekprofiles    = new ArTransferWps();
    dayprofiles     = new ArTransferDps();
    level_1_configs = new ArTransferLevel1Configs();
    level_2_configs = new ArTransferLevel2Configs();
    users           = new ArrayList<ArTransferUser>();
  }

  /**
   * Loads all week profiles, day profiles, level 1 configurations and level 2 configurations from
   * the DB into this object.
   *
   * @param context    Android context
   * @param db         the access rights DB
   * @param local_0_id first local ID value passed on to the profile and configuration lists
   * @param local_1_id second local ID value passed on to the profile and configuration lists
   * @throws Exception
   */
  public void load(Context context, SQLiteDatabase db, long local_0_id,
                              long local_1_id) throws Exception
  {
    weekprofiles.load(context, db, local_0_id, local_1_id);
    dayprofiles.load(context, db, local_0_id, local_1_id);
    level_1_configs.load(context, db, local_0_id, local_1_id, weekprofiles);
    level_2_configs.load(context, db, local_0_id, local_1_id, weekprofiles, dayprofiles, level_1_configs);
  }

  /**
   * An id of 0 or below means no configuration and gives null without a lookup.
   */
  public ArTransferLevel1Cnf get_level_1_cnf(long cnf_id)
  {
    ArTransferLevel1Cnf cnf = null;
    if(cnf_id > 0)
    {
      cnf = level_1_configs.get_by_id(cnf_id);
    }
    return cnf;
  }

  public ArTransferLevel2Cnf get_level_2_cnf(long cnf_id)
  {
    ArTransferLevel2Cnf cnf = null;
    if(cnf_id > 0)
    {
      cnf = level_2_configs.get_by_id(cnf_id);
    }
    return cnf;
  }

  /**
   * Searches in list of loaded users from DB for a user with the given user id. If user is not found
   * in loaded list then a new user is loaded from DB and added to the list of loaded users. If
   * user does not exist in DB then null is returned.
   * @param db      DB with user tables
   * @param user_id database id of the user
   * @throws Exception
   */
  public ArTransferUser load_user(SQLiteDatabase db, long user_id) throws Exception
  {
    ArTransferUser user = null;
    if(users.isEmpty() == false)
    {
      for(int ii=0; ii<users.size(); ii++)
      {
        if(users.get(ii).get_id() == user_id)
        {
          user = users.get(ii);
          break;
        }
      }
    }
    if(user == null)
    {
      user = ArTransferUser.load(db, user_id);
      if(user != null)
      {
        users.add(user);
      }
    }
    return user;
  }

  /**
   * add the user to this data object if he is not already in
   */
  public void add_user(ArTransferUser user)
  {
    if(users.isEmpty() || users.contains(user) == false)
    {
      users.add(user);
    }
  }

  public ArTransferLevel1Cnf create_or_get_l1_config(SQLiteDatabase db,  byte regular_user_options,
                                                     byte alert_events,  long notif_wp_id,
                                                     byte notif_events,  byte features) throws Exception
  {
    ArTransferLevel1Cnf cnf =
      level_1_configs.create_or_get(db, regular_user_options, alert_events, notif_wp_id,
                                    notif_events, features, weekprofiles);
    return cnf;
  }

  public ArTransferLevel2Cnf create_or_get_l2_config(SQLiteDatabase db, long wp_id, long dp_id,
                                                     ArTransferLevel1Cnf cnf) throws Exception
  {
    ArTransferLevel2Cnf cnf2 = level_2_configs.create_or_get(db, wp_id, dp_id,
                                                              weekprofiles, dayprofiles, cnf);
    return cnf2;
  }

  /**
   * Checks which data are different from the given data object. Users, profiles and configurations
   * that are new or changed are written into the given DB.
   *
   * @param db              DB with tables which have data for access rights
   * @param local_0_start   first local ID value passed on to the profile and configuration lists
   * @param local_1_start   second local ID value passed on to the profile and configuration lists
   * @param config          previous transferred data with configurations from DB
   *
   * @return true if any data are different, false if data is the same
   */
  public boolean diff_and_write(SQLiteDatabase db, long local_0_start, long local_1_start,
                                ArTransferMediumData config) throws Exception
  {
    boolean transmit = false;
    boolean in_transaction = db.inTransaction();
    if(in_transaction == false)
    {
      db.beginTransaction();
    }

    try
    {
      // A different user count alone marks the data as different, even if every user is then
      // matched.
      if(this.users.size() != config.users.size())
      {
        transmit = true;
      }
      if(this.users.isEmpty() == false)
      {
        // Both lists are sorted by user id before the binary search. The search itself uses the
        // data comparator, so the result depends on the two orders being consistent.
        if(this.users.size() > 1)
        {
          Collections.sort(this.users, ArTransferUser.get_user_id_comparator());
        }
        if(config.users.size() > 1)
        {
          Collections.sort(config.users, ArTransferUser.get_user_id_comparator());
        }
        // With no previous users there is nothing to match, so every user is written. The count
        // check above has then already set transmit.
        if(config.users.isEmpty() == true)
        {
          for(ArTransferUser user : this.users)
          {
            user.write(db);
          }
        }
        else
        {
          int index;
          for(ArTransferUser user : this.users)
          {
            index = Collections.binarySearch(config.users, user, ArTransferUser.get_user_data_comparator());
            if(index >= 0)
            {
              // A matched user takes over the id of the existing record instead of being written
              // again.
              user.set_id(config.users.get(index).get_id());
            }
            else
            {
              user.write(db);
              transmit = true;
            }
          }
        }
      }
      Log.d(TAG, "diff_and_write() users are different="+ transmit);
      // Profiles and level 1 configs are written before level 2 configs, since level 2 configs
      // refer to them. Each list is diffed even when an earlier one already differs, so all new
      // rows are written.
      boolean wps_transmit    = weekprofiles.diff_and_write(db, local_0_start, local_1_start, config.weekprofiles);
      Log.d(TAG, "diff_and_write() weekprofiles are different="+wps_transmit);
      boolean dps_transmit    = dayprofiles.diff_and_write(db, local_0_start, local_1_start, config.dayprofiles);
      Log.d(TAG, "diff_and_write() dayprofiles are different="+dps_transmit);
      boolean l1_cnf_transmit = level_1_configs.diff_and_write(db, local_0_start, local_1_start, config.level_1_configs);
      Log.d(TAG, "diff_and_write() level 1 configs are different="+l1_cnf_transmit);

      // The non-short-circuit | keeps every flag in the result, for example false | true | false
      // gives true.
      transmit |= wps_transmit | dps_transmit | l1_cnf_transmit;

      boolean l2_cnf_transmit = level_2_configs.diff_and_write(db, local_0_start, local_1_start, config.level_2_configs);
      Log.d(TAG, "diff_and_write() level 2 configs are different="+l2_cnf_transmit);
      transmit |= l2_cnf_transmit;
      if(in_transaction == false)
      {
        db.setTransactionSuccessful();
      }
    }
    catch(Exception e)
    {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      e.printStackTrace(printWriter);
      Log.e(TAG, "diff and write failed:\n"+stringWriter);
      throw new Exception("diff and write failed failed.", e);
    }
    finally
    {
      // The transaction is ended only when this method began it and it is still open.
      if(in_transaction == false)
      {
        if(db.inTransaction() == true)
        {
          db.endTransaction();
        }
      }
    }
    return transmit;
  }

  /**
   * Writes all data of this object into the given DB.
   *
   * @param db              DB with tables which have data for access rights
   * @param local_0_start   first local ID value passed on to the profile and configuration lists
   * @param local_1_start   second local ID value passed on to the profile and configuration lists
   */
  public void write(SQLiteDatabase db, long local_0_start, long local_1_start) throws Exception
  {
    boolean in_transaction = db.inTransaction();
    if(in_transaction == false)
    {
      db.beginTransaction();
    }
    try
    {
      if(users.isEmpty() == false)
      {
        for(ArTransferUser user : users)
        {
          user.write(db);
        }
      }
      weekprofiles.write           (db, local_0_start, local_1_start);
      dayprofiles. write           (db, local_0_start, local_1_start);
      level_1_configs.write        (db, local_0_start, local_1_start);
      level_2_configs.write        (db, local_0_start, local_1_start);
      if(in_transaction == false)
      {
        db.setTransactionSuccessful();
      }
    }
    catch(Exception e)
    {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      e.printStackTrace(printWriter);
      Log.e(TAG, "write failed:\n"+stringWriter);
      throw new Exception("write failed failed.", e);
    }
    finally
    {
      if(in_transaction == false)
      {
        if(db.inTransaction() == true)
        {
          db.endTransaction();
        }
      }
    }
  }

  @Override
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("ArTransferMediumData{weekprofiles=").append  (weekprofiles).append(", ")
      .append("dayprofiles=").append                       (dayprofiles).append(", ")
      .append("level_1_configs=").append                   (level_1_configs).append(", ")
      .append("level_2_configs=").append                   (level_2_configs).append(", ")
      .append("users=").append                             (users).append("}");
   return b.toString();
  }

  public String toString(String indent)
  {
    // The sub indent is the outer indent plus a fixed run of spaces; a null indent is treated as
    // empty.
    String sub_indent = (indent == null ? "" : indent )+ "                      ";
    StringBuffer b = new StringBuffer();
    b.append(indent == null ? "" : indent).append("ArTransferMediumData{\n")
      .append(sub_indent).append("weekprofiles=\n").append  (weekprofiles.toString(sub_indent)).append(",\n")
      .append(sub_indent).append("dayprofiles=\n").append   (dayprofiles.toString(sub_indent)).append(",\n")
      .append(sub_indent).append("level_1_configs=\n").append(level_1_configs.toString(sub_indent)).append(",\n")
      .append(sub_indent).append("level_2_configs=\n").append(level_2_configs.toString(sub_indent)).append(",\n")
      .append(sub_indent).append("users=\n").append         (usersToString(sub_indent)).append("\n")
      .append(sub_indent).append("}");
   return b.toString();
  }

  private String usersToString(String indent)
  {
    // An empty list prints as the indent followed by "[]".
    if(users.size() == 0)
    {
      return indent + users;
    }
    StringBuffer b = new StringBuffer();
    for (int ii=0; ii<users.size(); ii++)
    {
      // Users are separated by ",\n", with no separator after the last one.
      b.append(users.get(ii).toString(indent)).append(ii+1 < users.size()? ",\n" : "");
    }
    return b.toString();
  }
}
