/*
 * Immutable description of a device tied to a mandant: its ids, name, type, usage and an
 * initialised flag, passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order and with the same widths. Android
 * rebuilds instances and arrays through CREATOR.
 */
package com.zenlelio.app.a1.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;

public class DeviceInfo implements I_DeviceInfo {
    private final long mandant_id;
    private final long mandant_uid;
    private final long id;
    private final int random_id;
    private final long uid;

    private final SapDeviceType dev_type;
    private final SapDeviceUsage dev_usage;
    private final String name;

    private final boolean is_initialised;

    public DeviceInfo (long mandant_id, long mandant_uid, long id, int random_id, long uid, String name, SapDeviceType dev_type, SapDeviceUsage dev_usage, boolean is_initialised) {
        this.mandant_id = mandant_id;
        this.mandant_uid = mandant_uid;
        this.id = id;
        this.random_id = random_id;
        this.uid = uid;
        this.name = name;
        this.dev_type = dev_type;
        this.dev_usage = dev_usage;
        this.is_initialised = is_initialised;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field means changing both, or every later value is read from the wrong place.
     */
    protected DeviceInfo (Parcel in) {
        mandant_id = in.readLong ();
        mandant_uid = in.readLong ();
        id = in.readLong ();
        random_id = in.readInt ();
        uid = in.readLong ();
        name = in.readString ();
        // The type code travels as an int and is narrowed to short here, so a written value
        // outside the short range would not come back unchanged.
        dev_type = new SapDeviceType (SapDeviceType.to_type((short) in.readInt()));
        dev_usage = new SapDeviceUsage (SapDeviceUsage.to_usage (in.readByte ()));
        // The flag is written as byte 1 or 0 and read back as true for any positive byte.
        is_initialised = in.readByte () > 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeLong (mandant_id);
        dest.writeLong (mandant_uid);
        dest.writeLong (id);
        dest.writeInt (random_id);
        dest.writeLong (uid);
        dest.writeString (name);
        // Writes the inner codes of the type and usage objects; the Parcel constructor rebuilds
        // both from these codes with to_type and to_usage.
        dest.writeInt (dev_type.getType ().getType ());
        dest.writeByte (dev_usage.getUsage ().getUsage ());
        dest.writeByte ((byte)(is_initialised ? 1 : 0));
    }

    @Override
    public int describeContents () {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android calls createFromParcel to unmarshal one instance and newArray to allocate arrays of
     * them.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo> () {
        @Override
        public DeviceInfo createFromParcel (Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray (int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public long get_mandant_id () {
        return mandant_id;
    }

    @Override
    public long get_mandant_uid () {
        return mandant_uid;
    }

    @Override
    public long get_id () {
        return id;
    }

    @Override
    public int get_random_id () {
        return random_id;
    }

    @Override
    public long get_uid () {
        return uid;
    }

    @Override
    public boolean is_initialised () {
        return is_initialised;
    }

    @Override
    public String get_name () {
        return name;
    }

    @Override
    public SapDeviceType get_dev_type () {
        return dev_type;
    }

    @Override
    public SapDeviceUsage get_dev_usage () {
        return dev_usage;
    }

    @Override
    public String toString () {
        // mandant_uid is printed in hexadecimal and the other numbers in decimal.
        return "DeviceInfo{" +
                "mandant_id=" + mandant_id +
                ", mandant_uid=" + Long.toHexString (mandant_uid) +
                ", id=" + id +
                ", random_id=" + random_id +
                ", uid=" + uid +
                ", dev_type=" + dev_type +
                ", dev_usage=" + dev_usage +
                ", name='" + name + '\'' +
                ", is_initialised=" + is_initialised +
                '}';
    }
}
