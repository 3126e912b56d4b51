/*
 * Holds one medium's share of an access-rights transfer: its row ids, the user it belongs to, a
 * random id and the level 1 and level 2 configurations that apply to that user. create_medium
 * fills a caller-supplied medium by reading the user's week, notification week and day profile ids
 * from the database. It then has the shared ArTransferMediumData create or reuse matching
 * configurations. data_is_same compares two media by content, and the two toString methods render
 * the fields flat or as indented nested text.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.app.a1.users.I_User;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class ArTransferMedium
  implements I_ArTransferMedium
{
  private static final String TAG = ArTransferMedium.class.getSimpleName();

  protected long          				id;
  protected long          				medium_id;
  protected long                        medium_state_ar_transfers_id;   // id in table "medium_state_ar_transfers"
  protected ArTransferUser              user;
  protected int         				medium_random_id;
  protected ArTransferLevel1Cnf         level_1_cnf;
  protected ArTransferLevel2Cnf         level_2_cnf;

  /**
   * Starts with zero ids and null references; create_medium or the setters fill the fields in
   * afterwards.
   */
  protected ArTransferMedium()
  {
    id        				   = 0;
    medium_id 				   = 0;
    medium_state_ar_transfers_id = 0;
    user      				   = null;
    medium_random_id          = 0;
    level_1_cnf               = null;
    level_2_cnf               = null;
  }

  protected ArTransferMedium(long id, long medium_id, long medium_state_ar_transfers_id, ArTransferUser user,
                             int medium_random_id, ArTransferLevel1Cnf level_1_cnf, ArTransferLevel2Cnf level_2_cnf)
  {
    this.id                           = id;
    this.medium_id                    = medium_id;
    this.medium_state_ar_transfers_id = medium_state_ar_transfers_id;
    this.user                         = user;
    this.medium_random_id             = medium_random_id;
    this.level_1_cnf                  = level_1_cnf;
    this.level_2_cnf                  = level_2_cnf;
  }

  /**
   * Fills and returns the same medium object that was passed in. The level configurations come
   * from data, so several media built against one data object can share equal configurations
   * instead of each creating its own.
   */
  protected static I_ArTransferMedium create_medium(I_ArTransferMedium medium,
    SQLiteDatabase db, ArTransferMediumData data, I_User user, long medium_id, int medium_random_id, byte features)
  {
    // The snapshot takes id 0 and is registered in data before the try block, so it stays in
    // data's user list even if a later query throws.
    ArTransferUser     user_ = new ArTransferUser(0, user.getId(), user.getName(), user.getForename());
    data.add_user(user_);
    // A transaction is begun only when none is open, so this can run inside a caller's
    // transaction; the finally block ends only one it began itself.
    boolean in_transaction = db.inTransaction();
    if(in_transaction == false)
    {
      db.beginTransaction();
    }
    try
    {
      // Each profile id stays 0 when the user has no row in the matching table, and these values
      // are passed on as they are. If a user has several rows, only the first one returned is
      // used.
      long user_wp_id   = 0;
      long user_dp_id   = 0;
      long notif_wp_id  = 0;
      Cursor cursor;

      cursor = db.query("user_wp", new String[]{"wp_id"}, "user_id=?", new String[]{String.valueOf(user.getId())},
                                   null, null, null);
      if(cursor.moveToFirst()== true)
      {
        user_wp_id = cursor.getLong(cursor.getColumnIndexOrThrow("wp_id"));
      }
      // Each cursor is closed before the variable is reused for the next query.
      if(cursor.isClosed() == false)
      {
        cursor.close();
      }

      cursor = db.query("user_notification_wp", new String[]{"wp_id"}, "user_id=?", new String[]{String.valueOf(user.getId())},
                                                   null, null, null);
      if(cursor.moveToFirst()== true)
      {
        notif_wp_id = cursor.getLong(cursor.getColumnIndexOrThrow("wp_id"));
      }
      if(cursor.isClosed() == false)
      {
        cursor.close();
      }

      cursor = db.query("user_dp", new String[]{"dp_id"}, "user_id=?", new String[]{String.valueOf(user.getId())},
                                   null, null, null);
      if(cursor.moveToFirst()== true)
      {
        user_dp_id = cursor.getLong(cursor.getColumnIndexOrThrow("dp_id"));
      }
      if(cursor.isClosed() == false)
      {
        cursor.close();
      }

      // Level 1 is resolved first because the level 2 lookup takes the level 1 configuration as an
      // input. The user's permanent, alarm and notification flags, the notification week profile
      // and features together select or create the configuration.
      ArTransferLevel1Cnf level_1_cnf = data.create_or_get_l1_config(db, user.getPermanent_flags(),
                                                                         user.getAlarm_flags(), notif_wp_id,
                                                                         user.getNotification_flags(), features);
      ArTransferLevel2Cnf level_2_cnf = data.create_or_get_l2_config(db, user_wp_id, user_dp_id, level_1_cnf);

      // Both row ids are set to 0 here whatever the medium held before, while medium_id and
      // medium_random_id come from the arguments.
      medium.setId                          (0);
      medium.setMedium_id                   (medium_id);
      medium.setMedium_state_ar_transfers_id(0);
      medium.setUser                        (user_);
      medium.setMedium_random_id            (medium_random_id);
      medium.setLevel_1_cnf                 (level_1_cnf);
      medium.setLevel_2_cnf                 (level_2_cnf);
    }
    catch(Exception e)
    {
      StringWriter stringWriter = new StringWriter();
      PrintWriter  printWriter  = new PrintWriter (stringWriter);
      e.printStackTrace               (printWriter);
      Log.e(TAG, "load or crate of mifare for user with id="+user.getId()+" failed:\n"+ stringWriter);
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
    return medium;
  }

  // compare content of both objects to find out if they are the same
  protected boolean data_is_same(ArTransferMedium medium)
  {
    // Returns false at the first differing field. id and medium_state_ar_transfers_id are not
    // compared, so copies stored under different rows still count as the same.
    boolean rc = true;
    if(medium == null)
    {
      rc = false;
    }
    else if(this == medium)
    {
      rc = true;
    }
    else if(this.medium_id != medium.medium_id)
    {
      rc = false;
    }
    else if(this.medium_random_id != medium.medium_random_id)
    {
      rc = false;
    }
    else if(this.user == null ? medium.user != null : this.user.data_is_same(medium.user) == false)
    {
      rc = false;
    }
    else if(this.level_1_cnf == null ? medium.level_1_cnf != null
                                      : this.level_1_cnf.data_is_same(medium.level_1_cnf) == false)
    {
      rc = false;
    }
    else if(this.level_2_cnf == null ? medium.level_2_cnf != null
              : this.level_2_cnf.data_is_same(medium.level_2_cnf) == false)
    {
      rc = false;
    }
    return rc;
  }

  @Override
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("ArTransferMedium{id=").append                    (id).append(", ")
      .append("medium_id=").append                             (medium_id).append(", ")
      .append("medium_state_ar_transfers_id=").append          (medium_state_ar_transfers_id).append(", ")
      .append("user=").append                                  (user).append(", ")
      .append("medium_random_id=").append                      (medium_random_id).append(", ")
      .append("level_1_cnf=").append                           (level_1_cnf).append(", ")
      .append("level_2_cnf=").append                           (level_2_cnf).append("}");
   return b.toString();
  }

 @Override
  public String toString(String indent)
  {
    // A null indent is treated as "", and nested parts are indented 18 spaces further. For
    // example, an indent of 2 spaces gives field lines starting at 20 spaces.
    String sub_indent = (indent == null ? "" : indent )+ "                  ";
    StringBuffer b = new StringBuffer();
    // A null configuration prints as "null" after its label on the same line; otherwise its nested
    // text starts on the next line at sub_indent.
    b.append(indent == null ? "" : indent).append("ArTransferMedium{\n")
      .append(sub_indent).append("id=").append                        (id).append(",\n")
      .append(sub_indent).append("medium_id=").append                 (medium_id).append(",\n")
      .append(sub_indent).append("medium_state_ar_transfers_id=").append(medium_state_ar_transfers_id).append(",\n")
      .append(sub_indent).append("user=\n").append                    (user.toString(sub_indent)).append(",\n")
      .append(sub_indent).append("medium_random_id=").append          (medium_random_id).append(",\n")
      .append(sub_indent).append("level_1_cnf=")
        .append(level_1_cnf == null ? null : "\n"+level_1_cnf.toString(sub_indent)).append(",\n")
      .append(sub_indent).append("level_2_cnf=")
        .append(level_2_cnf == null ? null : "\n"+level_2_cnf.toString(sub_indent)).append("\n")
      .append(sub_indent).append("}");
    return b.toString();
  }

  public long getId()
  {
    return id;
  }

  public ArTransferLevel1Cnf getLevel_1_cnf()
  {
    return level_1_cnf;
  }

  public ArTransferLevel2Cnf getLevel_2_cnf()
  {
    return level_2_cnf;
  }

  public long getMedium_id()
  {
    return medium_id;
  }

  public int getMedium_random_id()
  {
    return medium_random_id;
  }

  public long getMedium_state_ar_transfers_id()
  {
    return medium_state_ar_transfers_id;
  }

  public ArTransferUser getUser()
  {
    return user;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public void setLevel_1_cnf(ArTransferLevel1Cnf level_1_cnf)
  {
    this.level_1_cnf = level_1_cnf;
  }

  public void setLevel_2_cnf(ArTransferLevel2Cnf level_2_cnf)
  {
    this.level_2_cnf = level_2_cnf;
  }

  public void setMedium_id(long medium_id)
  {
    this.medium_id = medium_id;
  }

  public void setMedium_random_id(int medium_random_id)
  {
    this.medium_random_id = medium_random_id;
  }

  public void setMedium_state_ar_transfers_id(long medium_state_ar_transfers_id)
  {
    this.medium_state_ar_transfers_id = medium_state_ar_transfers_id;
  }

  public void setUser(ArTransferUser user)
  {
    this.user = user;
  }
}
