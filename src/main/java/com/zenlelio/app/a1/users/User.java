/*
 * Holds one user row of a mandant: name, forename, three flag bytes, and the type and id of the
 * assigned medium, exposed through I_User getters and setters. Two static load methods build it.
 * One goes through the content resolver at the users URI for the mandant and id; the other queries
 * the users table of an open SQLite database. Both read the same seven columns, return null when
 * no row comes back and close their cursor. id and mandant_id are taken from the caller's
 * arguments, not from the result.
 */
package com.zenlelio.app.a1.users;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenlelio.slprovider.Contract.UriCon;

public class User implements I_User {
    private long id;
    private long mandant_id;
    private String name;
    private String forename;
    /**
     * The flag fields are bytes, and load narrows the stored integer with a cast that keeps only
     * the low eight bits. For example, a stored 257 becomes 1 and a stored 200 becomes -56.
     */
    private byte notification_flags;
    private byte permanent_flags;
    private byte alarm_flags;
    private int medium_type;
    private long medium_id;

    /**
     * Stores every argument as given, without checks; null name or forename is kept as null.
     */
    public User(long id,
                long mandant_id,
                String name,
                String forename,
                byte notification_flags,
                byte permanent_flags,
                byte alarm_flags,
                int medium_type,
                long medium_id) {
        this.id = id;
        this.mandant_id = mandant_id;
        this.name = name;
        this.forename = forename;
        this.notification_flags = notification_flags;
        this.permanent_flags = permanent_flags;
        this.alarm_flags = alarm_flags;
        this.medium_type = medium_type;
        this.medium_id = medium_id;
    }

    /**
     * The mandant and user id are carried by the URI from UriCon.getUsersUri, so no selection is
     * passed. If several rows come back, only the first is read.
     */
    public static I_User load(Context context,
                              long mandant_id,
                              long id) {
        I_User user = null;

        String[] projection = new String[]{
                "name",
                "forename",
                "notification_flags",
                "permanent_flags",
                "alarm_flags",
                "medium_type",
                "medium_id"};

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = UriCon.getUsersUri(mandant_id,
                id);

        // Query for the user
        Cursor cursor = contentResolver.query(uri,
                projection,
                null,
                null,
                null);

        // ContentResolver.query can return null, for example when no provider answers the URI;
        // that case returns null, the same as an empty result.
        if (cursor != null) {
            // Transform Cursor to User
            if( cursor.moveToFirst() ) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks one of
                // the projected columns, so the projection and these reads must name the same
                // columns.
                user = new User(id,
                        mandant_id,
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("forename")),
                        (byte)cursor.getInt(cursor.getColumnIndexOrThrow("notification_flags")),
                        (byte)cursor.getInt(cursor.getColumnIndexOrThrow("permanent_flags")),
                        (byte)cursor.getInt(cursor.getColumnIndexOrThrow("alarm_flags")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("medium_type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")));
            }

            // Close the cursor
            cursor.close();
        }

        return user;
    }

    /**
     * Same mapping as the Context variant, run against a database the caller opened and still
     * owns; it is not closed here. Both _id and mandant_id must match, so an id that belongs to
     * another mandant yields null.
     */
    public static I_User load(SQLiteDatabase database,
                              long mandant_id,
                              long id) {

        // Only get the requested columns
        String[] projection = new String[]{
                "name",
                "forename",
                "notification_flags",
                "permanent_flags",
                "alarm_flags",
                "medium_type",
                "medium_id"};

        // Selection criteria
        String selection = "_id=? AND mandant_id=?";

        // Selection criteria arguments
        String[] selectionArgs = new String[]{String.valueOf(id),
                String.valueOf(mandant_id)};

        // Query for the user
        Cursor cursor = database.query("users",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);

        I_User user = null;

        // Check if the cursor is not null
        if (cursor != null) {

            // Move the cursor to the first position
            if( cursor.moveToFirst() ) {
                // Transform Cursor
                user = new User(id,
                        mandant_id,
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("forename")),
                        (byte)cursor.getInt(cursor.getColumnIndexOrThrow("notification_flags")),
                        (byte)cursor.getInt(cursor.getColumnIndexOrThrow("permanent_flags")),
                        (byte)cursor.getInt(cursor.getColumnIndexOrThrow("alarm_flags")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("medium_type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("medium_id")));

            }
            // Close the cursor
            cursor.close();
        }

        return user;
    }

    @Override
    public void store(Context context) {
        throw new UnsupportedOperationException("Not yet implemented.");
    }

    /**
     * Prints every field, with the names in quotes, so a null name shows as 'null'.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", mandant_id=" + mandant_id +
                ", name='" + name + '\'' +
                ", forename='" + forename + '\'' +
                ", notification_flags=" + notification_flags +
                ", permanent_flags=" + permanent_flags +
                ", alarm_flags=" + alarm_flags +
                ", medium_type=" + medium_type +
                ", medium_id=" + medium_id +
                '}';
    }

    @Override
    public byte getAlarm_flags() {
        return alarm_flags;
    }

    @Override
    public String getForename() {
        return forename;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getMandant_id() {
        return mandant_id;
    }

    @Override
    public long getMedium_id() {
        return medium_id;
    }

    @Override
    public int getMedium_type() {
        return medium_type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public byte getNotification_flags() {
        return notification_flags;
    }

    @Override
    public byte getPermanent_flags() {
        return permanent_flags;
    }

    @Override
    public void setAlarm_flags(byte alarm_flags) {
        this.alarm_flags = alarm_flags;
    }

    @Override
    public void setForename(String forename) {
        this.forename = forename;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setMandant_id(long mandant_id) {
        this.mandant_id = mandant_id;
    }

    @Override
    public void setMedium_id(long medium_id) {
        this.medium_id = medium_id;
    }

    @Override
    public void setMedium_type(int medium_type) {
        this.medium_type = medium_type;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNotification_flags(byte notification_flags) {
        this.notification_flags = notification_flags;
    }

    @Override
    public void setPermanent_flags(byte permanent_flags) {
        this.permanent_flags = permanent_flags;
    }
}
