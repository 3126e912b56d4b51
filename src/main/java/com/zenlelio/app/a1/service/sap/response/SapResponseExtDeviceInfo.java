/*
 * Holds the optional fields of an extended device info block and carries them across Android
 * Parcels. SapResponseDeviceInitOrReset creates an empty instance through the package-private
 * constructor and fills it with the setters, while CREATOR rebuilds instances from a Parcel. The
 * Parcel constructor and writeToParcel must read and write the seven values in the same order and
 * with the same widths.
 */
package com.zenlelio.app.a1.service.sap.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.StcExtDeviceConfig;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseExtDeviceInfo;

public class SapResponseExtDeviceInfo implements I_SapResponseExtDeviceInfo {
  /**
   * Every field keeps the defaults set in the initializer block below.
   */
  SapResponseExtDeviceInfo() {
  }

  /**
   * Values are read in the exact order writeToParcel writes them. dev_type travels as an int and
   * is narrowed back to short here.
   */
  protected SapResponseExtDeviceInfo(Parcel in) {
    config = new StcExtDeviceConfig(in.readInt());
    statuscode = in.readInt();
    dev_type = (short) in.readInt();
    dev_usage = in.readByte();
    api_version = in.readInt();
    dev_id = in.readInt();
    dev_uid = in.readInt();
  }

  /**
   * Android unparcels a Parcelable class through this static CREATOR field.
   */
  public static final Parcelable.Creator<SapResponseExtDeviceInfo> CREATOR = new Parcelable.Creator<SapResponseExtDeviceInfo>() {
    @Override
    public SapResponseExtDeviceInfo createFromParcel(Parcel in) {
      return new SapResponseExtDeviceInfo(in);
    }

    @Override
    public SapResponseExtDeviceInfo[] newArray(int size) {
      return new SapResponseExtDeviceInfo[size];
    }
  };

  private StcExtDeviceConfig config;
  private int statuscode;
  private short dev_type;
  private byte dev_usage;
  private int api_version;
  private int dev_id;
  private int dev_uid;

  {
    // Defaults
    config = null;
    statuscode = 0;
    // -1 marks type, usage and API version as not read from a frame. The initializer runs before
    // either constructor body, so the Parcel constructor overwrites these defaults.
    dev_type = -1;
    dev_usage = -1;
    api_version = -1;
    dev_id = 0;
    dev_uid = 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // config must be set before parceling, because its raw int is written first.
    dest.writeInt(config.get());
    dest.writeInt(statuscode);
    // The short is widened to int here and narrowed back in the Parcel constructor, so the value
    // survives the round trip.
    dest.writeInt(dev_type);
    dest.writeByte(dev_usage);
    dest.writeInt(api_version);
    dest.writeInt(dev_id);
    dest.writeInt(dev_uid);
  }

  @Override
  public String toString() {
    final String type_str;
    // Codes that the type or usage lookup rejects are printed as plain numbers, so toString works
    // for any raw value.
    if (SapDeviceType.is_valid_type(dev_type)) {
      type_str = SapDeviceType.to_type(dev_type).toString();
    } else {
      type_str = "Unknown device type (" + dev_type + ")";
    }

    final String usage_str;
    if (SapDeviceUsage.is_valid_usage(dev_usage)) {
      usage_str = SapDeviceUsage.to_usage(dev_usage).toString();
    } else {
      usage_str = "Unknown device usage (" + dev_usage + ")";
    }

    return "SapResponseExtDeviceInfo{" +
            "config=" + config +
            ", statuscode=" + statuscode +
            ", dev_type=" + type_str +
            ", dev_usage=" + usage_str +
            ", api_version=" + api_version +
            ", dev_id=" + dev_id +
            ", dev_uid=" + dev_uid +
            '}';
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public int get_api_version() {
    return api_version;
  }

  @Override
  public StcExtDeviceConfig get_config() {
    return config;
  }

  @Override
  public int get_dev_id() {
    return dev_id;
  }

  @Override
  public short get_dev_type() {
    return dev_type;
  }

  @Override
  public int get_dev_uid() {
    return dev_uid;
  }

  @Override
  public byte get_dev_usage() {
    return dev_usage;
  }

  @Override
  public int get_statuscode() {
    return statuscode;
  }

  @Override
  public void set_api_version(int api_version) {
    this.api_version = api_version;
  }

  @Override
  public void set_config(StcExtDeviceConfig config) {
    this.config = config;
  }

  @Override
  public void set_dev_id(int dev_id) {
    this.dev_id = dev_id;
  }

  @Override
  public void set_dev_type(short dev_type) {
    this.dev_type = dev_type;
  }

  @Override
  public void set_dev_uid(int dev_uid) {
    this.dev_uid = dev_uid;
  }

  @Override
  public void set_dev_usage(byte dev_usage) {
    this.dev_usage = dev_usage;
  }

  @Override
  public void set_statuscode(int status) {
    this.statuscode = status;
  }
}
