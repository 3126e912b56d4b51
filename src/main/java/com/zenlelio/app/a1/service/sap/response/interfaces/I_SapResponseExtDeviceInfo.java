/*
 * Mutable holder of extended device data, with a setter and getter for each field. Because it
 * extends Android's Parcelable, an implementation can be written to a Parcel, for example to pass
 * it between components in a Bundle.
 */
package com.zenlelio.app.a1.service.sap.response.interfaces;

import android.os.Parcelable;

import com.zenlelio.app.a1.service.sap.StcExtDeviceConfig;

public interface I_SapResponseExtDeviceInfo extends Parcelable
{
    public void set_statuscode(int statuscode);
    public int get_statuscode();
    public void set_dev_type(short dev_type);
    public short get_dev_type();
    public void set_dev_usage(byte dev_usage);
    public byte get_dev_usage();
    public void set_dev_id(int dev_id);
    public int get_dev_id();
    /**
     * The uid here is an int, while I_SapResponseDeviceInitOrReset returns its device uid as a
     * long.
     */
    public void set_dev_uid(int dev_uid);
    public int get_dev_uid();
    public void set_api_version(int api_version);
    public int get_api_version();
    public void set_config(StcExtDeviceConfig config);
    public StcExtDeviceConfig get_config();
}
